package com.obvelor.lisaint;

import com.obvelor.lisaint.java.JavaIntegrator;
import com.obvelor.lisaint.utils.DoNotUseThisStrUtil;
import com.obvelor.lisaint.utils.DoNotUseThisXMLUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageNotWriteableException;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Static entry points for a per-thread LISA context. Opens and closes must pair up on the same
 * thread. The first open creates the root transaction and each nested open adds a child component.
 * The close that brings the call depth back to zero finishes the root and returns its XML.
 */
public class TestHarness {

    /**
     * Holds the LisaTransactionHolder of the thread. A non-null value is what makes isActive true
     * and lets every other method see an open context.
     */
    private final static ThreadLocal threadLocalForLisa = new ThreadLocal();
    /**
     * Per-thread log appender, created on the first top-level open and cleared when the root
     * closes.
     */
    private final static ThreadLocal threadLocalForLisaAppender = new ThreadLocal();
    /**
     * Independent of the LISA context: open and close neither set nor clear it.
     */
    private final static ThreadLocal msgContextRef = new ThreadLocal();
    //quite useful get/is method for use from elsewhere
    private static boolean lisaIntegrationEnabled = JavaIntegrator.lisaOn;
    public static final String LISAINTTAG = "LISAINT";
    public static final String LISAINTTAG2 = "LISAINT2";
    /**
     * Guards parentLogger and mapOfLoggersToLevels, which every thread shares, during setup and
     * teardown.
     */
    private static final Object loggingLock = new Object();
    private static Logger parentLogger;
    /**
     * Maps each logger whose level was changed to its level before the first change. A null value
     * means the logger inherited its level.
     */
    private static Map mapOfLoggersToLevels = new HashMap();
    /** The number of threads with logging set up; the saved levels come back when the last closes. */
    private static int loggingOpen;
    private static Logger LOGGER = Logger.getLogger("com.obvelor.lisaint.TestHarness");

    public static boolean isEnabled() {
        return lisaIntegrationEnabled;
    }

    public static boolean isActive() {
        return threadLocalForLisa.get() != null;
    }

    //not instantiatable
    private TestHarness(String transactionName, boolean forceGC, boolean failOnLoggedException, String parentLoggerName, Level parentLogLevel) {

        // Checked before any thread state is touched, so a refused open leaves the thread as it
        // was.
        if (!lisaIntegrationEnabled) {
            throw new IllegalStateException("LISA integration is not enabled");
        }

        if (transactionName == null) {
            transactionName = "";
        }
        
        LisaTransactionHolder lth = (LisaTransactionHolder) threadLocalForLisa.get();

        // Nested open: the new child becomes the current component until closeChildComponent hands
        // control back to its parent. The forceGC, failOnLoggedException and logging arguments are
        // ignored here, and the values from the top-level open stay in force.
        if (lth != null) {
            LOGGER.debug("Subtransaction for thread (" + Thread.currentThread().getName() + ")");
            //is subtran
            CompInfo current = getCompInfoForCurrentThread();
            CompInfo child = current.newChildComp(transactionName);
            lth.setCompInfo(child);

        } else {

            //is top level tran

            JavaIntegrator javaIntegrator = new JavaIntegrator();
            javaIntegrator.getCurTrans().setName(transactionName);

            lth = new LisaTransactionHolder();
            lth.setCompInfo(javaIntegrator.getCurTrans());
            lth.setJavaintegrator(javaIntegrator);
            lth.setForceGC(forceGC);
            lth.setFailOnLoggedException(failOnLoggedException);
            lth.loggerName = parentLoggerName;
            lth.logLevel = parentLogLevel;

            //do this for each thread its invoked on
            threadLocalForLisa.set(lth);

            // An appender already on this thread is reused. setupLogging below depends on it being
            // present.
            if (threadLocalForLisaAppender.get() == null) {
                threadLocalForLisaAppender.set(new Log4JLisaAppender(Level.INFO));
            }            
            if (LOGGER.isDebugEnabled()) {               
                LOGGER.debug("Set a new LISA context on thread (" + Thread.currentThread().getName() + ") " + Thread.currentThread() + " lth: " + lth + " classloader: " + TestHarness.class.getClassLoader());
            }

            // Defaults apply only to logging setup; the holder keeps the values as passed. An
            // empty name makes setupLogging adjust all loggers and the root.
            parentLoggerName = (parentLoggerName == null) ? "" : parentLoggerName;
            parentLogLevel = (parentLogLevel == null) ? Level.INFO : parentLogLevel;
            setupLogging(parentLoggerName, parentLogLevel);

            if (forceGC) {
                forceGC();
            }

        }
        // Counts opens on this thread, including the top-level one. Open, open, close, close gives
        // depths 1, 2, 1, 0, and only the last close finishes the root.
        lth.callDepth++;
    }


