/*
 * Reports slow or low-CPU assertion runs for one test step through Advice.raise. raise logs the
 * message and the recommendation only once JVM uptime reaches a minute, and per instance only on
 * the first raise made while enabled. The caller feeds each assertion either its elapsed
 * milliseconds or a JvmInfo sample. Both paths skip assertions whose class is in the static ignore
 * set or that the helper flags, and with auto-fix switched off, fix() ends at noAutoFixAvailable.
 */
package com.obvelor.util.advice;

import com.obvelor.lisa.app.helpers.ModuleUtils;
import com.obvelor.lisa.app.helpers.WSXMLHelper;
import com.obvelor.lisaint.JvmInfo;
import com.obvelor.util.StrUtil;
import com.obvelor.util.helpers.UtilsHelper;
import com.obvelor.util.module.ModuleITKOUtils;
import com.obvelor.util.test.Assertion;
import com.obvelor.util.test.TestNode;

import java.util.HashSet;
import java.util.Set;

public class AssertionRuntimeAdvice extends Advice
{
   private static final UtilsHelper UTILS_HELPER = ModuleUtils.getModuleHelper(UtilsHelper.class);
   private final static String LISA_ADVISOR_ASSERTION_CPU_PERCENT = "lisa.advisor.AssertionRuntime.cpu.percent"; 
   private final static String RUNTIME_PROPNAME = "lisa.advisor.AssertionRuntime.runtime.ms"; 

   /**
    * Read once at class load from JVM system properties rather than EnvProperties, falling back to
    * 500 ms and 50 percent; later property changes are not seen.
    */
   private static final long ASSERTION_RUNTIME_MAX_MS = StrUtil.safeLongValue(System.getProperty(RUNTIME_PROPNAME), 500L);
   private static final long ASSERTION_GROUP_CPU_PERCENT = StrUtil.safeLongValue(System.getProperty(LISA_ADVISOR_ASSERTION_CPU_PERCENT), 50L);
   
   /**
    * Shared by all instances and filled once in the static block. Membership is by exact class, so
    * subclasses of a listed class are not ignored.
    */
   private static final Set<Class> ignoredClasses = new HashSet<Class>();
   static {
      // Ignore the XML validator assertion.
      WSXMLHelper wsxmlHelper = ModuleUtils.getModuleHelper(WSXMLHelper.class);
      ignoredClasses.add(wsxmlHelper.getAssertXMLValidatorClass());
   }
   
   private TestNode step;

   public AssertionRuntimeAdvice(TestNode step)
   {
      super(ModuleITKOUtils.resources.get("autogen.util.advice.AssertionRuntimeAdvice.str.0", new String[]{}));
      this.step = step;
      setCanAutoFix(false);
   }
   
   public void observe(final Assertion assertion, final long ms)
   {
      // Example with the default 500: ms = 750 builds and raises a message, while ms = 500 does
      // not, because the test is strictly greater.
      if (ms > ASSERTION_RUNTIME_MAX_MS && (!ignore(assertion)))
      {
         final StringBuilder sb = new StringBuilder();
         sb.append(ModuleITKOUtils.resources.get("autogen.util.advice.AssertionRuntimeAdvice.str.1", new Object[]{ assertion.getName(), step.getName(), step.getTestCaseName(), Long.valueOf(ms), Long.valueOf(ASSERTION_RUNTIME_MAX_MS), assertion.getClass().getName() })); 

         //TODO more specific info (derive from test model)
         sb.append(ModuleITKOUtils.resources.get("autogen.util.advice.AssertionRuntimeAdvice.str.2", new String[]{})); 
         sb.append(ModuleITKOUtils.resources.get("autogen.util.advice.AssertionRuntimeAdvice.str.3", new String[]{})); 
         raise(sb.toString());
      }
   }

   private boolean ignore(final Assertion a)
   {
      return ignoredClasses.contains(a.getClass()) || UTILS_HELPER.ignoreSleepingAssertByScript(a);
   }

   public String getRecommendation()
   {
      return ModuleITKOUtils.resources.get("autogen.util.advice.AssertionRuntimeAdvice.str.4", new String[]{}); 
   }

   public void observe(Assertion assertion, JvmInfo jin) 
   {
      if (jin == null)
      {
         // without jvm info there is nothing for this advice to do
         return;
      }
      final int percent = jin.getThreadCpuUtilizationPercent();
      // Example with the default 50: a reading of 20 raises, while readings of 50, 0 or 101 do
      // not.
      if (percent < ASSERTION_GROUP_CPU_PERCENT && percent > 0 && percent <= 100)
      {
         // only valid percentages below the threshold are reported
         if (!ignore(assertion))
         {
            raise(ModuleITKOUtils.resources.get("autogen.util.advice.AssertionRuntimeAdvice.str.5", new Object[]{ assertion.getName(), step.getName(), step.getTestCaseName(), Integer.valueOf(percent), assertion.getClass().getName() })); 
         }
      }
   }
}
