package com.obvelor.util.javadoc;

import com.obvelor.util.Dependencies;
import com.obvelor.util.StrUtil;
import com.thoughtworks.qdox.model.Type;

import java.lang.reflect.Member;
import java.util.HashMap;
import java.util.Map;

import org.apache.bcel.classfile.Utility;

/**
 * 
 * Helper functions for javadoc> types > servicehelp > etc
 * 
 */
public class JavaDocUtils {

    // a cache so we don't make umpteen different class string name instances
    private static Map realNiceCache = new HashMap(128);
    /**
     * Both caches are keyed by the exact input name and never evicted.
     */
    private static Map niceRealCache = new HashMap(128);


	/**
	 * Generate and return the nice class name for the specified class.
	 * 
	 * @param c the class whose nice name to retrieve
	 * @return the nice name
	 */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(
		value = "SBSC",
		justification = "it's a lot clearer with String vs StringBuffer")
    public static String getNiceClassName(Class c) {
		if (c == null) {
		    return "null";
		}
		String key = c.getName();
		String nice = (String) realNiceCache.get(key);
		if (nice != null) {
		    return nice;
		}

		nice = key;
			
		// turn the array dimensions of the real name into trailing []
		int arraydim = nice.lastIndexOf('[') + 1;
		// Example: "[[Ljava.lang.String;" has arraydim 2, which gives "java.lang.String" and then
		// "String[][]". "[I" gives "I[]", so primitive element types keep their one-letter code.
		if (arraydim > 0) {
		    // reference component types are written as L...;
		    if ( nice.endsWith(";")) {
			// The extra 1 skips the leading 'L', and the end index drops the trailing ';'.
			nice = nice.substring(arraydim + 1,nice.length() - 1);
		    }
		    else {
			nice = nice.substring(arraydim,nice.length());
		    }
		    for (int i = 0; i < arraydim; i++) {
		    	nice += "[]";
		    }
		}
		// NB Just take java.lang off
		if (nice.startsWith("java.lang.")) {
		    nice = nice.substring("java.lang.".length());
		}

		realNiceCache.put(key,nice);
		return nice;

    }

	/**
	 * Parse out and create and return a real class name from a nice class name
	 * 
	 * @param nice the nice class name
	 * @return the real class name
	 */
    public static String niceNameToRealName(String nice) {
		if (niceRealCache.containsKey(nice)) {
		    return (String) niceRealCache.get(nice);
		}

		String key = nice;

		// qualified names without [] are returned as is
		if (nice.indexOf('.') > -1 && nice.indexOf('[') == -1) {
		    niceRealCache.put(key,nice);
		    return nice;
		}

		// now check the class loader, make sure we can load it
		// if we cant load it, assume java.lang it...
		if (nice.indexOf('.') == -1) {
		    // An unqualified non-primitive name that the dependency loader cannot load is assumed
		    // to be in java.lang, so "String" becomes "java.lang.String".
		    try {
		    	Dependencies.getClassLoader().loadClass(nice);
		    }
		    catch (ClassNotFoundException e) {
		    	if (!isPrimitiveName(nice)) {
		    		nice = "java.lang." + nice + "";
		    	}
		    }
		}

		// if the nice name has [ ] then try to turn it into its signature
		if (nice.indexOf('[') > -1) {
		    try {
			// BCEL turns "java.lang.String[]" into "[Ljava/lang/String;", and the replace then
			// gives the Class.getName form "[Ljava.lang.String;". If the conversion throws, the
			// name is kept and only its slashes are replaced.
			nice = Utility.getSignature(nice);
		    }
		    catch (Throwable t) {
		    }
		    nice = nice.replace('/','.');
		}

		niceRealCache.put(key,nice);
		return nice;
    }

    private static boolean isPrimitiveName(String name) {
		int br = name.indexOf('[');
		String base = (br == -1 ? name : name.substring(0, br)).trim();
		return "boolean".equals(base) || "byte".equals(base) || "char".equals(base)
			|| "short".equals(base) || "int".equals(base) || "long".equals(base)
			|| "float".equals(base) || "double".equals(base) || "void".equals(base);
    }

