package com.obvelor.util;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.text.RegexUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is a utility class to take a list of files and jar them together into a Jar stream
 * or a Jar file.
 */
public class JarMaker {
    private static final Log log = LogFactory.getLog("com.obvelor.util.JarMaker");

    /**
     * Holds canonical paths. addDir cuts each entry's canonical path by base.length() + 1, so the
     * prefixes only line up if the base is canonical too.
     */
    private List<String> baseDirs = new ArrayList<String>();
    /**
     * Initial size for buffers for making JAR files
     */
    public static final int BUFFER_INIT_SIZE = 16384;

    /**
     * This represents a file to be put into a JAR. It is made up of a base
     * directory name and a filename within that name.
     */
    public static class FileToJar {
        private String baseDir;
        private String filename;

        /**
         * Initialize a file to put into a JAR
         *
         * @param baseDir  base directory
         * @param filename filename to jar
         */
        public FileToJar(String baseDir, String filename) {
            this.baseDir = baseDir;
            this.filename = filename;
        }

        /**
         * Return the base directory
         *
         * @return base directory
         */
        public String getBaseDir() {
            return baseDir;
        }

        /**
         * Return the filename to jar
         *
         * @return filename
         */
        public String getFilename() {
            return filename;
        }
    }

    /**
     * The constructor of JarMaker.
     * @param baseDir basic directory.
     * @throws IOException if the canonical path cannot be resolved.
     */
    public JarMaker(String baseDir) throws IOException {
        File f = new File(baseDir);
        // Canonical form matches what addDir gets from getCanonicalPath() on each entry. The
        // length-based prefix cut depends on that.
        baseDirs.add(f.getCanonicalPath());
    }

    /**
     * The constructor of JarMaker.
     * @param files the File array.
     * @throws IOException if a canonical path cannot be resolved.
     */
    public JarMaker(String[] files) throws IOException {
        for (String file : files) {
            File f = new File(file);
            baseDirs.add(f.getCanonicalPath());
        }
    }

    /**
     * Get all files from the list
     * @return list of FileToJar
     * @throws FileNotFoundException file not found
     * @throws IOException io exception
     */
    public List<FileToJar> getAllFiles() throws FileNotFoundException, IOException {
        return getAllFiles(baseDirs, null);
    }

    /**
     * Get all files recursively.
     * @param files the file list to next level.
     * @param includeFilter filter with pattern.
     * @return FileToJar the array of FileToJar.
     * @throws FileNotFoundException throws file not found exception.
     * @throws IOException throws IO exception.
     */
    public static List<FileToJar> getAllFiles(List<String> files, String includeFilter) 
    		throws FileNotFoundException, IOException {
        List<FileToJar> all = new ArrayList<FileToJar>();
        for (String file : files) {
            File workDir = new File(file);
            addDir(workDir, all, file, includeFilter);
        }
        return all;
    }

    /**
     * Walks d recursively. Every file found is recorded with the unchanged base and a name
     * relative to it. For example, base "/work/src" and file "/work/src/a/B.java" give the name
     * "a/B.java". A d that is not a directory is recorded against its own parent directory
     * instead.
     */
    private static void addDir(File d, List<FileToJar> all, String base, String includeFilter) 
    		throws FileNotFoundException, IOException {
        if (d.isDirectory()) {
            File[] entries = d.listFiles();
            if (entries == null) {
                return;
            }
            for (File entry : entries) {
                String rname = entry.getCanonicalPath();
                // The replace maps one char to one char, so the length still matches base and the
                // cut below stays aligned. Jar entry names then use '/' on every platform.
                rname = rname.replace('\\', '/');
                // The + 1 skips the separator that follows the base directory.
                rname = rname.substring(new File(base).getCanonicalPath().length() + 1);
                if (entry.isDirectory()) {
                    addDir(entry, all, base, includeFilter);
                } else {
                    // The filter is matched against the relative name, not the full path. A null
                    // filter takes every file.
                    if ((includeFilter == null) || RegexUtil.isMatch(includeFilter, rname)) {
                        all.add(new FileToJar(base, rname));
                    }
                }
            }
        } else {
            // A single file becomes parent directory plus bare file name, so it lands at the top
            // level of the jar.
            String dir = d.getParentFile().getCanonicalPath();
            dir = dir.replace('\\', '/');
            if (!dir.endsWith("/")) {
                dir = dir + "/";
            }
            all.add(new FileToJar(dir, d.getName()));
        }
    }

