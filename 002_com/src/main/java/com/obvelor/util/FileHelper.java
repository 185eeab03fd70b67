package com.obvelor.util;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.module.ModuleITKOUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.nio.file.Path;
import java.util.LinkedList;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Static path, file and naming helpers; the protected constructor blocks direct instances. Most
 * methods reject blank input with a RuntimeException built from localized messages.
 */
public class FileHelper {

	@NonNls
	public static final String copyrightNotice = "Copyright 2013 Example Software.  All rights reserved";

	private static Log log = LogFactory.getLog(FileHelper.class);

	public static final String MISSING_PARAMETER_PREFIX = ModuleITKOUtils.resources.get("autogen.util.FileHelper.str.0");

	protected FileHelper() {
		// no instance
	}

	public static boolean isXmlFile(String fileName){
		if(StringUtils.isBlank(fileName)){
			throw new RuntimeException(ModuleITKOUtils.resources.get("autogen.util.FileHelper.str.1", MISSING_PARAMETER_PREFIX));
		}

		boolean isXmlFile = false;

		// Compares only the last three characters, case-insensitively, so "DATA.XML" yields true.
		String fileExtension = StringUtils.right(fileName, 3);
		isXmlFile = fileExtension.equalsIgnoreCase("xml");

		return isXmlFile;
	}

	public static String replaceBackSlashWithSlash(String path) {
		if(StringUtils.isBlank(path)){
			throw new RuntimeException(ModuleITKOUtils.resources.get("autogen.util.FileHelper.str.2", MISSING_PARAMETER_PREFIX));
		}

		path = StringUtils.replace(path, "\\", "/");

		return path;
	}

	public static String removeFileName(String path){
		if(StringUtils.isBlank(path)){
			throw new RuntimeException(ModuleITKOUtils.resources.get("autogen.util.FileHelper.str.2", MISSING_PARAMETER_PREFIX));
		}

		// Normalizing first lets Windows and Unix paths split on the same character: "a\\b\\c.txt"
		// gives "a/b".
		path = replaceBackSlashWithSlash(path);

		//remove file name
		path = path.substring(0, Math.max(0, path.lastIndexOf("/")));

		return path;
	}

	public static String getFileName(String path){
		if(StringUtils.isBlank(path)){
			throw new RuntimeException(ModuleITKOUtils.resources.get("autogen.util.FileHelper.str.2", MISSING_PARAMETER_PREFIX));
		}

		String fileName = null;
		//replace \ with /
		path = replaceBackSlashWithSlash(path);

		// A path with no slash is taken to be the file name itself; "C:\\dir\\x.txt" gives
		// "x.txt".
		if(path.indexOf("/") != -1 ){
			fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
		}else{
			fileName = path;
		}

		log.debug("fileName = " + fileName);

		return fileName;
	}

	public static String removeFileExtension(String fileName){
		if(StringUtils.isBlank(fileName)){
			throw new RuntimeException(ModuleITKOUtils.resources.get("autogen.util.FileHelper.str.1", MISSING_PARAMETER_PREFIX));
		}

		// Only a dot after the first character counts, so ".profile" is returned unchanged; the
		// last dot is cut, so "a.b.c" gives "a.b".
		if(fileName.indexOf(".") > 0){
			fileName = fileName.substring(0, fileName.lastIndexOf("."));
		}

		return fileName;
	}

	public static String getFileExtension(String fileName) {
		if(StringUtils.isBlank(fileName)){
			throw new RuntimeException(ModuleITKOUtils.resources.get("autogen.util.FileHelper.str.1", MISSING_PARAMETER_PREFIX));
		}

		String extension = null;

		// Returns null when there is no such dot; "archive.tar.gz" gives "gz" and "name." gives an
		// empty string.
		if(fileName.indexOf(".") > 0){
			extension = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
		}

		return extension;
	}

	/**
	 * Reads file as string from the file system.
	 * Returns the file as string.
	 */
	public static String getFileAsString(File file) throws IOException {
		if(file == null){
			throw new RuntimeException(ModuleITKOUtils.resources.get("autogen.util.FileHelper.str.3", MISSING_PARAMETER_PREFIX));
		}

		FileReader reader = new FileReader(file);

		String fileContents;
		try {
			fileContents = getFileAsString(reader);
		} finally {
			reader.close();
		}

		return fileContents;
	}