    /**
     * Opens the LISA integration on the current thread with default settings: no forced GC,
     * failing on logged exceptions, the root logger tapped at INFO level.
     *
     * @param transactionName  the default transaction name, this can be null
     *
     * @throws IllegalStateException if the LISA integration is not enabled
     * @see JavaIntegrator#lisaOn
     * @see #closeOnCurrentThread
     */
    public static TestHarness openOnCurrentThread(String transactionName) {
        return openOnCurrentThread(transactionName, false, true, null, Level.INFO);
    }

    /**
     * The JMS correlation ID becomes the transaction name. A null ID is treated as an empty name.
     */
    public static TestHarness openOnCurrentThread(Message message) throws JMSException {
        return openOnCurrentThread(message.getJMSCorrelationID());
    }

    /**
     * Opens the LISA integration on the current thread, if open has not already been called by a client
     * then open is performed. Params in the scope of the LisaTestHarness object are initialised. Null is valid for logger name
     *
     * @param transactionName  the default transaction name, this can be null
     * @param forceGC          aggressively invoke System.gc() at the beginning of the test (to purge heap)
     * @param failOnLoggedException fail the test by default when an exception event is added
     * @param parentLoggerName the parent logger to modify level on.. If specified null the root logger will be modified
     * @param parentLogLevel   the log level to set for this logger for duration of the test, the current logger state will be restored after the test
     *
     * @throws IllegalStateException if the LISA integration is not enabled
     * @see JavaIntegrator#lisaOn
     * @see #closeOnCurrentThread
     */
    public static TestHarness openOnCurrentThread(String transactionName, boolean forceGC, boolean failOnLoggedException, String parentLoggerName, Level parentLogLevel) {
        return new TestHarness(transactionName, forceGC, failOnLoggedException, parentLoggerName, parentLogLevel);
    }

    /**
     * Attempt to close the LISA integration on the current thread the result of this method should be reported to LISA.
     *
     * @return the XML representation of the closed component, or a warning message if no LISA context is set on the thread
     */
    public static String closeOnCurrentThread() {

        // Without an open context, the warning text is returned in place of XML and no call depth
        // is changed.
        if (getCompInfoForCurrentThread() == null) {
            String warn = "Internal LISA transaction info object has not been set on this thread";
            LOGGER.warn(warn);
            return warn;
        }

        LisaTransactionHolder lth = (LisaTransactionHolder) threadLocalForLisa.get();
        lth.callDepth--;
        // Logging must be torn down before closeRootComponent, which clears the appender that
        // teardownLogging needs to detach.
        if (lth.callDepth == 0) {
            teardownLogging();
            return closeRootComponent(lth);
        } else {
            return closeChildComponent(lth);
        }
    }

    /**
     * attempts to set LISA string property LISAINT2 onto the JMS message
     * if this fails with a MessageNotWriteableException then a
     * workaround is employed to make the props writeable (which invloves
     * squirreling away the props, clearing them and then rewriting them to the message)
     */
    public static void closeOnCurrentThread(Message message) throws JMSException {

        String lisaInt = TestHarness.closeOnCurrentThread();
        //compress and base64 encode the xml
        String lisaGoop =  TestHarness.base64EncodedLisaTag(lisaInt);

        try {
            message.setStringProperty(LISAINTTAG2, lisaGoop);
        } catch (javax.jms.MessageNotWriteableException e) {
            // Retried once after the properties are rewritten. A second failure propagates to the
            // caller.
            makeMessagePropsWritable(message);
            message.setStringProperty(LISAINTTAG2, lisaGoop);
        }
    }