    /**
     * Translate classpath list.
     * @param files file name list.
     */
    public void translateClasspathList(List<String> files) {
        for (int i = 0; i < files.size(); i++) {
            String bfile = files.get(i);
            bfile = bfile.replace('.', '/');
            // Rewrites the list in place, so the list must support set. For example, "com.x.Foo"
            // becomes "com/x/Foo.class".
            files.set(i, "" + bfile + ".class");
        }
    }

    /**
     * Create the JAR using the files passed in the constructor
     * @param os output stream
     * @throws FileNotFoundException  file not found
     * @throws IOException io exception
     */
    public void jar(OutputStream os) throws FileNotFoundException, IOException {
        List<FileToJar> files = getAllFiles();
        jar(files, os);
        os.flush();
    }

    /**
     * Create a JAR of the given files in the file passed as fileName
     * @param files   List of FileToJar
     * @param fileName file name to jar to
     * @throws FileNotFoundException  file not found
     * @throws IOException io exception
     */
    public void jarToFile(List<FileToJar> files, String fileName) throws FileNotFoundException, IOException {
        FileOutputStream f = new FileOutputStream(fileName, false);
        jar(files, f);
        f.close();
    }

    /**
     * Create the JAR using the files passed in the constructor
     * @param fileName file name to jar to
     * @throws FileNotFoundException file not found
     * @throws IOException io exception
     */
    public void jarToFile(String fileName) throws FileNotFoundException, IOException {
        FileOutputStream f = new FileOutputStream(fileName, false);
        jar(f);
        f.close();
    }

    /**
     * Create the JAR using list of files.
     *
     * @param files file to jar
     * @param os    output stream
     * @throws IOException io exception
     */
    public static void jar(List<FileToJar> files, OutputStream os) throws IOException {
        Manifest m = new Manifest();
        // JarOutputStream writes this manifest as the first entry, META-INF/MANIFEST.MF.
        m.getMainAttributes().putValue("Manifest-Version", "1.0");
        JarOutputStream zOut = new JarOutputStream(os, m);
        try {
            for (FileToJar ftj : files) {
                String bfile = ftj.getFilename();
                String file = ftj.getBaseDir() + "/" + ftj.getFilename();
                log.debug("Jarring   " + file);
                // The entry name is the relative filename, so the jar mirrors the tree below each
                // base directory.
                ZipEntry ze = new ZipEntry(bfile);
                zOut.putNextEntry(ze);
                // The entry was already opened above, so a path that is not a regular file still
                // appears in the jar, as an empty entry.
                if (new File(file).isFile()) {
                    FileInputStream fin = new FileInputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int count = 0;
                        // The first pass has count 0 and writes nothing. The loop stops when read
                        // returns -1 at end of file.
                        do {
                            if (count != 0) {
                                zOut.write(buffer, 0, count);
                            }
                            count = fin.read(buffer, 0, buffer.length);
                        } while (count != -1);
                    } finally {
                        fin.close();
                    }
                }
            }
        } finally {
            // Closing the jar stream finishes the archive and also closes the caller's os.
            zOut.close();
        }
    }

    /**
     * Prints the Java source files found under the given paths.
     *
     * @param args program args
     */
    @NonNls
    public static void main(String[] args) {
        try {
            List<String> files = Arrays.asList(args);
            // Prints only files whose relative path ends in ".java". Each argument may be a
            // directory or a single file.
            List<FileToJar> allFiles = JarMaker.getAllFiles(files, ".*\\.java");
            for (Object allFile : allFiles) {
                FileToJar s = (FileToJar) allFile;
                System.out.println(s.getBaseDir() + " == " + s.getFilename());
            }
        } catch (IOException e) {
            log.error("", e);
        }
    }
}
