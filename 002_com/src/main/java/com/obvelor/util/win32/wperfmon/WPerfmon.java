package com.obvelor.util.win32.wperfmon;

import com.obvelor.util.SingleThreadedExec;
import com.obvelor.util.Utilities;
import com.obvelor.util.XMLUtils;

import java.util.Map;
import java.util.Random;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;

/**
 * interface to Windows Performance Monitor
 *
 */
public class WPerfmon {

    private static Log log = LogFactory.getLog("com.obvelor.util.win32.wperfmon.WPerfmon");

    private static final boolean STUB_MODE = false;

    private static final String SAMPLE_XML = "com.obvelor.util.win32.wperfmon.PerfCounters.xml";

    /**
     * Evaluated once at class load. The methods that check it return null, "" or nothing on hosts
     * other than Windows.
     */
    private static final boolean isOn = Utilities.isWindows();

    /**
     * Every collector call runs as a Runnable on this one executor. Results are read from the
     * Runnable right after call returns, so call must not return before run has finished.
     */
    private static SingleThreadedExec ste = new SingleThreadedExec("wperfmon");

    /**
     * is WPerfmon service available
     */
    public static boolean isAvailable() {
        return isOn;
    }

    /**
     * get the category of performance counters from the given machine
     *
     * @param machineName machine to get the categories for
     * @return a map of category names to descriptions on that machine
     */
    public Map getCategories(
            String machineName,
            String userName,
            String password,
            String domain) throws Exception {
        // Returns null, not an empty map, when not on Windows.
        if (!isOn)
            return null;
        WPerfmonCollector wn = new WPerfmonCollector();
        // With no user name the collector is only pointed at the machine. Otherwise it connects
        // with the given credentials.
        if (userName != null) {
            wn.Connect(userName, password, domain, machineName);
        } else {
            wn.setMachineName(machineName);
        }
        try {
            GetCats gc = new GetCats(wn);
            ste.call(gc);
            // Collector exceptions are caught on the executor thread and stored in the Runnable.
            // Rethrowing here hands them to the caller's thread.
            if (gc.getException() != null) {
                throw gc.getException();
            }
            String xml = gc.getCategories();
            Document doc = XMLUtils.openXMLDocFromStrBuffer(xml);
            return CounterTreeModel.getPerformanceCategories(doc);
        } finally {
            wn.Disconnect();
        }
    }

    /**
     * Get the JTree model given the counter info
     *
     * @return the CounterTreeModel that can be used with JTree objects
     * @throws Exception if it cannot read from the machine
     */
    public CounterTreeModel getCountersAsModel(String machineName,
                                               String performanceCategory) throws Exception {

        // Delegates with null user name, password and domain, which are passed on to Connect
        // unchanged.
        return getCountersAsModel(machineName, null, null, null, performanceCategory);
    }

    /**
     * Get the JTree model given the counter info (for access to the machine)
     *
     * @return the CounterTreeModel that can be used with JTree objects
     * @throws Exception if it cannot read from the machine
     */
    public CounterTreeModel getCountersAsModel(String machineName,
                                               String userName,
                                               String password,
                                               String domain,
                                               String performanceCategory) throws Exception {

        WPerfmonCollector wn = new WPerfmonCollector();
        
        wn.Connect(userName, password, domain, machineName);
        
        try {
            Document counters = getCounters(wn, performanceCategory);
            CounterTreeModel treeModel = new CounterTreeModel();
            treeModel.setCounterDocument(counters);
            return treeModel;
        } finally {
            wn.Disconnect();
        }
    }

    /**
     * get the counter xml from the performanceCategory on the machine
     *
     * @param wn          the collector
     * @param performanceCategory get all the counters from this performance
     *                                   category
     * @return the xml as a string
     * @throws Exception if cannot read from the machine
     */
    public String getCountersAsString(
            WPerfmonCollector wn,
            String performanceCategory) throws Exception {
        // Returns an empty string when not on Windows. getCounters returns null before ever
        // reaching this.
        if (!isOn)
            return "";
        GetCounters gc = new GetCounters(wn, performanceCategory);
        ste.call(gc);
        if (gc.getException() != null) {
            throw gc.getException();
        }
        return gc.getCounters();
    }

    /**
     * get the performance counters
     *
     * @param wn          the collector
     * @param performanceCategory the performance category to enumerate
     * @return the document of counters
     * @throws Exception if cannot get the data
     */
    public Document getCounters(
            WPerfmonCollector wn,
            String performanceCategory) throws Exception {
        if (!isOn)
            return null;
        String s = getCountersAsString(wn, performanceCategory);
        return XMLUtils.openXMLDocFromStrBuffer(s);
    }

