/*
 * Reports slow or low-CPU filter runs for one test step through Advice.raise, so each instance
 * logs at most one raised message, and only once JVM uptime reaches a minute. Unlike the assertion
 * advice it has no ignore list, and the slow-run message builder is passed to the helper's
 * thread-safety check before it is raised. With auto-fix switched off, fix() logs the
 * recommendation and stops.
 */
package com.obvelor.util.advice;

import com.obvelor.lisa.app.helpers.ModuleUtils;
import com.obvelor.lisaint.JvmInfo;
import com.obvelor.util.StrUtil;
import com.obvelor.util.helpers.UtilsHelper;
import com.obvelor.util.module.ModuleITKOUtils;
import com.obvelor.util.test.FilterInterface;
import com.obvelor.util.test.TestNode;

public class FilterRuntimeAdvice extends Advice
{
   private static final UtilsHelper UTILS_HELPER = ModuleUtils.getModuleHelper(UtilsHelper.class);
   private final static String LISA_ADVISOR_FILTER_CPU_PERCENT = "lisa.advisor.FilterRuntime.cpu.percent"; 
   private final static String RUNTIME_PROPNAME = "lisa.advisor.FilterRuntime.runtime.ms"; 

   /**
    * Both thresholds come from JVM system properties read once at class load, falling back to 500
    * ms and 50 percent.
    */
   private static final long FILTER_RUNTIME_MAX_MS = StrUtil.safeLongValue(System.getProperty(RUNTIME_PROPNAME), 500L);
   private static final long FILTER_CPU_PERCENT = StrUtil.safeLongValue(System.getProperty(LISA_ADVISOR_FILTER_CPU_PERCENT), 50L);
   
   private TestNode step;

   public FilterRuntimeAdvice(TestNode step)
   {
      super(ModuleITKOUtils.resources.get("autogen.util.advice.FilterRuntimeAdvice.str.0", new String[]{}));
      this.step = step;
      setCanAutoFix(false);
   }
   
   public void observe(final FilterInterface filterInterface, final long ms)
   {
      // The test is strictly greater: with the default, 500 ms is not reported and 501 ms is.
      if (ms > FILTER_RUNTIME_MAX_MS)
      {
         final StringBuilder sb = new StringBuilder();
         sb.append(ModuleITKOUtils.resources.get("autogen.util.advice.FilterRuntimeAdvice.str.1", 
               new Object[]{ filterInterface.toString(), step.getName(), step.getTestCaseName(), Long.valueOf(ms), Long.valueOf(FILTER_RUNTIME_MAX_MS), filterInterface.getClass().getName() }));

         //TODO more specific info (derive from test model)
         sb.append(ModuleITKOUtils.resources.get("autogen.util.advice.FilterRuntimeAdvice.str.2", new String[]{} )); 
         
         // Runs before toString, so the builder it receives is the one that is raised; its return
         // value is not used.
         UTILS_HELPER.isFilterInterfaceThreadSafe(filterInterface, sb);
         raise(sb.toString());
      }
   }

   public String getRecommendation()
   {
      return ModuleITKOUtils.resources.get("autogen.util.advice.AssertionRuntimeAdvice.str.4", new String[]{ }); 
   }

   public void observe(FilterInterface filterInterface, JvmInfo jin) 
   {
      if (jin == null)
      {
         // without jvm info there is nothing for this advice to do
         return;
      }
      final int percent = jin.getThreadCpuUtilizationPercent();
      // Only readings from 1 up to one below the threshold raise. With the default 50, a reading
      // of 30 raises, while 0 or 70 do not.
      if (percent < FILTER_CPU_PERCENT && percent > 0 && percent <= 100)
      {
         // only valid percentages below the threshold are reported
         raise(ModuleITKOUtils.resources.get("autogen.util.advice.FilterRuntimeAdvice.str.4", new Object[]{ filterInterface.toString(), step.getName(), step.getTestCaseName(), Integer.valueOf(percent), filterInterface.getClass().getName() })); 
      }
   }
}