	/**
	 * Reads file as string from the file system.
	 * Returns the file as string.
	 */
	public static String getFileAsString(String path) throws IOException {
		if(StringUtils.isBlank(path)){
			throw new RuntimeException(ModuleITKOUtils.resources.get("autogen.util.FileHelper.str.2", MISSING_PARAMETER_PREFIX));
		}

		FileReader reader = new FileReader(path);

		String fileContents;
		try {
			fileContents = getFileAsString(reader);
		} finally {
			reader.close();
		}

		return fileContents;
	}

	public static String getFileAsStringFromClassPath(String fileName) throws IOException {
		if(StringUtils.isBlank(fileName)){
			throw new RuntimeException(ModuleITKOUtils.resources.get("autogen.util.FileHelper.str.1", MISSING_PARAMETER_PREFIX));
		}

		InputStream is = getFileAsStreamFromClassPath(fileName);

		InputStreamReader reader = null;
		if(is != null){
			reader = new InputStreamReader(is);
		}else{
			throw new RuntimeException(ModuleITKOUtils.resources.get("autogen.util.FileHelper.str.4",fileName));
		}

		String fileContents;
		try {
			fileContents = getFileAsString(reader);
		} finally {
			reader.close();
		}

		return fileContents;
	}

	public static InputStream getFileAsStreamFromClassPath(String fileName) throws IOException {
		if(StringUtils.isBlank(fileName)){
			throw new RuntimeException(ModuleITKOUtils.resources.get("autogen.util.FileHelper.str.1", MISSING_PARAMETER_PREFIX));
		}

		// The leading slash makes Class.getResourceAsStream resolve from the classpath root rather
		// than from this class's package; the result is null when nothing is found.
		return FileHelper.class.getResourceAsStream((fileName.startsWith("/")?"":"/") + fileName);
	}

	public static byte[] getFileAsBytesFromClassPath(String fileName) throws IOException {
		InputStream instream = getFileAsStreamFromClassPath(fileName);

		byte[] bytes;
		try {
			bytes = IOUtils.toByteArray(instream);
		} finally {
			instream.close();
		}

		return bytes;
	}

	public static byte[] getFileAsBytes(String fileName) throws IOException {

		InputStream instream = new FileInputStream(new File(fileName));

		byte[] bytes;
		try {
			bytes = IOUtils.toByteArray(instream);
		} finally {
			instream.close();
		}

		return bytes;
	}


	/**
	 * Does not close the reader; the callers above close it. Lines are appended without their
	 * terminators, so "a\nb" is returned as "ab".
	 */
	protected static String getFileAsString(Reader reader) throws IOException {
		BufferedReader br = new BufferedReader(reader);
		StringBuffer buff = new StringBuffer();
		String line = null;

		do{
			line = br.readLine();

			if(line != null){
				buff.append(line);
			}
		}while(line != null);

		return buff.toString();
	}

	public static String camelCaseWithFirstLetterUpperCase(String words) {
		return camelCase(words);
	}

	public static String camelCaseWithFirstLetterLowerCase(String words) {
		String camelCase = camelCase(words);

		if(StringUtils.isNotBlank(camelCase)){
			String lowerCaseFirstLetter = StringUtils.substring(StringUtils.lowerCase(camelCase), 0, 1);

			StringBuffer buff = new StringBuffer();
			// The end index comes from the original input, which is never shorter than the
			// camel-cased result; StringUtils.substring clamps it to the result's length.
			buff.append(lowerCaseFirstLetter).append(StringUtils.substring(camelCase, 1, words.length()));
			camelCase = buff.toString();
		}

		return camelCase;
	}

