package com.obvelor.util.advice;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.lisa.app.helpers.ModuleUtils;
import com.obvelor.lisaint.JvmInfo;
import com.obvelor.util.StrUtil;
import com.obvelor.util.env.EnvProperties;
import com.obvelor.util.module.ModuleITKOUtils;
import com.obvelor.util.module.internal.helpers.ITKOUtilsHelper;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * Base for one kind of advice. Each instance logs and fixes at most once, because raise() sets
 * raised after the first report that gets through.
 */
public abstract class Advice implements Serializable {
	private static final ITKOUtilsHelper ITKO_UTILS_HELPER = ModuleUtils.getModuleHelper(ITKOUtilsHelper.class);

   @NonNls private static final Logger adviceLogger = Logger.getLogger("ADVICE"); 
   @NonNls private static final Logger logger = Logger.getLogger(Advice.class.getName()); 
  
   public static final int ONE_MINUTE = 60 * 1000;
   /**
    * Read once at class load. Only refreshConfiguration() re-reads it, and instances keep the
    * flags they computed in their constructor.
    */
   @NonNls public static boolean IS_ON = StrUtil.safeBooleanValue(EnvProperties.getProperty("lisa.advisor.on"), false);
   @NonNls public static boolean AUTOFIX = StrUtil.safeBooleanValue(EnvProperties.getProperty("lisa.advisor.autofix"), false);

   private final String descriptor;
   private boolean thisAdvisorIsEnabled = true;
   private boolean thisAdvisorAutoFixEnabled = true;
   private boolean canAutoFix = true;
   private boolean isUserVisible = true;
   private boolean raised = false;

	private static JvmInfo jvmInfo = new JvmInfo();
	/**
	 * Static, so once any instance sees an uptime of a minute or more, no instance checks uptime
	 * again.
	 */
	private static boolean checkUpTime = true; // for efficiency we only want to check uptime until threshold is reached then we switch this to false

	
	public Advice(final String descriptor)
   {
	   this.descriptor = descriptor;
	   // "lisa.advisor.<descriptor>" defaults to true but only counts when the global switch is
	   // on.
	   thisAdvisorIsEnabled = (IS_ON && StrUtil.safeBooleanValue(EnvProperties.getProperty("lisa.advisor." + descriptor), true));
      // Auto-fix needs all three switches: the global switch, the global autofix switch, and
      // "lisa.advisor.<descriptor>.autofix" (default true).
      thisAdvisorAutoFixEnabled = (IS_ON && AUTOFIX && StrUtil.safeBooleanValue(EnvProperties.getProperty("lisa.advisor." + descriptor+ ".autofix"), true));
	}

   protected void raise(final String msg)
   {
      // raised is not set while advice is disabled, so a report suppressed during the first minute
      // can still fire later.
      if (adviseEnabled() && !raised)
      {
         log(ModuleITKOUtils.resources.get("autogen.util.advice.Advice.str.1", new String[]{ msg }));
         fix();
         raised = true;
      }
   }

   private void log(String msg)
   {
      //	TODO add filtering, this can flood the log (have a flag and only log once, or limit number of logs to some maximum (say 10))
      msg = ITKO_UTILS_HELPER.getAppName() + " : " + descriptor + " : " + msg;
      adviceLogger.info(msg);
   }

   protected boolean adviseEnabled()
   {
      // check to see if the jvm uptime is over some minimum requirement
      // only check for this once and then we know it is ok from that point on.
      // This is more efficient
      if (checkUpTime) {
         final long upTimeMs = jvmInfo.getUptimeMs();
         // Everything is suppressed for the first 60,000 ms of JVM uptime, and the uptime check
         // repeats on every call until then.
         if (upTimeMs < ONE_MINUTE) {
            return false;
         }
         checkUpTime = false;
      }

      return IS_ON && thisAdvisorIsEnabled;
   }

   /*
    Called by fix() when this advice cannot auto-fix. Subclasses may override it.
    */
   protected void noAutoFixAvailable()
   {
      // does nothing
   }

   /**
    * Logs the recommendation if there is one. A class that cannot auto-fix gets
    * noAutoFixAvailable(). Otherwise it auto-fixes, or it logs that auto-fix is off for this
    * descriptor.
    */
   public void fix() 
   {
      if (!adviseEnabled())
      {
         return;
      }

      final String msg = getRecommendation();
      if (!StrUtil.isEmpty(msg))
      {
         log(ModuleITKOUtils.resources.get("autogen.util.advice.Advice.str.2", new String[]{ msg }));
      }

      // This takes precedence over the auto-fix properties.
      if (!canAutoFix)
      {
         noAutoFixAvailable();
         return;
      }

      if (thisAdvisorAutoFixEnabled)
      {
         autoFix();
      }
      else
      {
         log(ModuleITKOUtils.resources.get("autogen.util.advice.Advice.str.0", new String[]{ descriptor }));
      }
   }

   public void setCanAutoFix(boolean canAutoFix) 
   {
      this.canAutoFix = canAutoFix;
   }

   public boolean isUserVisible()
   {
      return isUserVisible;
   }

   public void setUserVisible(boolean isUserVisible)
   {
      this.isUserVisible = isUserVisible;
   }

   abstract public String getRecommendation();

   public void autoFix() 
   {
      // Derived classes implement the actual fix; the default only warns.
      logger.warn(ModuleITKOUtils.resources.get("autogen.util.advice.Advice.str.3", new String[]{ this.getClass().getName() }));
   }
   
   /** refresh all config properties */
   public static void refreshConfiguration()
   {
      IS_ON = StrUtil.safeBooleanValue(EnvProperties.getProperty("lisa.advisor.on"), false);
      AUTOFIX = StrUtil.safeBooleanValue(EnvProperties.getProperty("lisa.advisor.autofix"), false);
   }
}
