package com.obvelor.util.log4j;

import com.obvelor.lisa.app.helpers.ModuleUtils;
import com.obvelor.util.advice.TimeAdvice;
import com.obvelor.util.module.ModuleITKOUtils;
import com.obvelor.util.module.internal.helpers.ITKOUtilsHelper;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 * Advice that, when applied, makes every logger one step less verbose, except the loggers named in
 * protectedLoggers.
 */
public class LoggerAdvice extends TimeAdvice {
    private static final ITKOUtilsHelper ITKO_UTILS_HELPER = ModuleUtils.getModuleHelper(ITKOUtilsHelper.class);

    /**
     * Logger names that autoFix never changes. The VSE name is read from the helper when the class
     * loads.
     */
    private static Set<String> protectedLoggers = new HashSet<String>();
    /**
     * Maps each effective level to the next less verbose one. WARN and above have no entry, so
     * autoFix leaves them as they are.
     */
    private static Map<Level, Level> newLevel = new HashMap<Level, Level>();

    static {
        protectedLoggers.add(ITKO_UTILS_HELPER.getVSELoggerName());
        protectedLoggers.add("threadDumpLogger");
        protectedLoggers.add("ADVICE");
        protectedLoggers.add("lvse");

        newLevel.put(Level.TRACE, Level.DEBUG);
        newLevel.put(Level.DEBUG, Level.INFO);
        newLevel.put(Level.INFO, Level.WARN);
    }

    /**
     * Callers get a read-only view, so the set can only be filled by the static block.
     */
    public static Set<String> getProtectedLoggers() {
        return Collections.unmodifiableSet(protectedLoggers);
    }

    public LoggerAdvice() {
	super("Logger");
    }

    @Override
    public void oneMinuteObservation(float level) {
	String msg = String.format(ModuleITKOUtils.resources.get("autogen.util.log4j.LoggerAdvice.str.1"), level);
	raise(msg);
    }

    @Override
    public String getRecommendation() {
	return ModuleITKOUtils.resources.get("autogen.util.log4j.LoggerAdvice.str.0");
    }
    
    @Override
    public void autoFix() {
        Enumeration allLoggers = LogManager.getCurrentLoggers();
        boolean didSetIndividualLevel = false;
        while (allLoggers.hasMoreElements()) {
            Logger logger = (Logger) allLoggers.nextElement();
            if (protectedLoggers.contains(logger.getName())) {
                continue;
            }
            // This uses the effective level, so a logger that inherits TRACE gets its own explicit
            // DEBUG level.
            Level level = logger.getEffectiveLevel();
            if (newLevel.containsKey(level)) {
                Level l = newLevel.get(level);
                logger.setLevel(l);
                didSetIndividualLevel = true;
            }
        }

        // If we didn't change any individual loggers, we'll just jump
        // the root to INFO.
        if (!didSetIndividualLevel) {
            Level l = LogManager.getRootLogger().getEffectiveLevel();
            if (l.toInt() > Priority.INFO_INT) {
                LogManager.getRootLogger().setLevel(Level.INFO);
            }
        }
    }
}
