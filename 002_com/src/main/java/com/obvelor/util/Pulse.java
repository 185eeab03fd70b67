package com.obvelor.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * LibLisa: Lisa Java Common Utility Classes.
 * <p>
 * The <code>Pulse</code> class is used to "pulse" or callback periodically on some object(s) you are interested in.  You pass in an
 * object that has a method of the signature 'public void pulse()' and you specify an interval in seconds that you would like the object
 * 'pulsed'
 * at.   You can call the <code>removeObject()</code> method when you are finished or just destory your pulse item pointer.  The anonymous
 * pulsething object is a daemon thread, so if you leave it or forget about it, that's ok.
 * <p>
 * You can also use one of 
 * <code>addOneTimer( seconds, pulseable )</code>
 * and 
 * <code>addOneTimerSwing( seconds, pulseable )</code>
 * to fire off one callback in the Pulse thread or in the Swing EDT thread. 
 */

public class Pulse implements Runnable, ThreadedEventListener
{
  private static Log cat = LogFactory.getLog("com.obvelor.util.Pulse");
  private static List<PulseItem> pulseItems = Collections.synchronizedList(new ArrayList<PulseItem>());

  static
  {
    Runtime.getRuntime().addShutdownHook( new Thread( new Runnable() {
      public void run()
      {
        clearDonotuse();
      }
    }));
  }

  private static ThreadedEventSink tes;

  /**
   * Simple structure to hold a pulsable callback and it attributes.
   * 
   */
  public static class PulseItem
  {
    private boolean swinger;
    private int interval;
    private WeakReference<PulseCallback> ref;

    public PulseItem(PulseCallback p, int interval)
    {
      this.ref = new WeakReference<PulseCallback>(p);
      this.interval = interval;
    }

    public PulseItem(PulseCallback p, int interval, boolean oneTimer)
    {
      this.ref = new WeakReference<PulseCallback>(p);
      this.interval = interval;
      this.oneTimer = oneTimer;
    }

    private int sequence = 0;
    private boolean oneTimer = false;
    private volatile boolean inProcess = false;

    /**
     * Return the interval in seconds
     */
    public int getInterval()
    {
      return interval;
    }

    /**
     * Set the interval in seconds; values below 1 become 1
     */
    public void setInterval(int interval)
    {
      if (interval < 1) interval = 1;
      this.interval = interval;
    }

    public boolean isSwinger()
    {
      return swinger;
    }

    public void setSwinger(boolean swinger)
    {
      this.swinger = swinger;
    }

    public PulseCallback getCallback()
    {
      return ref.get();
    }

    public String toString()
    {
      return "PulseItem" + System.identityHashCode(this) + ": interval="
        + interval + " seq=" + sequence + " Object=" + getCallback();
    }

    public int hashCode()
    {
      final int prime = 31;
      int result = 1;
      PulseCallback deref = ref.get();
      result = prime * result + ((deref == null) ? 0 : deref.hashCode());
      return result;
    }

    public boolean equals(Object obj)
    {
      if (this == obj)
        return true;
      if (obj == null)
        return false;
      if (getClass() != obj.getClass())
        return false;
      PulseItem other = (PulseItem) obj;
      PulseCallback deref = ref.get();
      if (deref == null) {
        if (other.ref.get() != null) return false;
      } else if (!deref.equals(other.ref.get())) return false;
      return true;
    }
  }

  /**
   * Add an object that implements <code>PulseCallback</code> to the pulse list with an interval of 1 second. The object is placed in a
   * <code>WeakReference</code> and won't keep you alive if you are forgotten. The object will be removed from the pulse list when it is
   * garbage
   * collected.
   */

  public static void addObject(PulseCallback o)
  {
    addObject(o, 1);
  }

  /**
   * Add an object that implements <code>PulseCallback</code> to the pulse list with interval in seconds as :int interval. The object is
   * placed
   * in a <code>WeakReference</code> and won't keep you alive if you are forgotten. The object will be removed from the pulse list when it
   * is
   * garbage collected.
   */

  public static PulseItem addObject(PulseCallback o, int interval)
  {
    if (interval <= 0) interval = 1;
    PulseItem pi = new PulseItem(o, interval);
    return doPut(pi);
  }

  /**
   * Same as <code>addObject</code> but the object pulsed will be called back on the Swing EDT thread.
   */

  public static PulseItem addSwingObject(PulseCallback o, int interval)
  {
    if (interval <= 0) interval = 1;
    PulseItem pi = new PulseItem(o, interval);
    pi.setSwinger(true);
    return doPut(pi);
  }

  private static PulseItem doPut(PulseItem pi)
  {

    synchronized (pulseItems) {
      if (cat.isTraceEnabled()) cat.trace("This is not a real exception it's just to tell you who called me", new Exception());
      if (cat.isDebugEnabled()) cat.debug("Adding pulseItem " + pi);
      if (pulseItems.contains(pi)) {
        cat.debug("PulseItems already contains callback for " + pi
          + ", we will replace it with " + pi);
        if (cat.isTraceEnabled()) cat.trace("This is not a real exception it's just to tell you who called me", new Exception());
        pulseItems.remove(pi);
      }
      pulseItems.add(pi);
    }

    return pi;
  }

  private static ScheduledExecutorService exec = Executors.newScheduledThreadPool(2, new ThreadFactory() {
    public Thread newThread(Runnable r)
    {
      Thread t = Executors.defaultThreadFactory().newThread(r);
      t.setDaemon(true);
      return t;
    }
  });

