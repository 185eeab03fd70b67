/*
 * Reads configuration from the JVM system properties, passing each raw value through
 * ITKO_UTILS_HELPER.parseInState with the property set before returning it. The overloads with a
 * default substitute it only when that result is null. propsStartingWith gathers matching keys
 * into a map sorted by key.
 */
package com.obvelor.util.env;

import com.obvelor.lisa.app.helpers.ModuleUtils;
import com.obvelor.util.module.internal.helpers.ITKOUtilsHelper;

import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public abstract class EnvProperties {
	private static final ITKOUtilsHelper ITKO_UTILS_HELPER = ModuleUtils.getModuleHelper(ITKOUtilsHelper.class);

	public static final Properties lisaProps;

	static {
		// Runs once on class load, before lisaProps is assigned.
		EnvContextInitializations.addNullAppender();

		// This is the same object as the system properties, so later changes are seen.
		lisaProps = System.getProperties();
	}

	public static String getProperty(String name, String def) {
		String ret = getProperty(name);
		if (ret == null)
			ret = def;
		return ret;
	}

	public static String getProperty(String name) {
		return getProperty(lisaProps, name);
	}

	protected static String getProperty(Properties props, String name, String def) {
		String ret = getProperty(props, name);
		if (ret == null)
			ret = def;
		return ret;
	}

	private static String getProperty(Properties props, String name) {
		return ITKO_UTILS_HELPER.parseInState(props.getProperty(name), props);
	}

	public static Map<String, String> propsStartingWith(String prefix) {
		Map<String, String> ret = new TreeMap<>();
		Enumeration e = lisaProps.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			if (key.startsWith(prefix)) {
				ret.put(key, getProperty(key));
			}
		}
		return ret;
	}
}
