package com.obvelor.util;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.module.ModuleITKOUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import org.apache.log4j.Category;

/**
 * Allows for loading a jar file and specifying a classpath by entries in a jar file. Use this to dynamically load
 * classes and resources from a jar file that you supply, even if you don't know anything about the jar at compile
 * time.
 *
 */
public class DynamicJarClassLoader extends ClassLoader {
    /**
     * Initial size of the buffer used to read jar entries; the buffer grows as needed.
     */
    public static final int MAX_SIZE = 1000;

    private static Category cat = Category.getInstance(DynamicJarClassLoader.class.getName());

    /**
     * Jar names in the order they were added. Lookups search jars in this order, and the first
     * match wins.
     */
    private List names = new ArrayList();

    /**
     * Maps each jar name to a map from entry name to that entry's bytes.
     */
    private HashMap classpath = new HashMap();

    /**
     * Constructs a DynamicJarClassLoader using the system classloader as the parent.
     */
    public DynamicJarClassLoader() {
        super(ClassLoader.getSystemClassLoader());
    }

    /**
     * Constructs a DynamicJarClassLoader using the supplied classloader as the parent.
     *
     * @param parent
     * The parent of this DynamicJarClassLoader. If null, then the system classloader will be used.
     */
    public DynamicJarClassLoader(ClassLoader parent) {
        super(parent == null ? ClassLoader.getSystemClassLoader() : parent);
    }

    /**
     * Constructs a DynamicJarClassLoader using the supplied classloader as the parent, and preloads a list of jars.
     *
     * @param parent
     * The parent of this DynamicJarClassLoader. If null, then the system classloader will be used.
     * @param jarpaths
     * A list of jar filenames separated by {@link File#pathSeparator}, each openable by {@link
     * StreamHelp#fileOpener}.
     * @throws FileNotFoundException
     * If one of the paths refers to an unknown file
     * @throws IOException
     * If an I/O problem has occurred
     */
    public DynamicJarClassLoader(ClassLoader parent, String jarpaths) throws FileNotFoundException, IOException {
        super(parent == null ? ClassLoader.getSystemClassLoader() : parent);
        addJarPath(jarpaths, false);
    }

    /**
     * Adds a list of jars to this DynamicJarClassLoader.
     *
     * @param jarpaths
     * A list of jar filenames separated by {@link File#pathSeparator}, each openable by {@link
     * StreamHelp#fileOpener}.
     * @param allowDupeJarPaths
     * True if a jar whose name is already loaded is added again under a new name, false if it is skipped.
     * @throws FileNotFoundException
     * If one of the paths refers to an unknown file
     * @throws IOException
     * If an I/O problem has occurred
     */
    public void addJarPath(String jarpaths, boolean allowDupeJarPaths) throws FileNotFoundException, IOException {
        InputStream is = null;
        String thisJar = null;
        // StringTokenizer skips empty tokens, so repeated or trailing separators add nothing.
        for (StringTokenizer st = new StringTokenizer(jarpaths, File.pathSeparator, false); st.hasMoreTokens();) {
            thisJar = st.nextToken();
            is = StreamHelp.fileOpener(thisJar);
            // Each opened stream is handed to addJar, which closes it after reading.
            this.addJar(thisJar, is, allowDupeJarPaths);
        }
    }

    /**
     * Adds a jar to this classloader, thus preparing this classloader to load any classes from it.
     *
     * @param name
     * The name of this file, used as an identifier for this jar name. Don't include path separators.
     * @param jar
     * The InputStream corresponding to this jar. After this call, the InputStream is closed.
     * @param allowDupeJarPaths
     * True if a jar whose name is already loaded is added again under a new name, false if it is skipped.
     * @return The name of the jar added, or null if a jar with the same name is already loaded in this
     * classloader and duplicate jar paths are not allowed.
     * @throws IOException
     * If the provided stream doesn't represent a jar file or some other I/O error has occurred.
     */
    public synchronized String addJar(String name, InputStream jar, boolean allowDupeJarPaths) throws IOException {
        // All entries of the jar are read into memory; nothing is read lazily from disk later.
        Map entries = new HashMap();
        StringBuilder nameBuilder = new StringBuilder(name);
        int i = 0;
        // With duplicates allowed, a counter is appended and the suffixes accumulate. For example
        // "a.jar" becomes "a.jar0", then "a.jar01", then "a.jar012" until the name is free.
        while (this.classpath.get(nameBuilder.toString()) != null) {
            if (!allowDupeJarPaths) {
                // Returns before anything is registered for this jar.
                jar.close();
                return null;
            }
            nameBuilder.append(i++);
        }
        name = nameBuilder.toString();
        // The jar is registered before its contents are read. Entries already read stay registered
        // if an I/O error stops reading.
        this.classpath.put(name, entries);
        this.names.add(name);
        // One buffer is reused for every entry and doubles when full: 1000, 2000, 4000 bytes.
        byte[] bytes = new byte[MAX_SIZE];
        byte[] thisone = null;
        try (JarInputStream jis = new JarInputStream(jar)) {
            String classname;
            for (JarEntry je = jis.getNextJarEntry(); je != null; je = jis.getNextJarEntry()) {
                // Class files are keyed by dotted class name, other entries by their path inside
                // the jar.
                classname = mangleName(je.getName());
                // Only a size of exactly zero is skipped. An unknown size of -1 is still read.
                if (je.getSize() != 0L) { // note "the size" is the fully
                                          // expanded size as is confirmed
                                          // experimentally with jar files
                                          // having both compressed and
                                          // uncompressed data
                    int sofar = 0;
                    while (true) {
                        // read returns -1 at the end of the current entry, not the end of the jar.
                        int b = jis.read();
                        if (b == -1) {
                            if (cat.isDebugEnabled()) {
                                cat.debug(classname + " size is: " + sofar);
                            }
                            // Copies exactly the bytes read, so the stored array has no unused
                            // tail.
                            thisone = new byte[sofar];
                            System.arraycopy(bytes, 0, thisone, 0, sofar);
                            entries.put(classname, thisone);
                            break;
                        }
                        bytes[sofar++] = (byte) b;
                        // Grows as soon as the buffer fills, so the next byte always has room.
                        if (sofar == bytes.length) {
                            byte[] newbytes = new byte[bytes.length * 2];
                            System.arraycopy(bytes, 0, newbytes, 0, sofar);
                            bytes = newbytes;
                        }
                    }
                } else {
                    if (cat.isDebugEnabled()) {
                        cat.debug(classname + " size is 0, so ignoring.");
                    }
                }
            }
        }
        return name;
    }

