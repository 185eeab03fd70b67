package com.obvelor.util.javadoc;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.LocalVariable;
import org.apache.bcel.classfile.LocalVariableTable;
import org.apache.bcel.generic.Type;

/**
 * Parameter names of a method or constructor, read from the local variable table of its class
 * file (present when the class was compiled with debug information).
 */
public class MethodInfoFromByteCodes {

    private final Class<?> owner;
    private final String name;
    private final Class<?>[] paramTypes;
    private final boolean isStatic;

    public MethodInfoFromByteCodes(Method m) {
        this(m.getDeclaringClass(), m.getName(), m.getParameterTypes(), Modifier.isStatic(m.getModifiers()));
    }

    public MethodInfoFromByteCodes(Constructor<?> c) {
        this(c.getDeclaringClass(), "<init>", c.getParameterTypes(), false);
    }

    private MethodInfoFromByteCodes(Class<?> owner, String name, Class<?>[] paramTypes, boolean isStatic) {
        this.owner = owner;
        this.name = name;
        this.paramTypes = paramTypes;
        this.isStatic = isStatic;
    }

    /**
     * @return the parameter names in order, or null when the class file or its local variable
     * table can't be had
     */
    public String[] getMethodParamNames() {
        StringBuilder argSig = new StringBuilder("(");
        for (Class<?> p : paramTypes) {
            argSig.append(Type.getType(p).getSignature());
        }
        argSig.append(')');
        String resource = owner.getName().substring(owner.getName().lastIndexOf('.') + 1) + ".class";
        try (InputStream in = owner.getResourceAsStream(resource)) {
            if (in == null) {
                return null;
            }
            JavaClass jc = new ClassParser(in, resource).parse();
            for (org.apache.bcel.classfile.Method bm : jc.getMethods()) {
                if (!bm.getName().equals(name) || !bm.getSignature().startsWith(argSig.toString())) {
                    continue;
                }
                LocalVariableTable lvt = bm.getLocalVariableTable();
                if (lvt == null) {
                    return null;
                }
                String[] names = new String[paramTypes.length];
                // slot 0 holds "this" in an instance method; long and double take two slots
                int slot = isStatic ? 0 : 1;
                for (int i = 0; i < paramTypes.length; i++) {
                    LocalVariable lv = lvt.getLocalVariable(slot, 0);
                    if (lv == null) {
                        return null;
                    }
                    names[i] = lv.getName();
                    slot += (paramTypes[i] == long.class || paramTypes[i] == double.class) ? 2 : 1;
                }
                return names;
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }
}
