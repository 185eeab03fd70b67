package com.obvelor.util.module;

import com.obvelor.lisa.annotations.Module;
import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.lisa.app.AbstractModule;
import com.obvelor.lisa.app.Resources;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Module class for the resources associated with the ITKOUtils module.
 */
@Module(key = ModuleITKOUtils.KEY, bundle = ModuleITKOUtils.BUNDLE)
public class ModuleITKOUtils extends AbstractModule {
	/**
	 * our logger
	 */
	private static final Log log = LogFactory.getLog(ModuleITKOUtils.class);

	/**
	 * the key for the ITKOUtils module. <br>
	 * {@value}
	 */
	public static final @NonNls String KEY = "com.obvelor.util.module.ModuleITKOUtils";

	/**
	 * used internally as the key prefix for the ITKOUtils module. <br>
	 * {@value}
	 */
	public static final @NonNls String KEY_PREFIX = KEY + "#";

	/**
	 * the bundle for the ITKOUtils module.<br>
	 * {@value}
	 */
	@NonNls
	static final String BUNDLE = "com.obvelor.util.resources.itkoutils";

	/**
	 * the lookup for the resources for this module. Ie. <br>
	 * - use <font color="blue">resources.get(key)</font> for a simple straight lookup Ie, <br>
	 * for key=<font color="red">what.ever</font> the value would be based on the BUNDLE above... <br>
	 * =<font color="red">what.ever=</font><font color="blue">Yes I'm here!</font><br>
	 * ...on the screen you would get <font color="blue">Yes I'm here!</font><br>
	 * <br>
	 * - use <font color="blue">resources.get(key, parameters)</font> for a lookup with replacement Ie,
	 * <br>
	 * for key=<font color="red">my.test</font> and parameters=<font color="red">a number and
	 * "here"</font> <br>
	 * =<font color="red">what.ever=</font><font color="blue">Yes, {0} I'm {1}!</font><br>
	 * ...on the screen you would get <font color="blue">Yes, a number I'm here!</font><br>
	 * <br>
	 * 
	 * $NON-NLS-1$
	 */
	public static final Resources.Wrapper resources = new Resources.Wrapper(KEY);

	/**
	 * Registers the module under KEY with BUNDLE. resources looks up by the same KEY, so lookups
	 * through resources only find this bundle while the two keys stay equal.
	 */
	public ModuleITKOUtils() {
		super(KEY, BUNDLE);
	}

}
