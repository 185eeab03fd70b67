package com.obvelor.util;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.module.ModuleITKOUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * CompilerFE is an interface to the compiler that will dynamically load the
 * selected compiler, set it up with the necessary parameters and invoke it. It
 * takes care of calculating the classpath, setting up the target path etc. once
 * configured. <br>
 *
 */
public class CompilerFE {

	private static final Log cat = LogFactory.getLog(CompilerFE.class);

    private static final String COMP_CLASS = "com.obvelor.util.CompilerFE.compilerClass";

    @NonNls
    private static final String DEF_COMP_CLASS = "com.sun.tools.javac.Main";

    /**
     * Compared with the trimmed message of the first parsed error, so it must match the compiler's
     * wording.
     */
    public static final String CANNOT_FIND_SYMBOL = ModuleITKOUtils.resources.get("autogen.util.CompilerFE.str.1");

    @NonNls
    public static final String AUTO_ERROR_DETECTION_TYPE_WEB_SERVICE = "ws";

    @NonNls
    public static final String AUTO_ERROR_DETECTION_TYPE_CORBA = "corba";

    /**
     * Thrown when compilation fails; carries the parsed compiler errors.
     */
    public static class CompilerErrorException extends Exception {

        /**
         * Only a leftover buffer that is exactly one "<digits> error(s)" line is dropped as the
         * summary. Any other leftover text becomes a message-only error.
         */
        @NonNls
        private static final Pattern PATTERN_ERRORS = Pattern.compile("\\d+ errors?\n");

        private List errors;

        /**
         * Create a new CompilerErrorException
         *
         * @param message
         *            the headline message for this exception
         * @param errors
         *            the list of errors that provoked this exception
         */
        public CompilerErrorException(String message, List errors) {
            super(message);
            this.errors = errors;
        }

        /**
         * Only this PrintWriter overload lists the errors ahead of the trace.
         */
        public void printStackTrace(PrintWriter s) {
            for (int i = 0; i < errors.size(); i++) {
                CompilerError error = (CompilerError) errors.get(i);
                s.println(error);
            }
            super.printStackTrace(s);
        }

        /**
         * Parses the errors from the compiler output stream.
         *
         * @param streamInput
         *            the err stream
         * @param errorList
         *            where the parsed errors land
         * @return <code>errorList</code>
         * @throws IOException
         *             when the BR has a problem
         */
        protected static List parseModernStream(BufferedReader streamInput, List errorList) throws IOException {
            // Each error must end with a caret line. Chunks are parsed in order, so errorList
            // keeps the compiler's order.
            String str = null;
            StringBuffer buf = null;
            while (true) {
                // read the next chunk of text, something like this:
                /*
                 * /path/to/src/pkg/Example.java:37: cannot find symbol
                 * symbol : variable NAME
                 * location: class pkg.Example
                 *         value = Other.NAME;
                 *                      ^
                 * Each chunk ends with a line ending in a caret.
                 */
                buf = new StringBuffer();
                while (true) {
                    if ((str = streamInput.readLine()) == null) {
                        if (buf.length() > 0) {
                            if (!PATTERN_ERRORS.matcher(buf.toString()).matches()) {
                                errorList.add(new CompilerError("\n" + buf.toString() + ""));
                            }
                        }
                        return errorList;
                    }
                    buf.append(str);
                    buf.append('\n');
                    if (str.endsWith("^")) {
                        break;
                    }
                }
                // add the parsed error to the list
                errorList.add(parseModernError(buf.toString()));
            }
        }

        /*
         * str is of the form <file>:<line>: <message> followed by detail lines
         * up to and including the caret line. We parse out the path of the
         * .java file, the line number, the message and the caret column.
         */
        private static CompilerError parseModernError(String str) {
            // Example: "C:\src\A.java:37: cannot find symbol" gives tokens "C" and "\src\A.java",
            // which are rejoined as the file, then line 37. Switching the delimiter to newline
            // makes the next token ": cannot find symbol", and substring(1) leaves " cannot find
            // symbol" with its leading space.
            StringTokenizer st = new StringTokenizer(str, ":");
            String file = "";
            String message = "";
            int startline = -1, startcolumn = -1;
            try {
                // Windows will have two : grabbing it
                file = st.nextToken();
                if (file.length() == 1) {
                    // windows path
                    file = new StringBuffer(file).append(":").append(st.nextToken()).toString();
                }

                // Get line number
                startline = Integer.parseInt(st.nextToken());
                // everything else is rest of the message till the new line
                message = st.nextToken("\n").substring(1);
                // find the caret location
                StringBuffer restOfMessage = new StringBuffer();
                try {
                    String pointer;
                    while (true) {
                        pointer = st.nextToken("\n");
                        restOfMessage.append(pointer).append("\n");
                        // The column is the caret's index in its own line. It stays -1 when no
                        // caret line follows.
                        startcolumn = pointer.indexOf("^");
                        if (startcolumn < 0) continue;
                        break;
                    }
                } catch (NoSuchElementException nse) {
                    // no caret information (unexpected EOF for instance)
                }
                // Make the compiler error and return
                return new CompilerError(file, startline, startcolumn, message, restOfMessage.toString());
            } catch (NoSuchElementException nse) {
                // give some info, but we had an error running the compiler.
                return new CompilerError(ModuleITKOUtils.resources.get("autogen.util.CompilerFE.CompilerErrorException.str.3", str));
            } catch (Exception nse) {
                // A non-numeric line number lands here as NumberFormatException.
                return new CompilerError(ModuleITKOUtils.resources.get("autogen.util.CompilerFE.CompilerErrorException.str.4", str));
            }
        }
    }

