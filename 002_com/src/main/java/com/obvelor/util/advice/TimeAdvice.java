package com.obvelor.util.advice;

/**
 * Calls passed to these methods are done in a different thread, so make them quick.
 */
public abstract class TimeAdvice extends Advice {

   public TimeAdvice(String descriptor)
   {
      super(descriptor);
   }

   /**
    * Called on the "Time Advisor" thread, only when the window percentage exceeds the registered
    * threshold.
    */
   public void tenSecondObservation(final float percentTimeSpentDoingStuff)
   {
      // nothing to do here
   }

   public void oneMinuteObservation(final float percentTimeSpentDoingStuff)
   {
      // nothing to do here
   }
}
