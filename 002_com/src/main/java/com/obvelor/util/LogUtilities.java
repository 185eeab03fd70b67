package com.obvelor.util;

import com.obvelor.lisa.annotations.NonNls;

import java.io.File;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * A utility class for writing common information to the log.
 *
 */
public class LogUtilities {

	@NonNls
	public static final String copyrightNotice = "Copyright 2013 Example Corp. All rights reserved";

	@NonNls
	public static final String P_SUBSTITUSION = "-p **********";

	@NonNls
	public static final String PASSWORD_SUBSTITUSION = "-password=**********";

	@NonNls
	public static final String P = "p ";

	@NonNls
	public static final String PASSWORD = "password";
	
	@NonNls
	public static final String LOG_MESSAGE_APPENDER = "Command: ";

	@NonNls
	public static final String PASSWORD_PROP_SUBSTITUSION = "**********";

	protected static Log cat = LogFactory.getLog("com.obvelor.util.LogUtilities");

	/**
	 * Write classpath entries to the log.
	 * 
	 * @param allProps the properties to process
	 */
	public static void logJavaClassPath(Map <String, String> allProps) {
		// Requires java.class.path in the map. It is removed so a later dump of the map does not
		// repeat it.
		String classpath = allProps.get("java.class.path");
		allProps.remove("java.class.path");
		String[] paths = classpath.split(File.pathSeparator);
		for (String path : paths) {
			String result = "Classpath: " + path;
			cat.info(result);
		}

	}

	/**
	 * Write the sun java command to the log, masking password arguments.
	 * 
	 * @param allProps the properties to process
	 * @return SunJavaCommand java command string
	 */	
	public static String logSunJavaCommand(Map<String, String> allProps) {
		String sunJavaCommand = allProps.get("sun.java.command");
		if (sunJavaCommand != null) {
			// Masking only happens when "p " or "password" occurs. Otherwise the command is
			// returned unchanged and stays in the map.
			if (sunJavaCommand.contains(P) || sunJavaCommand.contains(PASSWORD)) {
				// Splitting on a '-' that starts a word strips each option's dash. For example, "Main -p secret -x"
				// gives "Main ", "p secret ", "x", logged as "Command: Main -p ********** -x".
				String tokenList[] = sunJavaCommand.split("(?<!\\S)-");
				StringBuilder sb = new StringBuilder();
				for (String token : tokenList) {
					if ((token != null) && (token.startsWith(P))) {
						sb.append(P_SUBSTITUSION).append(
								getTrailingEmptySpaces(token));
					} else if ((token != null) && (token.startsWith(PASSWORD))) {
						sb.append(PASSWORD_SUBSTITUSION).append(
								getTrailingEmptySpaces(token));
					} else {
						sb.append("-" + token);
					}
				}
				allProps.remove("sun.java.command");
				if (sb.length() > 0) {
					// The dash prepended to the first token is dropped.
					sunJavaCommand = LOG_MESSAGE_APPENDER + sb.substring(1);
					cat.info(sunJavaCommand);
				}
			}
		}
		return sunJavaCommand;
	}

	/**
	 * Returns the run of trailing blanks, so spacing between masked options is kept.
	 */
	private static String getTrailingEmptySpaces(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder result = new StringBuilder();
		char[] charArray = s.toCharArray();
		for (int j = charArray.length - 1; j >= 0; j--) {
			if (charArray[j] == ' ') {
				result.append(" ");
			} else {
				break;
			}
		}
		return result.toString();
	}

	/**
	 * Mask the values of encrypted properties in the map.
	 * 
	 * @param allProps the properties to process
	 * @param keySet the encrypted properties keys
	 */	
	public static void logEncryptedProperties(Map<String, String> allProps, Set<String> keySet) {
		for (String key : keySet) {
			if (allProps.containsKey(key)) {
				// Only keys already present are masked; absent keys are not added.
				allProps.remove(key);
				allProps.put(key, PASSWORD_PROP_SUBSTITUSION);
			}
		}
	}

}
