/*
 * Time advice for the VSE logger: each one-minute observation raises a localized message formatted
 * with the observed level, the recommendation text comes from the module's resource bundle, and
 * the automatic fix cuts output by setting that logger's level to WARN.
 */
package com.obvelor.util.log4j;

import com.obvelor.lisa.app.helpers.ModuleUtils;
import com.obvelor.util.advice.TimeAdvice;
import com.obvelor.util.module.ModuleITKOUtils;
import com.obvelor.util.module.internal.helpers.ITKOUtilsHelper;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;

public class VseMatchLoggerAdvice extends TimeAdvice {
    private static final ITKOUtilsHelper ITKO_UTILS_HELPER = ModuleUtils.getModuleHelper(ITKOUtilsHelper.class);
    
    public VseMatchLoggerAdvice() {
	super("VseMatchLogger");
    }

    @Override
    public void oneMinuteObservation(float level) {
	String msg = String.format(ModuleITKOUtils.resources.get("autogen.util.log4j.VseMatchLoggerAdvice.str.0"), level);
	raise(msg);
    }

    @Override
    public String getRecommendation() {
	return ModuleITKOUtils.resources.get("autogen.util.log4j.VseMatchLoggerAdvice.str.1");
    }
    
    @Override
    public void autoFix() {
	// The logger name comes from the module helper, which is looked up once when the class loads.
	LogManager.getLogger(ITKO_UTILS_HELPER.getVSELoggerName()).setLevel(Level.WARN);
    }
}
