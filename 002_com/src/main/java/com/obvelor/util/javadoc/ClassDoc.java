/*
 * Gives Javadoc text for a reflected class by looking it up in one QDox JavaDocBuilder held in a
 * static field and shared by every instance and by MethodDoc. initialize replaces that builder,
 * registers the dependency class loader and feeds it source folders, which are scanned for .java
 * files, or source archives. The constructor creates a builder with no sources if none exists yet,
 * and reset drops the builder so the next use starts over. getMethods pairs each parsed method
 * with its reflected member so MethodDoc can read real parameter names, and genFullJavaDocHTML
 * renders the HTML used here and by MethodDoc.
 */
package com.obvelor.util.javadoc;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.Dependencies;
import com.obvelor.util.StrUtil;
import com.obvelor.util.StreamHelp;
import com.obvelor.util.module.ModuleITKOUtils;
import com.thoughtworks.qdox.JavaDocBuilder;
import com.thoughtworks.qdox.directorywalker.DirectoryScanner;
import com.thoughtworks.qdox.directorywalker.FileVisitor;
import com.thoughtworks.qdox.directorywalker.SuffixFilter;
import com.thoughtworks.qdox.model.AbstractInheritableJavaEntity;
import com.thoughtworks.qdox.model.DocletTag;
import com.thoughtworks.qdox.model.JavaClass;
import com.thoughtworks.qdox.model.JavaMethod;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.log4j.Logger;

/**
 * Does the javadoc stuff
 *
 */
public class ClassDoc {

    private static Logger cat =
	Logger.getLogger("com.obvelor.lisa.util.javadoc.ClassDoc");

    private static JavaDocBuilder builder;
    private JavaClass classInfo;
    private Class<?> clazz;

    public static void reset() {
        builder = null; 
    }
    
    /**
     * Creates a new builder and adds the given source folders and source archives.
     * 
     * @param paths source folders or archives, may be null
     */
    public static void initialize(String[] paths) {
	// Replaces any earlier builder, so sources added by an earlier call are no longer seen.
	builder = new JavaDocBuilder();
	builder.getClassLibrary().addClassLoader( Dependencies.getClassLoader() );
	if( paths == null || paths.length == 0 ) {
	    return;
	}
	for( int i = 0; i < paths.length; i++ ) {
	    String path = paths[i];
	    File f = new File(path);
	    if( f.exists()) {
		if( f.isDirectory()) {
		    addSourceTree( f );
		} else {
		    addSourceFile( f );
		}
	    } else {
    		cat.info( "The Source File/Folder '"+path+"' does not exist" );				
	    }
	}
		
    }
    
	/**
	 * Reads a source archive: entries are enumerated with a ZipInputStream, while each .java
	 * entry's text is read through the ZipFile. An entry that fails to parse is logged and
	 * skipped. A file that cannot be opened as a zip is logged at debug level and adds nothing.
	 */
	private static void addSourceFile( File file ) {
		FileInputStream fis = null;
		ZipInputStream zis = null;
		ZipFile zfile = null;
		try {
			zfile = new ZipFile(file);
			fis = new FileInputStream( file );
			zis = new ZipInputStream(new BufferedInputStream(fis));
			ZipEntry entry;	
			//
			//	We walk InputStream but use ZipFile to get
			//	the individual files.
			//
			while((entry = zis.getNextEntry()) != null) {
				
				if( entry.isDirectory() )
					continue;
				
				String fname = StrUtil.safeString(entry.getName());
				
				if( fname.endsWith( ".java")) {
					InputStream is = null;
					try {
						is = zfile.getInputStream(entry);
						InputStreamReader r = new InputStreamReader(is);
						builder.addSource( r );
					} catch (Throwable tw) {
						cat.debug( "Couldn't parse: "+fname, tw );
					} finally {
						StreamHelp.close(is);
					}
				}
			}
		} catch (Exception e) {
			cat.debug("Could not add: " + file.toString(), e );
		} finally {
			// All three are closed whatever failed, in the reverse of the order they were opened.
			StreamHelp.close(zis);
			StreamHelp.close(fis);
			StreamHelp.close(zfile);
		}
	}

    /**
     * Parses every .java file under the folder; a file that fails is logged and reported on
     * standard output, and the walk goes on. The elapsed milliseconds are logged at debug level.
     */
    private static void addSourceTree(File file) {
		long s = System.currentTimeMillis();
		DirectoryScanner scanner = new DirectoryScanner(file);
		scanner.addFilter(new SuffixFilter(".java"));
		scanner.scan(new FileVisitor() {
	    	public void visitFile(File currentFile) {
	    		try {
	    			builder.addSource(currentFile);
	    		} catch (Throwable e) {
	    			cat.debug( "Parse Error on : "+currentFile.getName(), e );
	    			System.out.println( ModuleITKOUtils.resources.get("autogen.util.javadoc.ClassDoc.str.1", new String[] { currentFile.getName() }));
	    		}
	    	}
	    });
		long e = System.currentTimeMillis() - s;
		cat.debug( "Parse took "+e );				
    }

    /**
     * MethodDoc uses this so that it shares the builder, and an empty builder is created on first
     * use.
     */
    static JavaDocBuilder getBuilder() {
	if( builder == null ) {
	    initialize(null);
	}
	return builder;
    }