    /**
     * Returns the CompInfo object for the current thread / transaction
     *
     * @return null if no lisa open has been called otherwise the CompInfo object for the current context
     */
    public static CompInfo getCompInfoForCurrentThread() {
        LisaTransactionHolder lth = (LisaTransactionHolder) threadLocalForLisa.get();
        return (lth == null) ? null : lth.getCompInfo();
    }

    /**
     * Returns the JavaIntegrator object for the current thread / transaction
     *
     * @return null if no lisa open has been called otherwise the JavaIntegrator object for the current context
     */
    public static JavaIntegrator getJavaIntegratorForCurrentThread() {
        LisaTransactionHolder lth = (LisaTransactionHolder) threadLocalForLisa.get();
        return (lth == null) ? null : lth.getJavaintegrator();
    }

    /**
     * Sets a LISA Property on the current CompInfo context, if a CompInfo object does not exist in the
     * current context then the property is ignored
     *
     * @param propName name of the property
     * @param propVal  value of the property
     */
    public static void setLisaProp(String propName, Serializable propVal) {
        // The cast selects the Object overload; without it this call would resolve to itself.
        setLisaProp(propName, (Object) propVal);
    }

    public static void setLisaProp(String propName, Object propVal) {
        if (getCompInfoForCurrentThread() == null) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("No lisa context on thread (" + Thread.currentThread().getName() + ") " + Thread.currentThread());
            }
            return;
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Setting lisa prop '" + propName + "' to '" + propVal + "'");
        }

        getCompInfoForCurrentThread().setLISAProp(propName, propVal);
    }

    /**
     * Deferred props are kept on the holder and written only when the root closes, to the root
     * component. A later value for the same name replaces the earlier one. The holder uses a
     * Hashtable, so a null name or value throws NullPointerException. With no open context the
     * call does nothing.
     */
    public static void setDeferredLisaProp(String propName, Object propVal) {
        LisaTransactionHolder lth = (LisaTransactionHolder) threadLocalForLisa.get();
        if (lth != null) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Setting deferred lisa prop '" + propName + "' to '" + propVal + "'");
            }
            lth.setLazyProp(propName, propVal);
        }
    }

    /**
     * Logs a message on the CompInfo of the current thread
     *
     * @param message the string to log
     * @throws IllegalStateException if there is no LISA context on the current thread
     * @see CompInfo#log(String)
     */
    public static void log(String message) {
        if (getCompInfoForCurrentThread() == null) {
            throw new IllegalStateException("Internal LISA transaction info object has not been set on this thread");
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("logging lisa message '" + message + "'");
        }
        getCompInfoForCurrentThread().log(message);
    }

    /**
     * This method is intended for use in the event that the client wishes to fail the current transaction,
     * with the cause being the assertion message.
     *
     * @param failTestMsg failtest message/reason
     * @see CompInfo#assertFailTrans(boolean, String)
     */
    public static void failTest(String failTestMsg) {
        // Expects an open context on this thread. The failure goes through assertFailTrans with a
        // false expression.
        LOGGER.debug("FAILING THE LISA TEST!");
        getCompInfoForCurrentThread().assertFailTrans(false, failTestMsg);
    }

    /**
     * uses the failOnLoggedException flag of the LISA context on the current thread.
     * @throws IllegalStateException if there is no open TestHarness context on the current thread
     */
    public static void addExceptionEvent(Throwable t) {
        LisaTransactionHolder lth = (LisaTransactionHolder) threadLocalForLisa.get();
        if (lth == null) {
            throw new IllegalStateException("There is no LISA context on the current thread");
        }
        addExceptionEvent(t, lth.failOnLoggedException);
    }


    /**
     * Records the exception on the current CompInfo and, if requested, fails the test.
     * In some cases you may want to not fail the test just because you handled a specific something.
     *
     * @param t          the caught exception to record in LISA
     * @param failTest whether the test should be failed
     * @throws IllegalStateException if there is no open TestHarness context on the current thread
     */
    public static void addExceptionEvent(Throwable t, boolean failTest) {

        LisaTransactionHolder lth = (LisaTransactionHolder) threadLocalForLisa.get();
        if (lth == null) {
            throw new IllegalStateException("There is no LISA context on the current thread");
        }

        String message = t.getMessage();
        // Blank messages fall back to the class name, so a NullPointerException without text is
        // reported as "java.lang.NullPointerException".
        if (message == null || message.trim().length() == 0) {
            message = t.getClass().getName();
        }

        // The exception is counted and recorded whether or not the test is failed.
        lth.incrementExceptionCount();
        getCompInfoForCurrentThread().setException(t);

        if (failTest) {
            failTest(message);

        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("addExceptionEvent: " + message + " failTest: " + failTest);
        }
    }

    /**
     * Compress the xmlRep string and then base64 encode it
     *
     * @param xmlRep the LISA xml rep of the integration state
     * @return a compressed and base64 encoded string representation of the xmlRep
     * @see DoNotUseThisStrUtil#compressZlib(String)
     * @see org.apache.commons.codec.binary.Base64#encodeBase64(byte[])
     */
    public static String base64EncodedLisaTag(String xmlRep) {
        // The XML is zlib-compressed first, then Base64-encoded. Base64 output is ASCII only, so
        // the default charset used by new String does not alter it.
        String enc = new String(Base64.encodeBase64(DoNotUseThisStrUtil.compressZlib(xmlRep)));
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("encoded xml/compressedBase64 size " + xmlRep.length() + "/" + enc.length());
        }
        return enc;
    }

    /**
     * the log level the redirected log statements will be captured at
     *
     * @return null if the harness is not open, otherwise the log level string
     */
    public static String getIntegrationLogLevel() {
        LisaTransactionHolder lth = (LisaTransactionHolder) threadLocalForLisa.get();
        return (lth == null || lth.logLevel == null) ? null : lth.logLevel.toString();
    }

    /**
     * the parent logger modified / tapped when the harness was opened
     *
     * @return null if the harness is not open, otherwise the parent logger name
     */
    public static String getParentLoggerName() {
        LisaTransactionHolder lth = (LisaTransactionHolder) threadLocalForLisa.get();
        return (lth == null) ? null : lth.loggerName;
    }

    /**
     * whether the test was open with the force gc flag
     *
     * @return false if the harness is not open, otherwise the flag
     */
    public static boolean getForceGC() {
        LisaTransactionHolder lth = (LisaTransactionHolder) threadLocalForLisa.get();
        return lth != null && lth.forceGC;
    }

    /**
     * whether the test is failed by default when an exception event is added
     * @return false if the harness is not open, otherwise the flag
     */
    public static boolean getFailOnLoggedException() {
        LisaTransactionHolder lth = (LisaTransactionHolder) threadLocalForLisa.get();
        return lth != null && lth.failOnLoggedException;
    }

    /**
     * set the instance level failonlogged exception flag.. this overrides default values
     *
     * @param value the new flag value
     */
    public static void setFailOnLoggedException(boolean value) {
        LisaTransactionHolder lth = (LisaTransactionHolder) threadLocalForLisa.get();
        if (lth != null) {
            lth.setFailOnLoggedException(value);
        }
    }

    /**
     * Get the JAX WS MessageContext object from the thread record
     * @return either the MessageContext object or null if it has not been set
     */
    public static Object getJaxWsMessageContext() {
        return msgContextRef.get();
    }

    /**
     * Set the JAX WS MessageContext object into the thread record.
     * If this object is null (default state or when deliberately loaded by the user)
     * then we assume there is no jax webservice invocation context
     * @param o the object reference to the MessageContext that the web service invocation running on the jvm (on this thread).. may be null
     */
    public static void setJaxWsMessageContext(Object o) {
        // Stored per thread and not cleared when the root closes. Setting null marks that there is
        // no JAX-WS invocation context.
        msgContextRef.set(o);
    }

    /**
     * closes the compinfo and returns the xml string representing it,
     * to be called when thread call depth > 1
     *
     * @param lth the LisaTransactionHolder object
     * @return xml string representation of the compinfo object
     */
    private static String closeChildComponent(LisaTransactionHolder lth) {

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("closing child component " + lth);
        }

        // Once the child is finished, its parent becomes current again. The parent's timing goes
        // on, so it is not started again through setCompInfo.
        CompInfo currentComp = lth.getCompInfo();
        currentComp.finished();
        //set the comp back to parent CompInf
        lth.compInfo = currentComp.getParent();
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("closed child component " + lth);
        }
        return currentComp.toXML();
    }

    /**
     * close this the root component and clean up threadlocals and perform forceGC if this was requested on open harness
     *
     * @param lth  the current thread LisaTransactionHolder containing the tree of compinfo objects
     * @return  the xml representation of the component tree
     */
    private static String closeRootComponent(LisaTransactionHolder lth) {

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("closing root component " + lth);
        }

        // Runs before the root is finished, matching the collection done at open when forceGC was
        // requested.
        if (lth.forceGC) {
            forceGC();
        }

        // Lazy props must be committed before toXML so that they appear in the returned XML.
        lth.commitLazyPropsToLisaProps();

        //closes the current (root level) CompInfo object
        lth.getCompInfo().finished();

        JavaIntegrator ji = lth.getJavaintegrator();

        //the integrator may be null, then no xml is produced
        String xml = (ji != null) ? ji.toXML() : null;

        //clean up threadlocals
        threadLocalForLisa.set(null);
        // With the holder cleared, the next open on this thread starts a new top-level transaction
        // and gets a new appender.
        threadLocalForLisaAppender.set(null);

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("closed root component " + lth);
            try {
                // Debug output only. The xml may be null or fail to parse; either case logs a
                // warning and leaves the returned value unchanged.
                LOGGER.debug(DoNotUseThisXMLUtils.docToFormattedXML(DoNotUseThisXMLUtils.openXMLDocFromStrBuffer(xml)));
            } catch (Exception e) {
                LOGGER.warn("Possible invalid XML in internal representation:" + xml);
            }
        }
        return xml;
    }

    /**
     * call System.gc three times
     */
    private static void forceGC() {
        LOGGER.debug("Forcing GC");
        // System.gc is only a request the JVM may ignore, so none of the three calls guarantees a
        // collection.
        System.gc();
        System.gc();
        System.gc();
        LOGGER.debug("Forced GC");  
    }

    private static boolean shouldGooseLogger(Logger l, Level level) {
        // True only for a logger with its own level strictly above the requested one. With INFO
        // requested, a logger at WARN is lowered to INFO. A logger at DEBUG or INFO, or one with
        // no level of its own, is left alone.
        return l.getLevel() != null && l.getLevel().isGreaterOrEqual(level) && !l.getLevel().equals(level);
    }

    /**
     * Sets up logging,, grabbing a handle to the parentLoggerName named logger, if this is null or empty then
     * the root logger is tapped, any subloggers returned via the getCurrentLoggers method will also have their status changed.
     *
     * @param parentLoggerName the name of the "parent" logger that we wish to modify (may be null)
     * @param level            the level of log4J to set this at
     */
    private static void setupLogging(String parentLoggerName, Level level) {

        synchronized (loggingLock) {
            Enumeration allLoggers = LogManager.getCurrentLoggers();
            loggingOpen++;
            // Reset on every setup because the field is shared. teardownLogging detaches the
            // appender from a logger found or created below through it.
            parentLogger = null;

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Processing logging integrations for parent logger:" + parentLoggerName);
            }

            LisaTransactionHolder lth = (LisaTransactionHolder) threadLocalForLisa.get();
            Log4JLisaAppender appender = (Log4JLisaAppender) threadLocalForLisaAppender.get();

            //set the threshold for the appender
            appender.setThreshold(level);

            // A null or blank name takes the root branch, which adjusts every logger.
            if (parentLoggerName != null && parentLoggerName.trim().length() != 0) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Looking for a parent logger called " + parentLoggerName);
                }

                //find the parent logger, make this log at the specified level
                //find any child loggers, also make these log at the specified level
                while (allLoggers.hasMoreElements()) {
                    Logger l = (Logger) allLoggers.nextElement();
                    // The parent is matched by exact name and children by plain name prefix. Any
                    // name starting with the same characters counts as a child, dot or not.
                    if (l.getName().equals(parentLoggerName)) {
                        LOGGER.debug("Found the parent logger");
                        // The parent's level is saved, unless an open on another thread saved it
                        // first, and replaced, even when it is already at or below the requested level.
                        mapOfLoggersToLevels.putIfAbsent(l, l.getLevel());
                        l.setLevel(level);
                        parentLogger = l;

                        //add our lisa appender to the parent logger
                        l.addAppender(appender);
                    } else {
                        if (l.getName().startsWith(parentLoggerName) && shouldGooseLogger(l, level)) {
                            if (LOGGER.isDebugEnabled()) {
                                LOGGER.debug("Found a child logger " + l.getName() + ". Temporarily switching its level");
                            }
                            mapOfLoggersToLevels.putIfAbsent(l, l.getLevel());
                            l.setLevel(level);
                        }
                    }
                }

                //no existing parent logger was found, we need to create a new 'parent' logger
                //set its level and then remove it later on.
                if (parentLogger == null) {
                    LOGGER.debug("we need to create a new 'parent' logger, set its level and then remove it later on..");
                    // A logger created here is saved with its level, none, so teardownLogging lets
                    // it inherit again.
                    parentLogger = LogManager.getLogger(parentLoggerName);
                    mapOfLoggersToLevels.putIfAbsent(parentLogger, parentLogger.getLevel());
                    parentLogger.setLevel(level);

                    //add our log appender to the new logger
                    parentLogger.addAppender(appender);
                }
            } else {//basically if not specified modify level of all loggers
                while (allLoggers.hasMoreElements()) {
                    Logger l = (Logger) allLoggers.nextElement();
                    if (shouldGooseLogger(l, level)) {
                        if (LOGGER.isDebugEnabled()) {
                            LOGGER.debug("Setting logger " + l.getName() + " now at + " + l.getLevel() + " to " + level);
                        }
                        mapOfLoggersToLevels.putIfAbsent(l, l.getLevel());
                        l.setLevel(level);
                    }
                }

                //add our log appender to the root logger
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Adding lisaAppender to root logger and setting log level of root to " + level);
                }
                // LogManager.getCurrentLoggers does not include the root logger, so the root is
                // handled here and its level is set unconditionally.
                Logger root = LogManager.getRootLogger();
                mapOfLoggersToLevels.putIfAbsent(root, root.getLevel());
                root.setLevel(level);
                root.addAppender(appender);
            }
        }
    }

    private static void teardownLogging() {
        synchronized (loggingLock) {
            LisaTransactionHolder lth = (LisaTransactionHolder) threadLocalForLisa.get();
            Log4JLisaAppender appender = (Log4JLisaAppender) threadLocalForLisaAppender.get();

            loggingOpen--;
            //loop through all mapped loggers and revert back to their old level
            Iterator i = mapOfLoggersToLevels.keySet().iterator();
            // The map is shared across threads, so the levels are restored only when the last
            // thread closes. A saved null level makes that logger inherit again.
            while (i.hasNext()) {
                Logger l = (Logger) i.next();
                Level level = (Level) mapOfLoggersToLevels.get(l);
                if (loggingOpen == 0) {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("Setting logger " + l.getName() + " now at + " + l.getLevel() + " back to " + level);
                    }
                    l.setLevel(level);
                }
                l.removeAppender(appender);
            }
            //detach our appender from the parent logger, whose level the map restores
            if (parentLogger != null) {
                parentLogger.removeAppender(appender);
            }
            if (loggingOpen == 0) {
                mapOfLoggersToLevels.clear();
            }

            // In the named-logger branch the appender was never added to the root, so this matters
            // only after the root branch.
            LogManager.getRootLogger().removeAppender(appender);
        }
    }

    /**
     * Saves all properties of the message, clears them and sets them again so that they become writable.
     * @param m the message whose properties should become writable
     * @throws JMSException if the properties cannot be read or written
     */
    private static void makeMessagePropsWritable(Message m) throws JMSException {

        // All properties are saved first, because clearProperties discards them.
        Map saveProps = new HashMap();
        Enumeration e = m.getPropertyNames();
        while (e.hasMoreElements()) {
            String propName = (String) e.nextElement();
            saveProps.put(propName, m.getObjectProperty(propName));
        }

        // Under JMS, clearing the properties leaves them writable again, which is what lets the
        // caller's retry succeed.
        m.clearProperties();
        Iterator i = saveProps.keySet().iterator();
        while (i.hasNext()) {
            String key = (String) i.next();

            // JMSX properties are not restored on JBoss MQ messages
            if (key.startsWith("JMSX") && m.getClass().getName().startsWith("org.jboss.mq")) {
                continue;
            }

            // Values are restored through setObjectProperty, so each keeps its original wrapper
            // type.
            m.setObjectProperty(key, saveProps.get(key));
        }
    }

    /**
     * Plumb-data for the TestHarness
     */
    private class LisaTransactionHolder {
        //this is the link into the LISA context
        private CompInfo compInfo;
        private JavaIntegrator javaintegrator;
        private int exceptionCount;
        private Map lazyProps = new Hashtable();
        private ArrayList resultSets = new ArrayList();
        private int callDepth;
        private boolean forceGC;
        /**
         * Defaults to true and is overwritten on every top-level open.
         */
        private boolean failOnLoggedException = true;
        private Level logLevel;
        private String loggerName;


        protected int getExceptionCount() {
            return exceptionCount;
        }

        protected void setExceptionCount(int exceptionCount) {
            this.exceptionCount = exceptionCount;
        }

        protected void incrementExceptionCount() {
            exceptionCount++;
        }

        protected JavaIntegrator getJavaintegrator() {
            return javaintegrator;
        }

        protected void setJavaintegrator(JavaIntegrator javaintegrator) {
            this.javaintegrator = javaintegrator;
        }

        protected CompInfo getCompInfo() {
            return compInfo;
        }

        protected void setCompInfo(CompInfo compInfo) {
            // Each component opened as current has its JvmInfo started. The argument must not be
            // null.
            compInfo.getJvmInfo().start();
            this.compInfo = compInfo;
        }

        protected void setLazyProp(String name, Object value) {
            lazyProps.put(name, value);
        }

        protected void setForceGC(boolean forceGC) {
            this.forceGC = forceGC;
        }

        protected void setFailOnLoggedException(boolean failOnLoggedException) {
            this.failOnLoggedException = failOnLoggedException;
        }

        protected void commitLazyPropsToLisaProps() {
            // Uses the current compInfo, which at root close is the root component.
            Iterator i = lazyProps.keySet().iterator();
            while (i.hasNext()) {
                String name = (String) i.next();
                compInfo.setLISAProp(name, lazyProps.get(name));
            }
        }

        /**
         * adds a result set row to the collected result sets
         * @param row the row to add
         */
        protected void addResultSet(String row) {
            resultSets.add(row);
        }

        @Override
        public String toString() {
            return "LisaTransactionHolder{" +
                    "compInfo=" + compInfo +
                    ", javaintegrator=" + javaintegrator +
                    ", exceptionCount=" + exceptionCount +
                    ", lazyProps=" + lazyProps +
                    ", callDepth=" + callDepth +
                    ", forceGC=" + forceGC +
                    ", failOnLoggedException=" + failOnLoggedException +
                    '}';
        }
    }


}