    /**
     * Returns an *even* nicer real name
     * 
     * @param type
     * @return
     */
    public static String makeEvenNicer(String type) {
		type = StrUtil.safeString(type);
		// Example: "java.util.HashMap" becomes "HashMap(java.util)". Names shorter than 10
		// characters, or without a dot, come back unchanged.
		if( type.length() < 10 )			return type;			// Don't bother
	
	    if( type.indexOf('.') == -1 )		return type;			// No dots
	
		String className = type.substring(type.lastIndexOf('.') + 1);
	    String packageName = type.substring(0,type.lastIndexOf('.'));
	    return className+"("+packageName+")";
    }

    /**
     * Returns a real name for a nicer name
     * 
     * @param type
     * @return
     */
    public static String unMakeEvenNicer(String type) {
		type = StrUtil.safeString(type);
		// This reverses makeEvenNicer: "HashMap(java.util)" gives "java.util.HashMap". Any text
		// after ')' is dropped.
		if( type.indexOf('(') == -1 || type.indexOf(')') == -1 )
		    return type;
		String className = type.substring(0,type.indexOf('('));
		String packageName = type.substring(type.indexOf('(')+1);
		packageName = packageName.substring(0,packageName.indexOf(')'));
		return packageName+'.'+className;
    }

    static Type[] convertClassesToTypes(Class[] classes) {
		if (classes == null || classes.length == 0) {
		    return new Type[0];
		}
		Type[] types = new Type[classes.length];
		for (int i = 0; i < classes.length; i++) {
		    Class cls = classes[i];
	
		    Class elem = cls;
		    while (elem.getComponentType() != null) {
		    	elem = elem.getComponentType();
		    }
		    String fullName = getTypeName(elem);
		    // An array is described by its component name plus its dimension. For String[][], that
		    // is "java.lang.String" with dimension 2.
		    types[i] = new Type(fullName, getClassName(fullName), getDimension(cls),
			    null);
		}
		return types;
    }

    /**
     * @param c
     * @return the last index of '[' + 1
     */
    static int getDimension(Class c) {
		return c.getName().lastIndexOf('[') + 1;
    }

    /**
     * @param c
     * @return the name of the component type of the passed Class object or its name
     */
    static String getTypeName(Class c) {
		return (c.getComponentType() != null) ? c.getComponentType().getName() : c
			.getName();
    }

    /**
     * @param fullClassName
     * @return the short class name sans the package; the String after the
     *         last '.'.
     */
    static String getClassName(String fullClassName) {
		int lastDot = fullClassName.lastIndexOf('.');
		return (lastDot == -1) ? fullClassName : fullClassName.substring(lastDot + 1);
    }

	public static Class translateGeneratedProxy( Class clazz ) {
		return translateGeneratedProxy( clazz, null );
	}

	//
	//	This guy attempts to resolve the object interface we want to solve
	//
	public static Class translateGeneratedProxy( Class clazz, Member hasMethod ) {
		// Only classes whose name starts with '$' are treated as generated proxies. A proxy with
		// exactly one interface maps straight to it.
		if( clazz.getName().startsWith("$") == false )
			return clazz;
		Class[] interfaces = clazz.getInterfaces();
		if( interfaces.length == 0 )
			return clazz;
		if( interfaces.length == 1 )
			return interfaces[0];
		// The first interface is the default even if it is java.* or javax.*. A later interface
		// replaces it only with strictly more methods, so on a tie the earlier one wins. When
		// hasMethod is given, a match on its declaring class returns at once, and no match gives
		// Object.class.
		Class choose = interfaces[0];
		for( int i = 0; i < interfaces.length; i++ ) {
			Class face = interfaces[i];
			
			//
			//	If we're given some method knowledge, use it
			//
			if( hasMethod != null ) {
				if( hasMethod.getDeclaringClass().equals( face ) )
					return face;
			}
			//
			//	Trying to find the one with most methods not java.* or javax.*
			//
			if( face.getName().startsWith("java.") == false &&
				face.getName().startsWith("javax.") == false &&
				face.getMethods().length > choose.getMethods().length ) {
				choose = face;
			}
		}
		//
		//	If we have been passed a method, it has to be on something, don't lead
		//	the dev down a false trail
		//
		if( hasMethod != null )
			return Object.class;
		//
		//	Return
		//
		return choose;
	}
}