    private static String compilerClass = null;

    private static Object compiler = null;

    private static Method compile = null;

    /**
     * This will setup the compiler parts (i.e. the objects and methods)
     */
    public static boolean setup() {
        try {
            // Loaded once per VM. A failed attempt clears both fields, so the next call tries
            // again.
            if (compiler == null || compile == null) {
                compilerClass = getCompilerClassName();
                // Falls back to this class's loader when Dependencies gives none.
                ClassLoader cl = Dependencies.getClassLoader();
                if (cl == null) cl = CompilerFE.class.getClassLoader();
                Class compilerType = cl.loadClass(compilerClass);
                compiler = compilerType.newInstance();
                // accepts a command line arg list and an output stream for
                // translated output.
                // returns a 0 finished code is everything is ok.
                compile = compilerType.getMethod("compile", new String[0].getClass(), PrintWriter.class);
            }
            return true;
        } catch (Exception ex) {
            cat.info("Live Code Compiler setup failed.  Code generation/compiling will fail.", ex);
            compiler = null;
            compile = null;
        }
        return false;
    }

    private String baseDir = null;

    private String classPath = null;

    private boolean debugOn = true;

    /**
     * Create a CompilerFE that will compile any .java files found in
     * <code>workdir</code>.
     *
     * @param workdir
     *            directory containing .java files to be compiled
     */
    public CompilerFE(String workdir) {
        this(workdir, null);
    }

    /**
     * Create a CompilerFE with a cusotm classpath.
     *
     * @param workdir
     *            directory containing .java files to be compiled
     * @param classPath
     *            the custom classpath
     */
    public CompilerFE(String workdir, String classPath) {
        this(workdir, classPath, true);
    }

    /**
     * Create a CompilerFE with a custom classpath and debug setting.
     *
     * @param workdir
     *            directory containing .java files to be compiled
     * @param classPath
     *            the custom classpath
     * @param debugOn
     *            instrument the code for debugging?
     */
    public CompilerFE(String workdir, String classPath, boolean debugOn) {
        // The base dir will be '\\' delim'd if windows.
        baseDir = trimTrailingSlashes(workdir);
        this.classPath = classPath;
        this.debugOn = debugOn;
        // A null classPath means the VM or platform classpath, computed once here.
        if (classPath == null) {
            this.classPath = getCompilerClasspath();
            cat.info("Using classpath: " + this.classPath);
        }
    }

