/*
 * Wraps one QDox JavaMethod and answers questions about its signature and Javadoc. It is built
 * from a parsed method, or from a reflected Method or Constructor looked up in the builder that
 * ClassDoc shares. In the reflected cases, or when ClassDoc passes the member,
 * checkForOldMethodInfoNeed replaces placeholder names p0, p1... with names read from bytecodes,
 * changing the JavaMethod object itself. The accessors then render types, signatures, @param and
 * @return text, call strings and HTML.
 */
package com.obvelor.util.javadoc;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.StrUtil;
import com.thoughtworks.qdox.JavaDocBuilder;
import com.thoughtworks.qdox.model.DocletTag;
import com.thoughtworks.qdox.model.JavaClass;
import com.thoughtworks.qdox.model.JavaMethod;
import com.thoughtworks.qdox.model.JavaParameter;
import com.thoughtworks.qdox.model.Type;

import java.lang.reflect.Constructor;
import java.lang.reflect.Member;
import java.lang.reflect.Method;

/**
 * Javadoc information for a single method.
 *
 */
public class MethodDoc {
	private JavaMethod minfo;
	/**
	 * Cache for getFullSignature(); it is built on the first call and never cleared.
	 */
	private String display;

	public MethodDoc( JavaMethod minfo ) {
		this.minfo = minfo;
	}

	/**
	 * @param m the reflected method or constructor of minfo, whose class file gives the parameter names when
	 * minfo has only p0, p1...; may be null
	 */
	MethodDoc( JavaMethod minfo, Member m ) {
		this.minfo = minfo;
		if( m != null )
			checkForOldMethodInfoNeed( m );
	}

	/**
	 * For a class whose name starts with "$", the interface that declares m, or its only
	 * interface, is searched first. When that finds nothing, the declaring class itself is
	 * searched.
	 */
	public MethodDoc( Method m ) {
		Class dec = m.getDeclaringClass();
		Class cls = JavaDocUtils.translateGeneratedProxy(dec,m);
		minfo = loadFromClass( cls, m );
		//
		//	Fall back to the declaring class
		//
		if( minfo == null )
			minfo = loadFromClass( dec, m );
		//
		//	Check if we want to read from the ByteCodes
		//
		checkForOldMethodInfoNeed( m );
	}

	/**
	 * Finds m by name and parameter types. On a miss it registers cls's own class loader on the
	 * shared builder, where it stays, and searches again.
	 */
	private static JavaMethod loadFromClass( Class cls, Method m ) {
		JavaClass jclass = ClassDoc.getBuilder().getClassByName( cls.getName() );
		Type[] params = JavaDocUtils.convertClassesToTypes( m.getParameterTypes() );
		JavaMethod minfo = jclass.getMethodBySignature( m.getName(), params );
		//
		//	If we fail, try again with the class's own loader
		//
		if( minfo == null ) {
			JavaDocBuilder builder = ClassDoc.getBuilder();
			builder.getClassLibrary().addClassLoader( cls.getClassLoader() );
			jclass = builder.getClassByName( cls.getName() );
			minfo = jclass.getMethodBySignature( m.getName(), params );			
		}
		return minfo;
	}

	/**
	 * Acts only when every parameter name is "p" followed by its position. A method named with p0,
	 * p1 gets the names recorded in its bytecodes, while p0, x keeps its names. When the bytecodes
	 * give fewer names, only that many are replaced.
	 */
	private void checkForOldMethodInfoNeed( Member m ) {
		//
		//	If nothing, return
		//
		if( minfo == null )
			return;
		//
		//	Get params
		//
		int i = getNumParams();
		//
		//	No parameters, nothing to do
		//
		if( i == 0 )
			return;
		//
		//	Are all names of the Pn scheme
		//
		for( int c = 0; c < i; c++ ) {
			String pname = StrUtil.safeString(getParamName(c));
			if( pname.equals("p"+c) == false )
				return;
		}
		//
		//	Now get parameters
		//
		JavaParameter[] params = minfo.getParameters();
		//
		//	Now check If its a method
		//
		MethodInfoFromByteCodes mi = null;
		if( m instanceof Method )
			mi = new MethodInfoFromByteCodes((Method)m);
		else if( m instanceof Constructor )
			mi = new MethodInfoFromByteCodes((Constructor)m);
		//
		//	Determine actual names
		//
		String[] pnames = new String[0];
		if( mi != null )
			pnames = mi.getMethodParamNames();
		//
		//	Set those names
		//
		if( pnames != null ) {
			for( int c = 0; c < i && c < pnames.length; c++ ) {
				params[c] = new JavaParameter( params[c].getType(), pnames[c]);
			}
			// Writes the renamed parameters back into the JavaMethod, so every later getter sees
			// the new names.
			minfo.setParameters(params);
		}
	}

