package com.obvelor.lisaint;

import com.obvelor.lisaint.utils.DoNotUseThisXMLUtils;

import java.io.PrintWriter;
import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * A class for reading JVM info.
 *
 * On JVMs older than 1.5, only the wall clock time in milliseconds is recorded;
 * thread CPU time and the process id are not available there.
 *
 */
public class JvmInfo implements IReport, Serializable {

  public static final String JVM_INFO = "jvmInfo";
  /**
   * Set once per class load in the static block below; it decides whether start and recalc use
   * nanoTime and thread CPU time.
   */
  private static boolean isJVMVersion15Plus;
  private static String hostnameOfThisVM;

  private static final String HOSTNAME = "hostname";
  private static final String PID = "processId";
  private static final String WALLCLOCK_MILLIS = "wallclockMillis";
  private static final String THREAD_CPU_UTILIZATION_PERCENT = "threadCpuUtilizationPercent";
  private static final String THREAD_CPU_TIME_MILLIS = "threadCpuTimeMillis";
  private static final String THREAD_NAME = "threadName";
  private static Logger LOGGER = Logger.getLogger("com.obvelor.lisaint.JvmInfo");

  private boolean dtoMode;

  private String hostname = "";
  /**
   * A value of -1 means not measured. The CPU fields keep -1 on JVMs older than 1.5.
   */
  private long wallclockMillis = -1;
  private long threadCpuTimeMillis = -1; // unreadable in some JVMs
  private int threadCpuUtilizationPercent = -1; // unreadable in some JVMs
  private String threadName = "";
  /**
   * This JVM's process id, worked out once in the static block below; new instances start with it.
   */
  private static String localProcessId = "unknown";
  private String processId = localProcessId;

  private transient long threadCpuTimeAtStartNanos;
  private transient long wallClockAtStartNanos;
  private transient long threadCpuTimeAtFinishNanos;
  private transient long wallClockAtFinishNanos;
  private transient long wallClockAtStartMs;

  private transient boolean finished = false;
  private transient boolean hasBeenReconstituted = false;

  private static final long serialVersionUID = 5347854898820463551L;


  static {
    // Examples: "1.4.2" gives major 1 and minor 4, so false; "1.8.0_191" gives 1 and 8, so true;
    // "11.0.2" gives major 11, so true.
    StringTokenizer st = new StringTokenizer(System.getProperty("java.version"), ".");
    int major = st.hasMoreTokens() ? leadingInt(st.nextToken()) : 0;
    int minor = st.hasMoreTokens() ? leadingInt(st.nextToken()) : 0;
    isJVMVersion15Plus = major > 1 || (major == 1 && minor > 4);

    try {
      hostnameOfThisVM = InetAddress.getLocalHost().getHostName();
    } catch (UnknownHostException e) {
      hostnameOfThisVM = "unknown";
    }
    // the runtime name usually starts with the PID, followed by '@'
    if (isJVMVersion15Plus) {
      String name = ManagementFactory.getRuntimeMXBean().getName();
      // For example, "12345@host" yields "12345". A non-numeric first part leaves localProcessId as
      // "unknown".
      String split[] = name.split("@");
      if (split.length > 0) {
        try {
          Integer.parseInt(split[0]);
          localProcessId = split[0]; // if this is an int, then we parsed the pid out of the string
        }
        catch (NumberFormatException e) {
        }
      }
    }
  }

  private static int leadingInt(String s) {
    int i = 0;
    while (i < s.length() && s.charAt(i) >= '0' && s.charAt(i) <= '9') {
      i++;
    }
    return i == 0 ? 0 : Integer.parseInt(s.substring(0, i));
  }

  /**
   * Default constructor
   */
  public JvmInfo() {
  }

  /**
   * Creates new JVMInfo. The behavior of this will be quite different, depending on whether
   * <code>dtoMode</code> is true.  When false, then it will go through and record
   * information for the current thread.  When true, it will skip all of that, and just be a
   * passive DTO for reading/writing whatever is injected.
   *
   * @param dtoMode whether to be a DTO only
   */
  public JvmInfo(boolean dtoMode) {
    this.dtoMode = dtoMode;
  }

