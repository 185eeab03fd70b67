/*
 * Reflection helpers that look up constructors, fields and methods and convert loose argument
 * values to the parameter types they must be passed as. Lookups by argument values try each
 * candidate with coerceArguments and return the first whose parameters accept the values, leaving
 * the converted values in the caller's array.
 */
package com.obvelor.util.swing.layouts;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class JavaUtils
{
    /**
     * Drops the package and turns nested-class separators into dots, so "a.b.Outer$Inner" becomes
     * "Outer.Inner".
     */
    public static final String getSimpleName(Class type)
    {
        String name = type.getName();
        int p = name.lastIndexOf('.');
        name = p < 0 ? name : name.substring(p+1);
        return name.replace('$', '.');
    }

    /**
     * Returns the first declared constructor, in the order reflection reports them, that accepts
     * args; null when none does.
     */
    public static Constructor getConstructor(Class type, Object[] args)
    {
        Constructor[] ctors = type.getDeclaredConstructors();

        for(int i=0; i<ctors.length; ++i)
        {
            if(coerceArguments(ctors[i].getParameterTypes(), args))
              return ctors[i];
        }

        return null;
    }

    /**
     * Looks in the class's own declared fields of any access, then recursively in its interfaces,
     * then moves to the superclass; null when nothing matches.
     */
    public static Field getField(Class type, String name)
    {
        while(type != null)
        {
            try
            {
                return type.getDeclaredField(name);
            }
            catch(NoSuchFieldException nsfe)
            {
                for(Class i : type.getInterfaces())
                {
                    Field f = getField(i, name);
                    if(f != null)
                      return f;
                }

                type = type.getSuperclass();
            }
        }

        return null;
    }

    /**
     * Needs exact parameter types and walks only the superclass chain, not interfaces.
     */
    public static final Method getMethod(Class<?> type, String name, Class[] argTypes)
    {
        while(type != null)
        {
            try
            {
                return type.getDeclaredMethod(name, argTypes);
            }
            catch(NoSuchMethodException nsme)
            {
                type = type.getSuperclass();
            }
        }

        return null;
    }


    /**
     * Matches by name and coercible arguments; overloads within one class are tried in reflection
     * order, subclasses before superclasses.
     */
    public static final Method getMethod(Class type, String methodName, Object[] args)
    {
        while(type != null)
        {
            Method[] methods = type.getDeclaredMethods();
            for(Method m : methods)
            {
                if(m.getName().equals(methodName))
                {
                    if(coerceArguments(m.getParameterTypes(), args))
                      return m;
                }
            }

            type = type.getSuperclass();
        }

        return null;
    }

    /**
     * Coerces the arguments in place to the given parameter types; the array is left
     * unchanged when any argument cannot be coerced.
     */
    public static boolean coerceArguments(Class<?>[] parmTypes, Object[] args)
    {
        // Null or empty args match a parameterless signature; otherwise the counts must be equal.
        if((args == null || args.length == 0) && parmTypes.length == 0)
          return true;

        if(args == null || args.length != parmTypes.length)
          return false;

        // Coerced values go to a scratch array so args stays unchanged if any argument fails.
        Object[] tempArgs = new Object[parmTypes.length];

        try
        {
            for(int i=0; i<tempArgs.length; ++i)
            {
                tempArgs[i] = coerce(parmTypes[i], args[i]);
            }
        }
        catch(UnsupportedOperationException uoe)
        {
            return false;
        }

        System.arraycopy(tempArgs, 0, args, 0, tempArgs.length);

        return true;
    }

    public static Object coerce(Class<?> parmType, Object arg)
    {
        Class type = arg == null ? null : arg.getClass();

        // Reference parameters accept null or any instance of an assignable type, unchanged.
        if(!parmType.isPrimitive())
        {
            if(arg != null && !parmType.isAssignableFrom(type))
              throw new UnsupportedOperationException();
        }
        else
        {
            // Primitive parameters reject null; boolean needs a Boolean, char a non-empty String
            // whose first character is used, so "xyz" gives 'x'.
            if(type == null)
              throw new UnsupportedOperationException();

            Number  n = arg instanceof Number ? (Number)arg : null;

            if(parmType.equals(boolean.class))
            {
                if(!type.equals(Boolean.class))
                  throw new UnsupportedOperationException();
            }
            else if(parmType.equals(char.class))
            {
                String s = arg.toString();
                if(!type.equals(String.class) || s.length() <= 0)
                  throw new UnsupportedOperationException();
                arg = new Character(s.charAt(0));
            }
            else if(parmType.equals(byte.class))
            {
                // Numeric parameters take any Number and narrow it, so Double 3.7 to int gives 3
                // and Integer 300 to byte gives 44.
                if(n == null)
                  throw new UnsupportedOperationException();
                arg = new Byte(n.byteValue());
            }
            else if(parmType.equals(short.class))
            {
                if(n == null)
                  throw new UnsupportedOperationException();
                arg = new Short(n.shortValue());
            }
            else if(parmType.equals(int.class))
            {
                if(n == null)
                  throw new UnsupportedOperationException();
                arg = new Integer(n.intValue());
            }
            else if(parmType.equals(long.class))
            {
                if(n == null)
                  throw new UnsupportedOperationException();
                arg = new Long(n.longValue());
            }
            else if(parmType.equals(float.class))
            {
                if(n == null)
                  throw new UnsupportedOperationException();
                arg = new Float(n.floatValue());
            }
            else if(parmType.equals(double.class))
            {
                if(n == null)
                  throw new UnsupportedOperationException();
                arg = new Double(n.doubleValue());
            }
            else
            {
                // Any other primitive, such as void, is refused.
                throw new UnsupportedOperationException();
            }
        }

        return arg;
    }

    private JavaUtils()
    {}
}