    public ClassDoc( Class<?> clazz ) {
	if( builder == null ) {
	    initialize(null);
	}
	// A class whose name starts with "$" is swapped for its interface before the lookup, so the
	// Javadoc of that interface is shown.
	clazz = JavaDocUtils.translateGeneratedProxy(clazz);
	this.clazz = clazz;
	classInfo = builder.getClassByName( clazz.getName() );
    }

    public String getShortName() {
        return classInfo.getName();
    }
    
    public String getFullName() {
	return classInfo.getFullyQualifiedName();
    }

    /**
     * Builds one MethodDoc for each entry of classInfo's method list, handing it the matching
     * reflected member, or null when no declared method or constructor matched its signature.
     */
    public MethodDoc[] getMethods() {		// Methods only
	JavaMethod[] methods = classInfo.getMethods();
        MethodDoc mdocs[] = new MethodDoc[ methods.length ];
	Map<JavaMethod, Member> members = getMembers();

	for( int i = 0; i < methods.length; i++ ) {
	    JavaMethod method = methods[i];
	    mdocs[i] = new MethodDoc( method, members.get( method ) );
	}
	return mdocs;
    }

    /**
     * The reflected method or constructor behind each JavaMethod, so that parameter names can be read from the
     * class file where no source gives them.
     */
    private Map<JavaMethod, Member> getMembers() {
	// Keyed by object identity, so getMethods finds a member only for the very JavaMethod object
	// that the signature lookup returned.
	Map<JavaMethod, Member> members = new IdentityHashMap<JavaMethod, Member>();
	for( Method m : clazz.getDeclaredMethods() ) {
	    members.put( classInfo.getMethodBySignature( m.getName(), JavaDocUtils.convertClassesToTypes( m.getParameterTypes() ) ), m );
	}
	for( Constructor<?> c : clazz.getDeclaredConstructors() ) {
	    // Constructors are looked up as methods named after the class's short name, with the same
	    // parameter types.
	    members.put( classInfo.getMethodBySignature( classInfo.getName(), JavaDocUtils.convertClassesToTypes( c.getParameterTypes() ) ), c );
	}
	return members;
    }

    public String getShortDoc() {
	return classInfo.getComment();
    }

    public String getFullJavaDocHTML() {
	return genFullJavaDocHTML( classInfo, classInfo.getFullyQualifiedName() );
    }
    
    JavaClass getJavaClass() { return classInfo; }

    /**
     * Writes the entity name in bold, then the title, then the comment when present. Only when
     * there are tags does it add a two-column table of tag name and value. Comment and tag text go
     * in unescaped. With no comment or tags the result is
     * <html><body><p><b>Name</b></p><p>title</p></body></html>.
     */
    static String genFullJavaDocHTML( AbstractInheritableJavaEntity info, String title ) {
        StringBuffer jdoc = new StringBuffer(512);
	jdoc.append("<html><body><p><b>").append( info.getName() ).append("</b></p>");
	jdoc.append("<p>").append( title ).append("</p>");
	String comment = info.getComment();
	if( comment != null ) {
	    jdoc.append("<p>").append(comment).append("</p>");
	}
	DocletTag[] tags = info.getTags();
	if( tags != null ) {
	    if( tags.length > 0 )
		jdoc.append("<table cols=2>");
	    for( int i = 0; i < tags.length; i++ ) {
		DocletTag tag = tags[i];
		jdoc.append("<tr>");
		jdoc.append("<td>").append(tag.getName()).append("</td>");
		jdoc.append("<td>").append(tag.getValue()).append("</td>");
		jdoc.append("</tr>");
	    }
	    if( tags.length > 0 )
		jdoc.append("</table>");
	}
	jdoc.append("</body></html>");
        return jdoc.toString();
    }

    @NonNls
    public static void main(String[] args) {
	// A source folder (or archive) for the comments may follow the class name.
	initialize( args.length > 1 ? new String[]{ args[1] } : null );
	PrintStream ps = System.out;
	Class<?> clazz = StrUtil.class;
	// The first argument names the class to document. With none, or if the name cannot be found,
	// StrUtil is documented instead.
	if( args.length >= 1 ) {
	    try {
		clazz = Class.forName(args[0]);
	    } catch (ClassNotFoundException e) {
		e.printStackTrace();
	    }
	}
	ClassDoc cd = new ClassDoc( clazz );
	ps.println( cd.getFullJavaDocHTML() );
	MethodDoc[] mdocs = cd.getMethods();
	// Each method's HTML is followed by one line per parameter; a parameter with no @param text
	// prints as "doc is null".
	for( int i = 0; i < mdocs.length; i++ ) {
	    MethodDoc mdoc = mdocs[i];
	    ps.println( mdoc.getFullJavaDocHTML() );
	    for( int index = 0; index < mdoc.getNumParams(); index++ ) {
		String pname = mdoc.getParamName(index);
		String type = mdoc.getParamType(index);
		String doc = mdoc.getParamDoc(pname);
		ps.println( "Param "+type+" "+pname+" doc is "+doc );
	    }
	}
    }

}
