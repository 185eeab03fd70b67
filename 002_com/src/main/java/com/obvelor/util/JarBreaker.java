package com.obvelor.util;

import com.obvelor.util.module.ModuleITKOUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import org.apache.log4j.Logger;

/**
 * Extract the contents of a jar stream into to a given directory.
 */
public class JarBreaker {

    private static Logger logger = Logger.getLogger(JarBreaker.class);

    /**
     * Extract the contents of a jar stream into to a given directory.
     * 
     * @param jarInputStream
     *            <code>JarInputStream</code> to extract from
     * @param outputBaseDirName
     *            path of base directory that we will copy to. Must be writable
     */
    public static void extractEntries(JarInputStream jarInputStream, String outputBaseDirName) throws IOException {
        // - Check argument values
        if (jarInputStream == null) {
            throw new NullPointerException("jarInputStream");
        }
        if (outputBaseDirName == null) {
            throw new NullPointerException("outputBaseDirPath");
        }
        // The trailing separator lets entry names be appended directly as child paths.
        if (!outputBaseDirName.endsWith(File.separator)) {
            outputBaseDirName += File.separator;
        }

        logger.debug("Extracting files from jar to directory '" + outputBaseDirName + "'.");

        // The base is canonicalized once, and every directory and file is checked against it
        // before anything is created.
        String basePath = new File(outputBaseDirName).getCanonicalPath();

        // - Extract the files from the jar to the given directory
        JarEntry jarEntry;
        while ((jarEntry = jarInputStream.getNextJarEntry()) != null) {
            if (jarEntry.isDirectory()) {
                // Do directory
                File directory = new File(outputBaseDirName + jarEntry.getName());
                checkInsideBase(directory, basePath);
                if (!directory.exists()) {
                    if (!directory.mkdirs()) {
                        throw new IOException(ModuleITKOUtils.resources.get("autogen.util.JarBreaker.str.2", new Object[] {directory}));
                    }
                }
            } else {
                // Do file
                // Check for sub-directories
                String entryName = jarEntry.getName();
                String fileName = entryName;
                String parentDirName = "";
                // Jar entry names always use '/', whatever the platform separator.
                int index = entryName.lastIndexOf("/");
                if (index > -1) {
                    fileName = entryName.substring(index + 1);
                    parentDirName = entryName.substring(0, index);
                }
                // Check for the containing directory
                File parentDir = new File(outputBaseDirName + parentDirName);
                checkInsideBase(parentDir, basePath);
                if (!parentDir.exists()) {
                    if (!parentDir.mkdirs()) {
                        throw new IOException(ModuleITKOUtils.resources.get("autogen.util.JarBreaker.str.3", new Object[] {parentDir}));
                    }
                } else {
                    if (!parentDir.isDirectory()) {
                        throw new IOException(ModuleITKOUtils.resources.get("autogen.util.JarBreaker.str.4", new Object[] {parentDir}));
                    }
                }
                File outputFile = new File(parentDir, fileName);
                checkInsideBase(outputFile, basePath);
                FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                try {
                    // The jar stream returns -1 at the end of the current entry, so this copies one
                    // entry. The wrapper is not closed because closing it would close the jar stream,
                    // which the caller owns.
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(jarInputStream);
                    int b;
                    while (-1 != (b = bufferedInputStream.read())) {
                        // Write byte to file
                        bufferedOutputStream.write(b);
                    }
                } finally {
                    // Closing flushes the buffered bytes to the file.
                    bufferedOutputStream.close();
                }
            }
        }
    }

    /**
     * Rejects entries whose path resolves outside the base directory.
     */
    private static void checkInsideBase(File file, String basePath) throws IOException {
        // Canonical paths resolve ".." and symbolic links. Requiring the separator after the base
        // means "/out2/x" is not accepted for base "/out".
        String path = file.getCanonicalPath();
        if (!path.equals(basePath) && !path.startsWith(basePath + File.separator)) {
            throw new IOException("Jar entry is outside of the target directory: " + file);
        }
    }

}
