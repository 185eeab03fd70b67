/*
 * Adds and removes one shared log4j NullAppender on the root logger; using a single instance lets
 * remove undo add.
 */
package com.obvelor.util.env;

import org.apache.log4j.Appender;
import org.apache.log4j.Logger;
import org.apache.log4j.varia.NullAppender;

public class EnvContextInitializations {
	private static Appender nullAppender = new NullAppender();

	public static void addNullAppender() {
		Logger.getRootLogger().addAppender(nullAppender);
	}

	public static void removeNullAppender() {
		Logger.getRootLogger().removeAppender(nullAppender);
	}
}