  private static Set<PulseCallback> oneTimers = Collections.synchronizedSet(new HashSet<PulseCallback>());

  /**
   * Add a one-shot job that will call back in <code>howLong</code> seconds on the <code>callback.pulse()</code>. If you must use this use
   * <code>addOneTimerSwing</code>
   * instead.
   */
  public static void addOneTimer(int howLong, final PulseCallback callback)
  {
    if (howLong <= 0) howLong = 1;
    oneTimers.add(callback);
    if (cat.isDebugEnabled()) cat.debug("Adding one timer " + callback + "  to queue");
    Runnable r = new Runnable() {
      public void run()
      {
        oneTimers.remove(callback);
        if (cat.isDebugEnabled()) cat.debug("Pulsing one timer " + callback);
        callback.pulse();
      }
    };
    exec.schedule(r, howLong, TimeUnit.SECONDS);
  }

  /**
   * Same as <code>addOneTimer</code> but runs the <code>callback.pulse()</code> on the Swing EDT thread.
   */
  public static void addOneTimerSwing(int howLongSecs, final PulseCallback callback)
  {

    if (howLongSecs <= 0) howLongSecs = 1;
    oneTimers.add(callback);
    if (cat.isDebugEnabled()) cat.debug("Adding swinging one timer " + callback + "  to queue");
    Runnable r = new Runnable() {
      public void run()
      {
        SwingUtilities.invokeLater(new Runnable() {
          public void run()
          {
            oneTimers.remove(callback);
            if (cat.isDebugEnabled()) cat.debug("Pulsing swinging one timer " + callback);
            callback.pulse();
          }
        });
      }
    };
    exec.schedule(r, howLongSecs, TimeUnit.SECONDS);
  }

  /**
   * This removes the specific instance of an object from the pulse list.
   */

  public static boolean removePulseCallback(PulseCallback o)
  {
    synchronized (pulseItems) {
      for (Iterator<PulseItem> i = pulseItems.iterator(); i.hasNext();) {
        PulseItem pi = i.next();
        if (pi.getCallback() == o) {
          i.remove();
          cat.debug("removed " + o + " from pulsecallback set");
          return true;
        }
      }

    }
    cat.debug("Could not find " + o + " for removal in pulsecallback set");
    return false;
  }

  public static void removeObject(PulseCallback o)
  {
    removePulseCallback(o);
  }

  /**
   * Don't use this unless you know what the crap this is for.  This clears the list outright.
   */
  public static void clearDonotuse()
  {
    synchronized (pulseItems) {
      pulseItems.clear();
    }
  }

  public void run()
  {
    while (true) {
      try {
        Thread.sleep(1000l);
        synchronized (pulseItems) {
          if (cat.isTraceEnabled()) cat.trace(pulseItems.size() + " PULSE ITEMS " + pulseItems);
          for (Iterator<PulseItem> i = pulseItems.iterator(); i.hasNext();) {
            boolean oneTimeRemove = false;
            PulseItem pi = i.next();
            if (cat.isTraceEnabled()) cat.trace("Processing pulseItem " + pi);
            if (pi == null) continue;
            ++pi.sequence;
            if (pi.getCallback() == null) {
              cat.debug("Weak reference now gone: " + pi);
              i.remove();
              continue;
            }
            if (pi.sequence % pi.interval == 0) {
              tes.raiseEvent(pi);
              oneTimeRemove = true;
            }
            if (pi.oneTimer && oneTimeRemove) i.remove();
          }
        }

      } catch (Throwable e) {
        cat.info("Error while processing Pulse objects", e);
      }
    }
  }

  private static Thread pulseThread = null;

  private static class SwingPulse implements Runnable
  {
    private PulseItem pi;

    public SwingPulse(PulseItem pi)
    {
      this.pi = pi;
    }

    public void run()
    {
      execPulse(pi);
    }
  }

  static {
    tes = new ThreadedEventSink(2, 300);
    Pulse p = new Pulse();
    tes.addListener(p);
    pulseThread = new Thread(p, "Lisa Pulse Thread");
    pulseThread.setDaemon(true);
    pulseThread.start();
  }

  private Pulse()
  {}

  public void eventReceipt(Object data)
  {
    PulseItem pi = (PulseItem) data;
    if (pi.isSwinger()) {
      SwingPulse sw = new SwingPulse(pi);
      SwingUtilities.invokeLater(sw);
    } else execPulse(pi);
  }

  private static void execPulse(PulseItem pi)
  {
    long s = System.currentTimeMillis();
    boolean claimed = false;
    try {
      PulseCallback pc = pi.getCallback();
      if (pc == null) {
        cat.warn("No pulse callback in pulseItem " + pi);
        return;
      }
      synchronized (pulseItems) {
        if (!pulseItems.contains(pi)) {
          cat.debug("We got a pulse callback from the event sink but there is no registered target in our set.  Ignoring " + pi);
          return;
        }

      }
      synchronized (pi) {
        if (pi.inProcess) return; // we're still executing this item, so we'll pass.

        pi.inProcess = true;
        claimed = true;
      }
      pc.pulse();
      long e = System.currentTimeMillis();
      if (cat.isDebugEnabled() && e - s > 500l) cat.debug("This pulse took " + (e - s) + " to execute: " + pi.toString());

    } catch (Throwable tw) {
      cat.error("Error calling object pulse()", tw);
    } finally {
      // only the call that set the flag may clear it
      if (claimed) pi.inProcess = false;
    }
  }
}