  /** begin timing */
  public void start() {
    // Refused on DTOs and on finished or reconstituted instances. A second start before finished
    // just restarts the timing.
    if (dtoMode || finished || hasBeenReconstituted) {
      throw new IllegalStateException("Cannot call start on " + this);
    }
    // setThreadName and setHostname intern their argument, so passing null to either throws a
    // NullPointerException.
    setThreadName(Thread.currentThread().getName());
    setHostname(hostnameOfThisVM);
    if (isJVMVersion15Plus) {
      wallClockAtStartNanos = System.nanoTime();
      threadCpuTimeAtStartNanos = ManagementFactory.getThreadMXBean().getCurrentThreadCpuTime();
    } else {
      // JVM 1.4 only has ms resolution 
      wallClockAtStartMs = System.currentTimeMillis();
    }
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("start: " + this);
    }
  }

  /**
   * finish timing. Required in order to complete the data.
   */
  public void finished() {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("finished: " + this);
    }
    if (dtoMode) {
      return;
    }
    // only the first call records the timings; later calls have no effect
    if (!finished) {
      if (hasBeenReconstituted) {
        throw new IllegalStateException("Can't finish a reconstituted " + this);
      }
      recalc();
      finished = true;
    }
  }

  /**
   * Indicates whether this was finished.
   *
   * @return true if it has finished
   */
  public boolean isFinished() {
    return finished;
  }

  /**
   * computes the elapsed wall clock and thread CPU times since start
   */
  protected void recalc() {
    if (dtoMode) {
      return;
    }
    if (isJVMVersion15Plus) {
      threadCpuTimeAtFinishNanos = ManagementFactory.getThreadMXBean().getCurrentThreadCpuTime();
      wallClockAtFinishNanos = System.nanoTime();
      // Nanoseconds are converted to milliseconds by truncation: 2,500,000 ns becomes 2 ms.
      wallclockMillis = (wallClockAtFinishNanos - wallClockAtStartNanos) / 1000 / 1000;
      threadCpuTimeMillis = (threadCpuTimeAtFinishNanos - threadCpuTimeAtStartNanos) / 1000 / 1000;
      // Example: 30 ms of CPU over 60 ms of wall time gives 50. Because wallclockMillis can still
      // be 0 here, 0/0 gives NaN and casts to 0, while a positive value over 0 gives Infinity and
      // is capped to 100.
      threadCpuUtilizationPercent = (int) ((threadCpuTimeMillis * 1.0 / (wallclockMillis * 1.0)) * 100);
      if (threadCpuUtilizationPercent > 100) {
        threadCpuUtilizationPercent = 100;
      }
    }
    else {
      threadCpuTimeMillis = -1;
      threadCpuUtilizationPercent = -1;
      wallclockMillis = System.currentTimeMillis() - wallClockAtStartMs;
    }
    // Applied after the percentage is computed, so only the stored wall time changes, e.g. a 0 ms
    // run is reported as 1 ms.
    if (wallclockMillis == 0) { // never allow this to be zero
      wallclockMillis = 1;
    }
  }

  public void writeXML(PrintWriter pw) {
    // LinkedHashMap keeps the attributes in this fixed insertion order.
    Map attrs = new LinkedHashMap();
    attrs.put(HOSTNAME, hostname);
    attrs.put(PID, processId);
    attrs.put(THREAD_NAME, threadName);
    attrs.put(WALLCLOCK_MILLIS, String.valueOf(wallclockMillis));
    attrs.put(THREAD_CPU_UTILIZATION_PERCENT, String.valueOf(threadCpuUtilizationPercent));
    attrs.put(THREAD_CPU_TIME_MILLIS, String.valueOf(threadCpuTimeMillis));
    DoNotUseThisXMLUtils.streamOpenAndCloseTag(pw, JVM_INFO, attrs);
  }

  public void readXML(Element e) {
    hostname = e.getAttribute(HOSTNAME);
    processId = e.getAttribute(PID);
    threadName = e.getAttribute(THREAD_NAME);
    // An absent or non-numeric attribute makes parsing throw a NumberFormatException.
    wallclockMillis = Long.parseLong(e.getAttribute(WALLCLOCK_MILLIS));
    threadCpuUtilizationPercent = Integer.parseInt(e.getAttribute(THREAD_CPU_UTILIZATION_PERCENT));
    threadCpuTimeMillis = Long.parseLong(e.getAttribute(THREAD_CPU_TIME_MILLIS));
    finished = true; // returning data from the wire means that you have finished
    hasBeenReconstituted = true;
    // Marking the instance as finished, reconstituted and a DTO makes start throw and turns
    // finished and recalc into no-ops.
    dtoMode = true;
  }


  public String getHostname() {
    return hostname;
  }

  public void setHostname(String hostname) {
    this.hostname = hostname.intern();
  }

  public long getWallclockMillis() {
    return wallclockMillis;
  }

  public void setWallclockMillis(long wallclockMillis) {
    this.wallclockMillis = wallclockMillis;
  }

  public long getThreadCpuTimeMillis() {
    return threadCpuTimeMillis;
  }

  public void setThreadCpuTimeMillis(long threadCpuTimeMillis) {
    this.threadCpuTimeMillis = threadCpuTimeMillis;
  }

  public int getThreadCpuUtilizationPercent() {
    return threadCpuUtilizationPercent;
  }

  public String getThreadName() {
    return threadName;
  }

  public void setThreadName(String threadName) {
    this.threadName = threadName.intern();
  }

  public String getProcessId() {
    return processId;
  }

  public void setThreadCpuUtilizationPercent(int threadCpuUtilizationPercent) {
    this.threadCpuUtilizationPercent = threadCpuUtilizationPercent;
  }

  /**
   * Special only for running inside VS
   *
   * @param processId the pid to set
   */
  public static void setProcessId(String processId) {
    JvmInfo.localProcessId = processId;
  }

  public String toString() {
    return "JvmInfo" + System.identityHashCode(this) + "{" +
        ", hostname='" + hostname + '\'' +
        ", wallclockMillis=" + wallclockMillis +
        ", threadCpuTimeMillis=" + threadCpuTimeMillis +
        ", threadCpuUtilizationPercent=" + threadCpuUtilizationPercent +
        ", threadName='" + threadName + '\'' +
        ", processId='" + processId + '\'' +
        ", threadCpuTimeAtStartNanos=" + threadCpuTimeAtStartNanos +
        ", wallClockAtStartNanos=" + wallClockAtStartNanos +
        ", threadCpuTimeAtFinishNanos=" + threadCpuTimeAtFinishNanos +
        ", wallClockAtFinishNanos=" + wallClockAtFinishNanos +
        ", wallClockAtStartMs=" + wallClockAtStartMs +
        ", finished=" + finished +
        ", hasBeenReconstituted=" + hasBeenReconstituted +
        '}';
  }

  /**
   * returns the uptime of this jvm
   *
   * @return the uptime of this jvm in milliseconds
   */
  public long getUptimeMs() {
    // Reports the uptime of the JVM running this call, even on an instance read back from XML.
    return ManagementFactory.getRuntimeMXBean().getUptime();
  }
}
