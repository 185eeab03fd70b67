/*
 * Measures, per TimeAdvice owner, how much wall time is spent between register and end, and
 * reports what share of each 10-second and 60-second window was busy. register hands out one
 * advisor per owner and restarts its start stamp, and end adds the elapsed nanoseconds to two
 * per-advisor counters. A single daemon scheduler thread drains those counters, turns them into
 * percentages and calls the owner's observation method when a percentage exceeds the owner's
 * threshold. The scheduled tasks start only if Advice.IS_ON was true when this class loaded, and
 * register and deregister do nothing while it is false.
 */
package com.obvelor.util.advice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Use this in various control loops etc, where there is some portion of time where real work is done, and some portion
 * of time where we're waiting for messages/disk i/o etc.
 * 
 * A global thread provides a callback when a certain percentage of time is spent doing 'work' (vs. waiting) over a
 * 10s and 1 minute window.
 */
public class TimeAdvisor
{
   public enum Interval
   {
      TEN_SECONDS,
      ONE_MINUTE;
   }

   private static Log logger = LogFactory.getLog(TimeAdvisor.class.getName());
   /**
    * The counter maps below are keyed by the advisor object itself, which does not override
    * equals, so each registered advisor has its own pair of counters.
    */
   private static ConcurrentMap<TimeAdvice, TimeAdvisor> advisors = new ConcurrentHashMap<TimeAdvice, TimeAdvisor>();
   private static ConcurrentMap<TimeAdvisor, AtomicLong> tenSecondAccumulatedTime = new ConcurrentHashMap<TimeAdvisor, AtomicLong>();
   private static ConcurrentMap<TimeAdvisor, AtomicLong> oneMinuteAccumulatedTime = new ConcurrentHashMap<TimeAdvisor, AtomicLong>();
   /**
    * Guards adding, removing and incrementing counters; the interval calculations iterate without
    * it and rely on the concurrent map and atomic getAndSet.
    */
   private static ReentrantLock accumulatorLock = new ReentrantLock();
   private static long lastTenSecCalcDone = System.currentTimeMillis();
   private static long lastOneMinCalcDone = System.currentTimeMillis();
   /**
    * One daemon thread runs both interval tasks one at a time, and it does not keep the JVM from
    * exiting.
    */
   private static ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1, new ThreadFactory()
   {
      public Thread newThread(Runnable r) 
      {
         Thread t = Executors.defaultThreadFactory().newThread(r);
         t.setName("Time Advisor");
         t.setDaemon(true);
         return t;
      }         
   });
   static
   {
      if (Advice.IS_ON)
      {
         scheduler.scheduleAtFixedRate(new Runnable()
         {
            public void run()
            {
               calcTenSecondInterval();
            }
         }, 10, 10, TimeUnit.SECONDS);

         // Both tasks first fire 10 seconds after class load, so the first one-minute window is
         // measured from class load and spans about 10 seconds.
         scheduler.scheduleAtFixedRate(new Runnable()
         {
            public void run()
            {
               calcOneMinuteInterval();
            }
         }, 10, 60, TimeUnit.SECONDS);
      }
   }

   private TimeAdvice owner;
   private int percentTimeThreshold;
   private long started;
   private long ended;

   /**
    * Returns null when advice is off, so callers must check before calling end. A repeat call for
    * the same owner keeps the first threshold and only restarts the timer.
    */
   public static TimeAdvisor register(final TimeAdvice owner, final int percentTimeThreshold)
   {
      if (!Advice.IS_ON)
         return null;
      TimeAdvisor ta = advisors.get(owner);
      if (ta != null)
      {
         ta.started = System.nanoTime();
         return ta;
      }
      ta = new TimeAdvisor();
      ta.owner = owner;
      ta.percentTimeThreshold = percentTimeThreshold;
      ta.started = System.nanoTime();
      // Another thread may have registered the same owner since the get above; its advisor is
      // kept, and this new one is dropped before any counters are made for it.
      final TimeAdvisor existing = advisors.putIfAbsent(owner, ta);
      if (existing != null)
      {
         existing.started = System.nanoTime();
         return existing;
      }
      // Counters are created after the advisor is published, so an end() that runs in between
      // finds no counter and adds nothing.
      accumulatorLock.lock();
      try
      {
         tenSecondAccumulatedTime.put(ta, new AtomicLong(0));
         oneMinuteAccumulatedTime.put(ta, new AtomicLong(0));
      }
      finally
      {
         accumulatorLock.unlock();
      }
      if (logger.isDebugEnabled())
      {
         logger.debug("Registered " + owner);
      }
      return ta;
   }

   public static void deregister(final TimeAdvice advice)
   {
      if (!Advice.IS_ON || advice == null)
         return;
      if (logger.isDebugEnabled())
      {
         logger.debug("De-registering " + advice);
      }
      // Once its counters are gone, later windows never report this owner, and end() on the
      // removed advisor adds nothing.
      final TimeAdvisor ta = advisors.remove(advice);
      if (ta != null)
      {
         accumulatorLock.lock();
         try
         {
            tenSecondAccumulatedTime.remove(ta);
            oneMinuteAccumulatedTime.remove(ta);
         }
         finally
         {
            accumulatorLock.unlock();
         }
         if (logger.isDebugEnabled())
         {
            logger.debug("Removed advice from maps; sizes now " + advisors.size() + " "
                  + tenSecondAccumulatedTime.size() + " " + oneMinuteAccumulatedTime.size());
         }
      }
      else
      {
         logger.debug("nothing to deregister???");
      }
   }

   protected static void calcTenSecondInterval()
   {
      long now = System.currentTimeMillis();
      // Milliseconds since the previous run, held as a float so the percentage below is not cut by
      // integer division.
      float delta = (now - lastTenSecCalcDone);
      lastTenSecCalcDone = now;
      for (Map.Entry<TimeAdvisor, AtomicLong> e : tenSecondAccumulatedTime.entrySet())
      {
         // Draining the counter makes each window count only its own time. Example: 3,000,000,000
         // ns is 3000 ms; over a 10000 ms delta that is 30 percent, which is reported if the
         // threshold is 25.
         float msSpentDoingStuff = e.getValue().getAndSet(0) / 1000000f;
         float percentTimeSpentDoingStuff = ((msSpentDoingStuff / delta)) * 100f;
         final TimeAdvisor ta = e.getKey();
         if (percentTimeSpentDoingStuff > ta.percentTimeThreshold)
         {
            ta.owner.tenSecondObservation(percentTimeSpentDoingStuff);
         }
      }
   }

   protected static void calcOneMinuteInterval()
   {
      long now = System.currentTimeMillis();
      float delta = (now - lastOneMinCalcDone);
      lastOneMinCalcDone = now;
      for (Map.Entry<TimeAdvisor, AtomicLong> e : oneMinuteAccumulatedTime.entrySet())
      {
         final float msSpentDoingStuff = e.getValue().getAndSet(0) / 1000000f;
         float percentTimeSpentDoingStuff = ((msSpentDoingStuff / delta)) * 100f;
         final TimeAdvisor ta = e.getKey();
         if (percentTimeSpentDoingStuff > ta.percentTimeThreshold)
         {
            ta.owner.oneMinuteObservation(percentTimeSpentDoingStuff);
         }
      }
   }

   public void end()
   {
      ended = System.nanoTime();
      // Nanoseconds since the latest register call for this owner. The same value goes into both
      // windows, and a span that crosses a window boundary is counted wholly in the window in
      // which end runs.
      long delta = (ended - started);
      accumulatorLock.lock();
      try
      {
         AtomicLong accumulated = tenSecondAccumulatedTime.get(this);
         if (accumulated != null)
         {
            accumulated.addAndGet(delta);
         }
         accumulated = oneMinuteAccumulatedTime.get(this);
         if (accumulated != null)
         {
            accumulated.addAndGet(delta);
         }
      }
      finally
      {
         accumulatorLock.unlock();
      }
   }
}