	/**
	 * Constructor.getName gives the class's binary name, so the part after the last dot serves as
	 * the method name. Unlike the Method path, there is no retry with another loader or class.
	 */
	public MethodDoc( Constructor ctor ) {
		Class cls = ctor.getDeclaringClass();
		JavaClass jclass = ClassDoc.getBuilder().getClassByName( cls.getName() );
	
		Type[] params = JavaDocUtils.convertClassesToTypes( ctor.getParameterTypes() );
		int lastDot = ctor.getName().lastIndexOf('.');
		String name = ctor.getName().substring(lastDot+1);
		minfo = jclass.getMethodBySignature( name, params );
		checkForOldMethodInfoNeed( ctor );
	}

	public String getName() { return minfo.getName(); }

	public int getNumParams() {
		return minfo.getParameters().length;
	}

	public String getParamType( int index ) {
		JavaParameter p = minfo.getParameters()[index];
		return prettyUp(p.getType().toString());
	}

	/**
	 * Strips only the java.lang. and java.util. prefixes, so java.util.Map becomes Map but
	 * java.util.concurrent.Future becomes concurrent.Future.
	 */
	private String prettyUp( @NonNls String className ) {
		if (className.startsWith("java.lang.")) {
		    return className.substring("java.lang.".length());
		}
		if (className.startsWith("java.util.")) {
		    return className.substring("java.util.".length());
		}
		return className;
	}

	public String getParamType( String paramName ) {
		JavaParameter p = minfo.getParameterByName(paramName);
		return p.getType().toString();
	}

	public String getParamName( int index ) {
		JavaParameter p = minfo.getParameters()[index];
		return p.getName();
	}
	
	public String getFullSignature() {
		if( display != null )
			return display;
		display = getFullSignature( null );
		return display;
	}

	/**
	 * Argument values are shown only when there is exactly one per parameter. Example: int add(int
	 * a, int b) with {1, null} gives int add( int a[1], int b[<<null>>] ).
	 */
	public String getFullSignature( Object[] args ) {
        StringBuffer sb = new StringBuffer(128);
        Type ret = minfo.getReturns();
		if( ret == null )
		    sb.append("void ");
		else
		    sb.append(ret.toString()).append(" ");
        sb.append(minfo.getName());
        sb.append("( ");
        JavaParameter[] params = minfo.getParameters();
		if( params != null ) {
		    for( int i = 0; i < params.length; i++ ) {
				if( i > 0 )
				    sb.append(", ");
				JavaParameter param = params[i];
				sb.append(param.getType().toString());
				sb.append(" ");
				sb.append(param.getName());
				if( args != null && args.length == params.length ) {
					String arg;
					if( args[i] == null )
					{
						arg = "<<null>>";
					}
					else
					{
						arg = StrUtil.safeString(args[i]);
					}
				    sb.append('[');
				    sb.append(arg);
				    sb.append(']');
				}
		    }
		    sb.append(" )");
		} else {
		    sb.append(")");
		}
        return sb.toString();
    }
	
	public String getShortJavaDoc() {
		return minfo.getComment();
	}
	
	public String getParamDoc( int index ) {
		String paramName = getParamName( index );
		if( paramName == null )		return null;
		return getParamDoc( paramName );
	}

	public String getParamDoc( String paramName ) {
		DocletTag[] tags = minfo.getTagsByName("param");
		for( int i = 0; i < tags.length; i++ ) {
		    DocletTag tag = tags[i];
			String value = StrUtil.safeString(tag.getValue());
			
			int index = value.indexOf(' ');
			if( index != -1 ) {
				String key = value.substring(0, index );
				//
				//	If the key == the param we want
				//
				if( key.equalsIgnoreCase(paramName)) {
					if( index < value.length() )
					    return value.substring(index);
				}
			}
		}
		return null;
	}
	
	@NonNls
	public String getReturnType() {
		Type t = minfo.getReturns();
		if( t == null )	return "void";
		return t.toString();
	}
	
	public String getReturnDoc() {
		DocletTag tag = minfo.getTagByName("return");
		if( tag == null ) return null;
		return tag.getValue();
	}
	
	public String getFullJavaDocHTML() {
		return ClassDoc.genFullJavaDocHTML( minfo, getFullSignature() );
	}
	
	/**
	 * Builds a call description with the given argument values.
	 * 
	 * @param values one value per parameter
	 * @return the call string, or "" if the values don't match the parameters
	 */
	public String makeCallString( String[] values ) {
		JavaParameter[] params = minfo.getParameters();
		// Example: void set(int a, String b) with {"5", "x"} gives void set( int 5, String x ). No
		// parameters and an empty array give void set(), and a null value prints as (null).
		if( params == null || values == null || values.length != params.length ) 	return "";
		int numparams = params.length;
		StringBuffer sb = new StringBuffer();
		sb.append(getReturnType());
		sb.append(" ");
		sb.append( minfo.getName());
		sb.append("(");
		for( int i = 0; i < numparams; i++ ) {
		    String type = getParamType(i);
		    String value = values[i];
			if( value == null )
			    value = "(null)";
		    if( i > 0 )
				sb.append(", ");
			else
			    sb.append(" ");
		    sb.append(type).append(" ").append(value);
		}
		if( numparams > 0 )
		    sb.append(" ");
		sb.append(")");
		return sb.toString();
	}
}