    /**
     * Form up the classpath to be used for the compiler: the java.class.path
     * of the VM, or the platform plugin's class path entries when running
     * under OSGi.
     *
     * @return the compiler classpath for the current VM
     */
    public String getCompilerClasspath() {
        String compilerClasspath = System.getProperty("java.class.path");
        String name = getClass().getClassLoader().getClass().getName();
        // When loaded by an OSGi class loader, the class path comes from the platform plugin
        // instead of java.class.path. Any failure there is rethrown unchecked, which fails the
        // constructor.
        if (name.startsWith("org.eclipse.osgi")) {
            // We are running inside of eclipse
            try {
                Class<?> pluginClass = Class.forName("com.obvelor.lisa.platform.LisaPlatformPlugin");
                Method getDefaultMethod = pluginClass.getMethod("getDefault", (Class[]) null);
                Method getClassPathEntriesMethod = pluginClass.getMethod("getClassPathEntries", (Class[]) null);
                Object lisaPlatformPlugin = getDefaultMethod.invoke(null, (Object[]) null);
                @SuppressWarnings("unchecked")
                List<String> entries = (List<String>) getClassPathEntriesMethod.invoke(lisaPlatformPlugin,
                        (Object[]) null);
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < entries.size(); i++) {
                    sb.append(entries.get(i));
                    if (i != (entries.size() - 1)) {
                        sb.append(File.pathSeparatorChar);
                    }
                }
                compilerClasspath = sb.toString();
            } catch (Exception e) {
            	throw new RuntimeException(e);
            }
        }
        return compilerClasspath;
    }

    /**
     * Create a list of source files for compilation
     */
    public List getAllJavaFiles() throws FileNotFoundException, IOException {
        File workDir = new File(baseDir);
        List all = new ArrayList();
        addDir(workDir, all);
        System.out.println(all.toString());
        return all;
    }

    /**
     * Add all the java files in d (and its children) to to
     */
    private void addDir(File d, List to) throws FileNotFoundException, IOException {
        File[] entries = d.listFiles();
        if (entries == null) return; // in case d is not a directory
        for (int i = 0; i < entries.length; i++) {
            File entry = entries[i];
            if (entry.isDirectory()) {
                addDir(entry, to);
            } else {
                // Cutting baseDir.length() characters relies on the canonical path starting with
                // baseDir. Example: baseDir "/w" and file "/w/pkg/A.java" give "pkg/A", which
                // getCompilerArguments turns back into "/w/pkg/A.java".
                String rname = entry.getCanonicalPath();
                if (rname.endsWith(".java")) {
                    rname = rname.substring(baseDir.length());
                    rname = trimLeadingSlashes(rname);
                    rname = rname.substring(0, rname.length() - ".java".length());
                    to.add(rname);
                }
            }
        }
    }

    public void compile() throws IOException, FileNotFoundException, IllegalAccessException, InvocationTargetException, CompilerErrorException, ClassNotFoundException {
        // The result of setup is ignored here because the overload called below checks it again.
        setup();
        List all = getAllJavaFiles();
        compile(all, "");
    }

    public void compile(List files, String errorDetection) throws IllegalAccessException, InvocationTargetException, CompilerErrorException, ClassNotFoundException, IOException {
        compile(files, null, errorDetection);
    }

    public void compile(List files, String version, String errorDection) throws IllegalAccessException, InvocationTargetException, CompilerErrorException, ClassNotFoundException, IOException {
        compile(files, version, false, errorDection);
    }

    /**
     * Compile a list of source files
     *
     * @param files
     *            list of file names to compile relative to the primary working
     *            directory. Names must be dot.qualified/Name syntax noting
     *            extension
     * @param rawFile
     *            compile file in a flat space, not use localdir as parent dir.
     */
    public void compile(List files, String version, boolean rawFile, String errorDection) throws IllegalAccessException, InvocationTargetException, CompilerErrorException, ClassNotFoundException, IOException {
        // A setup failure surfaces as ClassNotFoundException naming the compiler class.
        if (!setup()) throw new ClassNotFoundException(compilerClass);
        // arguments for compilation
        Object[] args = getCompilerArguments(files, version, rawFile);

        // we need a writer to be able to record any errors.
        StringWriter compilerOutput = new StringWriter(10 * 1024);

        // throw cat's on this so I know which compiler @ run-time
        if (cat.isDebugEnabled()) {
            cat.debug("Compiling with the '" + compiler.getClass().getName() + "' compiler and the following options:");
            for (Object arg : args) {
                cat.debug("    " + arg);
            }
        }
        if (cat.isDebugEnabled()) {
            cat.debug("emma.rt.control " + System.getProperty("emma.rt.control"));
            cat.debug("emma.rt.control.host " + System.getProperty("emma.rt.control.host"));
            cat.debug("emma.rt.control.port " + System.getProperty("emma.rt.control.port"));
        }

        // If emma runtime control is enabled temporarily disable it while compiling
        boolean needToEnableEmmaControl = false;
        // Boolean.getBoolean is true only when the property reads "true", ignoring case.
        if (Boolean.getBoolean("emma.rt.control")) {
            System.setProperty("emma.rt.control", "false");
            needToEnableEmmaControl = true;
            cat.debug("emma.rt.control now " + System.getProperty("emma.rt.control"));
        }

        // the compiler returns 0 if successful
        Object exitCode = null;
        try {
            exitCode = compile.invoke(compiler, args, new PrintWriter(compilerOutput));
        } finally {
            // Restored in finally, so a failing invoke cannot leave coverage control switched off.
            if (needToEnableEmmaControl) {
                System.setProperty("emma.rt.control", "true");
            }
        }
        // write back to the stream if not success
        if ((exitCode != null) && cat.isDebugEnabled()) {
            cat.debug("CompilerFE output is " + compilerOutput);
        }
        // any result other than 0 is a failure; throw an exception from here.
        if ((exitCode == null) || !exitCode.toString().equals("0")) {
            BufferedReader br = new BufferedReader(new StringReader(compilerOutput.getBuffer().toString()));
            List errors = new ArrayList();
            // we are presuming that the 1.4.1 compiler syntax is the
            // norm...headline + line number +
            // message on each pass.
            try {
                CompilerErrorException.parseModernStream(br, errors);
            } catch (IOException e) {
                cat.error("Unable to parse compiler errors", e);
            }

            // In web-service mode, a first error of "cannot find symbol" gets its own headline,
            // and the errors are not echoed to System.err.
            if (AUTO_ERROR_DETECTION_TYPE_WEB_SERVICE.equals(errorDection) && errors.size() > 0 && CANNOT_FIND_SYMBOL.equals(((CompilerError) errors.get(0)).getMessage().trim())) {
                throw new CompilerErrorException(ModuleITKOUtils.resources.get("autogen.util.CompilerFE.str.7"), errors);
            }

            // Failed compile
            for (int i = 0; i < errors.size(); i++) {
                CompilerError error = (CompilerError) errors.get(i);
                System.err.println(error);
                cat.debug(error);
            }
            throw new CompilerErrorException(ModuleITKOUtils.resources.get("autogen.util.CompilerFE.str.8"), errors);
        }
    }

    /**
     * This will create the command line arguments for the compiler.
     *
     * @param files
     *            the list of files to compile
     * @param rawFile
     *            compile file in a flat space, not use localdir as parent dir.
     * @return arguments for sun compiler
     */
    private String[] getCompilerArguments(List files, String version, boolean rawFile) {
        ArrayList args = new ArrayList();
        // parseModernStream ends each error chunk on a caret line, and -XDdev is only passed when
        // debugOn is set.
        if (debugOn) {
            args.add("-g");
            args.add("-XDdev"); // gets the caret included
        }
        // javac puts the symbol/location lines after the caret unless told otherwise
        args.add("-XDdiags.sourcePosition=bottom");
        // set source/target when a version is given
        if (version != null) {
            args.add("-source");
            args.add(version);
            args.add("-target");
            args.add(version);
        }
        // encoding
        String encoding = System.getProperty("lisa.compiler.file.encoding", "UTF-8");
        args.add("-encoding");
        args.add(encoding);

        // where it goes (either sun or other)
        args.add("-d");
        args.add(baseDir);
        args.add("-classpath");
        args.add(classPath);

        // and what files we are working with
        for (int i = 0; i < files.size(); i++) {
            String file = (String) files.get(i);
            // rawFile names are passed as given. Otherwise "pkg.A" becomes baseDir +
            // "/pkg/A.java".
            if (!rawFile) {
                // the class names must be translated to file syntax.
                file = file.replace('.', '/');
                file = baseDir + "/" + file + ".java";
            }
            if (cat.isDebugEnabled()) cat.debug("Compiling " + file);
            args.add(file);
        }
        String[] emptyArray = new String[0];
        return (String[]) args.toArray(emptyArray);
    }

    /**
     * Get the java compiler used by the environment. <br>
     * The default is 'com.sun.tools.javac.Main', override using system property,
     * 'com.obvelor.util.CompilerFE.compilerClass'.
     *
     * @return the compiler class name. This class must conform to the same
     *         interface as com.sun.tools.javac.Main
     */
    public static String getCompilerClassName() {
        // Reads the system property named by COMP_CLASS.
        return System.getProperty("com.obvelor.util.CompilerFE.compilerClass", DEF_COMP_CLASS);
    }

    // strip trailing / and \ characters
    protected String trimTrailingSlashes(String path) {
        // Gives "" for null. Runs of '/' are removed before runs of '\', so "a/\" becomes "a/". A
        // trailing separator left on baseDir would shift the prefix cut in addDir.
        if (null == path) return "";
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        while (path.endsWith("\\")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    /**
     * Applied after the base prefix is cut, so a leading separator never reaches the class name.
     */
    protected String trimLeadingSlashes(String path) {
        if (null == path) return "";
        while (path.startsWith("/")) {
            path = path.substring(1, path.length());
        }
        while (path.startsWith("\\")) {
            path = path.substring(1, path.length());
        }
        return path;
    }

    @NonNls
    public static void main(String[] args) {
        try {

            // Expects exactly one argument, the directory to compile.
            if (args.length != 1) {
                System.out.println("Compile: <path>");
                System.exit(1);
            }

            // Just compile it all
            String workDir = new File(args[0]).getCanonicalPath();
            CompilerFE c = new CompilerFE(workDir);
            c.compile();

            System.out.println("Done.");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
