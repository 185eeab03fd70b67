package com.obvelor.util.helpers;

import com.obvelor.lisa.app.helpers.ModuleHelper;
import com.obvelor.util.swing.controls.CharsetComboBox;
import com.obvelor.util.test.Assertion;
import com.obvelor.util.test.FilterInterface;

import java.nio.charset.Charset;

/**
 * Interface to perform common activities. The implementation class is named
 * by {@link #HELPER_IMPL_CLASS_NAME}.
 */
public interface UtilsHelper extends ModuleHelper {

	/**
	 * A fully qualified class name stored as a string. Renaming or moving that class must be
	 * mirrored here, because the compiler does not check it.
	 */
	String HELPER_IMPL_CLASS_NAME = "com.obvelor.lisa.reporting.internal.helpers.UtilsHelperImpl"; //$NON-NLS-1$

	/**
	 * Try to detect charset.
	 * 
	 * @param comboBox
	 * @param charsetStr
	 * @return detected charset
	 */
	Charset tryDetect(CharsetComboBox comboBox, String charsetStr);

	/**
	 * Should wheather ignore assert in case its sleeping.
	 * 
	 * @param assertion
	 * @return whether the assertion is ignored
	 */
	boolean ignoreSleepingAssertByScript(Assertion assertion);

	/**
	 * Check that proxy filter does not have fields with findbugs reason like
	 * MI_NOT_THREAD_SAFE.
	 * 
	 * @param ti
	 * @param msg
	 */
	void isFilterInterfaceThreadSafe(FilterInterface ti, StringBuilder msg);

	int convertStateInt(Object stateIntFromMap, int i);

}