	/**
	 * Hyphens and underscores act as word breaks, and anything up to the last '.' or '$' is
	 * dropped, so "pkg.Outer$order_line-item" gives "OrderLineItem". Blank input, including null,
	 * is returned as is.
	 */
	protected static String camelCase(String words) {
		log.debug("words = " + words);

		if(StringUtils.isBlank(words)){
			return words;
		}

		words = StringUtils.replace(words, "-", " ");
		words = StringUtils.replace(words, "_", " ");

		//extract class name
		words = words.substring(words.lastIndexOf('.') + 1);
		//extract inner class name
		words = words.substring(words.lastIndexOf('$') + 1);

		 char[] chars=words.toCharArray();
		  StringBuffer buf=new StringBuffer();

		  for (int pos=0; pos < chars.length; pos++) {

            if(Character.isWhitespace(chars[pos])){
            	// Skips the whitespace so the following character is appended here in upper case;
            	// the loop's own increment then moves past it. Trailing whitespace is dropped.
            	pos++;
            	if (pos < chars.length) {
                    buf.append(Character.toUpperCase(chars[pos]));
                }
            }else if(pos == 0){
            	buf.append(Character.toUpperCase(chars[pos]));
            }else{
            	buf.append(chars[pos]);
            }
         }

		  log.debug("words = " + buf.toString());

		  return buf.toString();
	}