    /**
     * Removes a jar name from this classloader. The jar name must exist in this classloader already or nothing will
     * happen. This doesn't free instantiated classes or permanently remove the classes from the jar
     * files--subsequent calls to reload those classes might succeed if one found those classes in the classpath.
     *
     * @param name
     * The name of the jar to remove
     */
    public synchronized void removeJar(String name) {
        // Only stops future lookups; classes already defined by this loader remain.
        this.classpath.remove(name);
        this.names.remove(name);
    }

    /**
     * Indicates whether a jar has been loaded by an given name so as to avoid duplicate loads
     *
     * @param name
     * The name of the jar
     */
    public boolean isJarInClasspath(String name) {
        // Checks the registered name, which may carry a numeric suffix added by addJar.
        return this.names.contains(name);
    }

    @Override
    protected synchronized Class findClass(String name) throws ClassNotFoundException {

        // synchronize so that it's impossible for a
        // race condition to ensue that would cause the same
        // class to be defined twice (in both jars, say).

        try {

            if (this.cat.isDebugEnabled()) {
                this.cat.debug("We're looking for class named " + name);
            }

            if (name == null || name.length() == 0) {
                throw new ClassNotFoundException(ModuleITKOUtils.resources.get(
                        "autogen.util.DynamicJarClassLoader.str.0", new String[0]));
            }

            byte[] classBytes = getBytes(name);
            if (classBytes == null) {
                throw new ClassNotFoundException(name);
            }

            return defineClass(name, classBytes, 0, classBytes.length);
        } catch (ClassNotFoundException cnf) {
            // ClassNotFoundException passes through unchanged; any other exception is wrapped with
            // the class name.
            throw cnf;
        } catch (Exception e) {
            throw new ClassNotFoundException(name, e);
        }
    }

    @Override
    public InputStream getResourceAsStream(String name) {

        // Parent resources take precedence over those in loaded jars.
        if (getParent() != null) {
            InputStream is = getParent().getResourceAsStream(name);
            if (is != null) {
                return is;
            }
        }

        // Class files are stored under dotted names, so a resource path such as "x/Y.class" does
        // not match them here.
        byte[] bytes = getBytes(name);

        if (bytes == null) {
            if (this.cat.isDebugEnabled()) {
                this.cat.debug("Resource " + name + " not found.");
            }
            return null;
        }

        // Each call returns a new stream over the same stored array.
        return new ByteArrayInputStream(bytes);
    }

    private synchronized byte[] getBytes(String name) {
        for (Iterator i = this.names.iterator(); i.hasNext();) {
            String jarName = (String) i.next();
            Map entries = (Map) this.classpath.get(jarName);
            byte[] classBytes = (byte[]) entries.get(name);
            if (classBytes != null) {
                return classBytes;
            }
        }
        return null;
    }

    private String mangleName(String name) {
        // For example "org/example/Foo.class" becomes "org.example.Foo"; names without ".class"
        // are kept as they are.
        int index = name.indexOf(".class");
        if (index < 0) {
            return name;
        }
        String newname = name;
        newname = name.replace('/', '.');
        newname = newname.substring(0, index);
        return newname;
    }

    @NonNls
    public static void main(String[] args) {
        PrintStream out = System.out;
        try {
            out.println("Testing custom class loader.");

            // Expects a path-separated jar list, a class name and a resource name, in that order.
            if (args.length != 3) {
                out.println("Supply a classpath, then a classname, then a resource.");
                System.exit(1);
            }

            String basePath = args[0];
            String className = args[1];
            String resName = args[2];

            DynamicJarClassLoader ccl = new DynamicJarClassLoader(null, basePath);

            Class c = ccl.loadClass(className);

            out.println("Got class: " + c.toString());

            InputStream is = ccl.getResourceAsStream(resName);

            if (is == null) {
                out.println("Couldn't find resource");
            } else {
                out.println("Got stream " + is.toString());
            }
        } catch (Exception e) {
            out.println(e.toString());
            e.printStackTrace();
        }
    }
}
