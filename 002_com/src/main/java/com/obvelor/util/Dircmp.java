package com.obvelor.util;

import com.obvelor.lisa.annotations.NonNls;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import org.apache.log4j.Logger;

/**
 * See if the jar contents and the directory contents are the same.
 * Algorithm:
   * can not compare directly to one another binary Files , as it is not just a zip   
   * (some header fields in the ZIP files is precomputed) 
   * What it does:
   * 1. read a jar to a Map (filename to contents and subdirs same way)  
   * 2. scan the directory, removing every matching entry from the Map
   *  (relative filename exists in the jar, same length
   *  and contents are equal (binary comparing files))
   * 3. the contents are equal when every directory file matched and the Map is empty.
*/
public class Dircmp {

    private static final Logger logger = Logger.getLogger(Dircmp.class);
    
    /**
     * Compare a jar InputStream and a directory.
     * Jar is not closed (as it is not opened in method itself)
     * Only contents of jar is compared.
     * @param jarInputStream jarFile
     * @param dir directory to compare contents with it
     * @return true if jar contents and directory contents are the same, false otherwise
     * @throws IOException
     */
    public static boolean equals(JarInputStream jarInputStream, File dir) throws IOException {
        // 1. read a jar to a Map (filename to contents and subdirs same way) 
        Map nameToFileMap = readJar(jarInputStream);
        // 2. scan the directory against the Map
        // 3. everything must have matched
        return (equals(nameToFileMap, dir, dir) && (nameToFileMap.size() == 0));
    }
    
    /**
     * Read a given jar to a map.
    * @param jarInputStream
    * @return Map <String, FileInJar> map fileName to file. FileName might contain slashes like
    * META-INF/manifest.mf or dirName/, so for directory '/' is appended.
    */
    private static Map readJar(JarInputStream jarInputStream) throws IOException {
        Map nameToFileMap = new HashMap();
        JarEntry jarEntry = null;
        while (null != (jarEntry = jarInputStream.getNextJarEntry())) {
            BufferedInputStream bufferedInputStream = new BufferedInputStream(jarInputStream);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(); 
            int b;
            while (-1 != (b = bufferedInputStream.read())) {
                byteArrayOutputStream.write(b);
            }
            FileInJar fileInJar = new FileInJar(jarEntry.isDirectory(), jarEntry.getName(), byteArrayOutputStream.toByteArray());
            nameToFileMap.put(fileInJar.getName(), fileInJar);
        }
        return nameToFileMap;
    }

    /**
     * Difference implementation.
     * Just scan directory, and find if there are items in the directory mapped to map items. 
     * Remove these items, and remove matches directory items.
     * @param nameToFileMap Map <String, FileInJar> maps fileName to file.
     * @param dir current directory
     * @param rootDir root directory
     * @return true if items in the directory matched items in the Map, false otherwise
     * @throws IOException
     */
    private static boolean equals(Map nameToFileMap, File dir, File rootDir) throws IOException {
        File[] dirFiles = dir.listFiles();
        if (dirFiles == null) return false;
        List dirFilesList = Arrays.asList(dirFiles);
        Iterator iter = dirFilesList.iterator();
        while (iter.hasNext()) {
            File file = (File)iter.next();
            if (file.isDirectory()) {
                String relativeDirName = getRelativeName(file, rootDir);
                nameToFileMap.remove(relativeDirName.replace('\\', '/') + "/");
                if (!equals(nameToFileMap, file, rootDir)) {
                    return false; // items don't match 
                }
            } else {
                // skip META-INF/manifest.mf, as it was not said whether this or that jar should contain own manifest file
                String fileRelativePath = getRelativeName(file, rootDir);
                fileRelativePath = fileRelativePath.replace('\\', '/').toLowerCase();
                if ("meta-inf/manifest.mf".equals(fileRelativePath)) {
                    continue;
                }
                // end of manifest.mf processing
                FileInJar fileInJar = findFile(nameToFileMap, file, rootDir);
                if (fileInJar == null) {
                    return false; // files don't match
                }
                nameToFileMap.remove(fileInJar.getName());
                if (!equals(file, fileInJar)) {
                    return false;
                }
            } // if not directory
        }
        return true;
    }