    /**
     * does this categroy, instance, counter exist in the performance monitor
     * tree
     *
     * @param performanceCategory perf category
     * @param instanceName           instance name
     * @param counterName           the counter
     * @param wn       collector object
     * @return true if it exists false if it cannot read it
     */
    public boolean validateCounter(
            String performanceCategory,
            String instanceName,
            String counterName,
            WPerfmonCollector wn) {
        // Any Throwable, including one raised by the executor, yields false. A collector exception
        // inside the Runnable also leaves valid false.
        try {
            GetCounter gc =
                    new GetCounter(performanceCategory, instanceName, counterName, wn, true);
            ste.call(gc);
            return gc.isValid();
        } catch (Throwable ie) {
            log.info("Error collecting: " + ie.getMessage(), ie);
            return false;
        }

    }

    private static Random r = new Random(System.currentTimeMillis());

    /**
     * get the performance counter floating point value
     *
     * @param performanceCategory perf category
     * @param instanceName           instance name
     * @param counterName           the counter
     * @param wn       collector object
     * @return value (float) of that counter
     */
    public double getCounter(
            String performanceCategory,
            String instanceName,
            String counterName,
            WPerfmonCollector wn) {
        // A failed read is logged and returns 0.0, the same value a counter reading zero returns.
        try {
            if (log.isDebugEnabled()) {
                log.debug("getting " + performanceCategory + "/" + instanceName + "/"
                        + counterName + "/" + wn.getMachineName());
            }
            GetCounter gc =
                    new GetCounter(performanceCategory, instanceName, counterName, wn, false);
            ste.call(gc);
            if (gc.getException() != null) {
                throw gc.getException();
            }
            return gc.getValue();
        } catch (Throwable e) {
            log.info("Error collecting: " + e.getMessage(), e);
            return 0.0f;
        }
    }

    /**
     * Destroy nothing
     */
    public void destroy() {
        if (!isOn)
            return;
    }

    private class GetCats implements Runnable {

        private Exception exception = null;

        public Exception getException() {
            return exception;
        }

        private WPerfmonCollector _conn;

        private String categories;

        public GetCats(WPerfmonCollector wn) {
            _conn = wn;
        }

        /**
         * @see Runnable#run()
         */
        public void run() {
            log.debug("Getting categories in thread " + Thread.currentThread().getName());
            Object result = null;
            try {
                result = _conn.invokeCollectorMethod("GetCategories", _conn.getMachineName());
            } catch (Exception e) {
                exception = e;
            }
            // A null result or a failed call leaves categories null.
            categories = (result == null) ? null : result.toString();

        }

        public String getCategories() {
            return categories;
        }
    }

    private class GetCounters implements Runnable {

        private Exception exception = null;

        public Exception getException() {
            return exception;
        }

        private WPerfmonCollector _conn;

        private String performanceCategory;

        private String counters;

        public GetCounters(WPerfmonCollector wn, String performanceCategory) {
            _conn = wn;
            this.performanceCategory = performanceCategory;
        }

        /**
         * @see Runnable#run()
         */
        public void run() {
            log.debug("Getting categories in thread " + Thread.currentThread().getName());
            try {
                Object result =
                        _conn.invokeCollectorMethod("GetCounters", performanceCategory,
                                _conn.getMachineName());
                counters = result.toString();
            } catch (Exception e) {
                exception = e;
                log.error("Error getting counters for category: " + performanceCategory + ": "
                        + e.getMessage(), e);
            }
        }

        public String getCounters() {
            return counters;
        }
    }

    private class GetCounter implements Runnable {
        private Exception exception = null;

        public Exception getException() {
            return exception;
        }

        private WPerfmonCollector _conn;

        private String performanceCategory;

        private String instanceName;

        private String counterName;

        private boolean validateOnly;

        private boolean valid;

        private float value;

        public GetCounter(String performanceCategory, String instanceName, String counterName,
                          WPerfmonCollector wn, boolean validateOnly) {
            _conn = wn;
            this.performanceCategory = performanceCategory;
            this.instanceName = instanceName;
            this.counterName = counterName;
            this.validateOnly = validateOnly;
        }

        /**
         * @see Runnable#run()
         */
        public void run() {
            log.debug("Getting categories in thread " + Thread.currentThread().getName());
            try {
                if (validateOnly) {
                    Object result =
                            _conn.invokeCollectorMethod("ValidateCounter", performanceCategory,
                                    instanceName, counterName, _conn.getMachineName());

                    // Valid when the collector returns "true" in any letter case, or "1". Any
                    // other text counts as invalid.
                    valid =
                            result.toString().toLowerCase().equals("true")
                                    || result.toString().equals("1");
                } else {
                    Object result =
                            _conn.invokeCollectorMethod("GetCounterValue", performanceCategory,
                                    instanceName, counterName, _conn.getMachineName());

                    // Text that does not parse as a float leaves value unchanged, which is 0 for a
                    // fresh Runnable, and the read is still marked valid.
                    try {
                        value = Float.parseFloat(result.toString());
                    } catch (NumberFormatException nfe) {

                    }
                    valid = true;
                }

            } catch (Exception e) {
                exception = e;
            }
        }
        public float getValue() {
            return value;
        }

        public boolean isValid() {
            return valid;
        }
    }

}