	public static void writeStringToFileSystem(String body, String path) {
    	FileOutputStream fos = null;
    	OutputStreamWriter osw = null;

    	try {
			fos = new FileOutputStream(path);
			osw = new OutputStreamWriter(fos, "UTF-8");
	    	osw.write(body);
	    	// The flush is needed because the finally block closes the byte stream before the
	    	// writer. Any failure is logged and rethrown unchecked.
	    	osw.flush();
		}
    	catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new RuntimeException(e.getMessage(), e);
		}
    	finally{
        	IOUtils.closeQuietly(fos);
        	IOUtils.closeQuietly(osw);
    	}
	}

	public static String ensureTrailingFileSeparator(String path){
		// Uses the platform separator; blank input, including null, is returned unchanged. On Unix
		// "/tmp" gives "/tmp/".
		if(StringUtils.isNotBlank(path) && StringUtils.lastIndexOf(path, java.io.File.separator) != path.length() - 1){
			path = path + File.separator;
		}

		return path;
	}

    public static String removeTrailingFileSeparator(String path){
        // Removes one separator only, so "/tmp//" gives "/tmp/" on Unix.
        if(StringUtils.isNotBlank(path) && StringUtils.lastIndexOf(path, java.io.File.separator) == path.length() - 1){
            path = path.substring(0, path.length() - 1);
        }

        return path;
    }


	public static String ensureTrailingSlash(String url){
		if(StringUtils.isNotBlank(url) && StringUtils.lastIndexOf(url,"/") != url.length() - 1){
			url=url + "/";
		}

		return url;
	}



	/**
	 * Persist the given object to a local file.
	 * @param obj the object to persist - must be serializable
	 * @param file the file to persist to
	 * @throws IOException if an error occurs
	 */
	public static void saveToSer(Object obj, File file)
		throws IOException {
		// An existing file is deleted and recreated, so the object fully replaces old contents;
		// either step failing raises IOException.
		if (file.exists()) {
			if (!file.delete()) {
				throw new IOException(ModuleITKOUtils.resources.get("autogen.util.FileHelper.str.5", file.getAbsolutePath()));
			}
		}
		if (!file.createNewFile()) {
			throw new IOException(ModuleITKOUtils.resources.get("autogen.util.FileHelper.str.6", file.getAbsolutePath()));
		}
		ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file));
		try {
			oos.writeObject(obj);
		} finally {
			oos.close();
		}
	}

	/**
	 * Get an object from a local file that was previously serialized.
	 * @param file file to read object from
	 * @return the object
	 * @throws IOException if an error occurs
	 * @throws ClassNotFoundException if an error occurs
	 */
	public static Object getFromSer(File file)
		throws IOException, ClassNotFoundException {
		// Returns whatever object the stream holds and the caller casts it; its class must be
		// loadable, otherwise ClassNotFoundException.
		ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file));
		Object o;
		try {
			o = ois.readObject();
		} finally {
			ois.close();
		}
		return o;
	}

	// percent-encodes the characters / : * ? " < > \ | which are not allowed in file names
	public static String safeFileName(String fileName) {
		if (fileName == null) return null;
		StringBuffer sb = new StringBuffer();
		char[] chars = fileName.toCharArray();
		for (char c : chars) {
			// Each code is written as upper-case hex, e.g. ':' (58) becomes "%3A", so "a:b" gives
			// "a%3Ab". Null input returns null.
			switch (c) {
				// dont allow: /(47) : (58) * (42) ? (63) " (34) < (60) > (62) \ (92) | (124)
				case '/' : sb.append('%').append(Integer.toHexString(47).toUpperCase()); break;
				case ':' : sb.append('%').append(Integer.toHexString(58).toUpperCase()); break;
				case '*' : sb.append('%').append(Integer.toHexString(42).toUpperCase()); break;
				case '?' : sb.append('%').append(Integer.toHexString(63).toUpperCase()); break;
				case '"' : sb.append('%').append(Integer.toHexString(34).toUpperCase()); break;
				case '<' : sb.append('%').append(Integer.toHexString(60).toUpperCase()); break;
				case '>' : sb.append('%').append(Integer.toHexString(62).toUpperCase()); break;
				case '\\' : sb.append('%').append(Integer.toHexString(92).toUpperCase()); break;
				case '|' : sb.append('%').append(Integer.toHexString(124).toUpperCase()); break;
				default : sb.append(c); break;
			}
		}

		return sb.toString();
	}

	/**
	 * Get a comparable platform-neutral path, but still preserving the original option of
	 * having the whole path in one String.
	 * @param path the String to convert
	 * @return a platform-neutral path
	 */
	public static String getPlatformNeutralPath(String path) {
		// Backslashes become slashes: "C:\\a\\b" gives "C:/a/b". Empty input is returned as is.
		if (StrUtil.isEmpty(path)) return path;
		path = StrUtil.replaceString(path, "\\", "/");
		return path;
	}

	/**
	 * Compare two Strings representing paths to see if they refer to the same path.
	 * @param path1 one path to compare
	 * @param path2 the other path to compare
	 * @return true if both paths are empty or the two paths are equal as Files
	 */
	public static boolean arePathsEqual(String path1, String path2) {
		if (StrUtil.isEmpty(path1) && StrUtil.isEmpty(path2)) return true;
		if (StrUtil.isEmpty(path1) || StrUtil.isEmpty(path2)) return false;
		// File.equals compares abstract pathnames without touching the file system or resolving
		// "..", so "a/../b" and "b" differ; case sensitivity follows the platform.
		File lpFile = new File(path1);
		File rpFile = new File(path2);
		return lpFile.equals(rpFile);
	}

	/**
	 * Convert a File[] to a Path[].
	 * @param files the Files to convert
	 * @return an array of Paths
	 */
	public static Path[] toPathArray (File[] files) {
		Path[] paths = new Path[files.length];
		for (int i = 0; i < files.length; i++) {
			paths[i] = files[i].toPath();
		}
		return paths;
	}

	/**
	 * Try to find a way to 'reach' one file from another with a series of parent references.
	 * @param file the file to find a path to
	 * @param baseDir the directory to find a path from
	 * @param maxRelative maximum number of 'steps' away
	 * @return a File representing how one can be reached from another
	 */
	public static File getRelativePath(File file, File baseDir, int maxRelative) {
		// Walks upward from baseDir, one level per outer pass and at most maxRelative + 1 levels,
		// adding "../" each time the level is not an ancestor of file. Example: baseDir /a/b/c,
		// file /a/x/y.txt, maxRelative 2 gives "../../x/y.txt" resolved against baseDir.
		StringBuilder buf = new StringBuilder();
		// this is going to be a little tricky
		boolean foundFork = false;
		File fork = baseDir;
		while (!foundFork && fork != null && maxRelative >= 0) {
			LinkedList<String> pathElements = new LinkedList<>();
			File path = file;
			// Climbs from file toward the root until it meets the current level; matching uses
			// File.equals, so both arguments must be written the same way, both absolute for
			// instance.
			while (!foundFork && path != null) {
				foundFork = path.equals(fork);
				if (foundFork == false) {
					// push adds to the front, so popping yields names from the top down.
					pathElements.push(path.getName());
				}
				path = path.getParentFile();
			}
			if (foundFork) {
				if (!pathElements.isEmpty()) {
					buf.append(pathElements.pop());
					while (!pathElements.isEmpty()) {
						buf.append(File.separator).append(pathElements.pop());
					}
				}
			} else {
				buf.append("..").append(File.separator);
			}
			fork = fork.getParentFile();
			--maxRelative;
		}
		// With no common level within range, or a negative maxRelative, file is returned
		// unchanged.
		return foundFork ? new File(baseDir, buf.toString()) : file;
	}
}