    /**
     * Compare a file in the directory and a FileInJar.
     * @param file
     * @param fileInJar
     * @return true if fileInJar data is equal to file data, false otherwise
     * @throws IOException
     */
    private static boolean equals(File file, FileInJar fileInJar) throws IOException {
        // length test optimization
        if (file.length() != fileInJar.getData().length) {
            logger.debug("File lengths are different, file=" + file.getAbsolutePath() + ", fileInJar=" + fileInJar.getName());
            return false;
        }
        // contents comparison
        FileInputStream fileInputStream = null;
        BufferedInputStream bufferedInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            bufferedInputStream = new BufferedInputStream(fileInputStream);
            byteArrayOutputStream = new ByteArrayOutputStream(); 
            int b;
            while (-1 != (b = bufferedInputStream.read())) {
                byteArrayOutputStream.write(b);
            }
            if (!equals(byteArrayOutputStream.toByteArray(), fileInJar.getData())) {
                logger.debug("File contents are different, file=" + file.getAbsolutePath() + ", fileInJar=" + fileInJar.getName());
                return false;
            }
        } finally {
            StreamHelp.close(fileInputStream);
            StreamHelp.close(bufferedInputStream);
            StreamHelp.close(byteArrayOutputStream);
        }
        return true;
    }
    
    /**
     * Compare two byte array.
     * @param byteArray1
     * @param byteArray2
     * @return true if byteArray1 is equal to byteArray2, false otherwise
     */
    private static boolean equals(byte[] byteArray1, byte[] byteArray2) {
        if ((byteArray1 == null) && (byteArray2 == null)) {
            return true;
        }
        if ((byteArray1 == null) || (byteArray2 == null)) {
            return false;
        }
        if (byteArray1.length != byteArray2.length) {
            return false;
        }
        for (int i = 0; i < byteArray1.length; i++) {
            if (byteArray1[i] != byteArray2[i]) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Find FileInJar/ in nameToFileMap, where file relative name to given dir/rootDir is fileName/.
     * @param nameToFileMap
     * @param file should not be null, should exists in rootDir/, otherwise return null.
     * @param rootDir should not be null, rootDir should be the same as rootDir in other function calls
     * @return the matching FileInJar, or null if there is none
     */
    private static FileInJar findFile(Map nameToFileMap, File file, File rootDir) {
        String fileRelativeName = getRelativeName(file, rootDir);
        return (FileInJar)nameToFileMap.get(fileRelativeName.replace('\\', '/')); 
    }
    
    /**
     * Make file relative name to given root/rootDir/File.
     * @param file should not be null, should start with root/rootDir/
     * @param rootDir should not be null
     * @return the path of file relative to rootDir
     */
    private static String getRelativeName(File file, File rootDir) {
        String rootDir1Path = rootDir.getAbsolutePath() + File.separator;
        String file1Path = file.getAbsolutePath();
        return file1Path.substring(rootDir1Path.length());
    }
    
    private static class FileInJar {
        private boolean isDirectory;
        private String name;
        private byte[] data;

        public FileInJar(boolean isDirectory, String name, byte[] data) {
            this.isDirectory = isDirectory;
            this.name = name;
            this.data = data;
        }

        public boolean isDirectory() {
            return isDirectory;
        }

        public String getName() {
            return name;
        }

        public byte[] getData() {
            return data;
        }
    }
    
    @NonNls public static void main(String[] args) throws Exception {
        File file1 = new File("C:\\Documents and Settings\\sampleuser\\Desktop\\test.jar");
        JarInputStream jar1 = new JarInputStream(new FileInputStream(file1));
         File dir2 = new File("C:\\Temp\\com\\itko\\lisa\\autogen");
          System.out.println(Dircmp.equals(jar1, dir2));
    }
}
