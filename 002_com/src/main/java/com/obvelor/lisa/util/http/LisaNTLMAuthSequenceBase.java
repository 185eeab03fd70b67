package com.obvelor.lisa.util.http;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.lisa.util.os.OSUtils;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.annotation.Nullable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides a thin wrapper to the JVM's native NTLM functionality.  This class
 * dynamically determines, through reflection, whether the JVM's NTLMAuthSequence
 * implementation is available on the current platform; if it is not, no
 * authentication header is produced.
 */
public class LisaNTLMAuthSequenceBase  {

    private static final Log log = LogFactory.getLog(LisaNTLMAuthSequenceBase.class.getName());
    /**
     * Stays null unless the constructor fully succeeds; isNativeOk and getAuthHeader depend on it.
     */
    private Object ntlmAuthSequence;
    private Method getAuthHeader;
    @NonNls
    private static Class clazz;

    /**
     * Attempts to load the JVM implementation of the NTLMAuthSequence
     */
    static {
        // A missing class leaves clazz null, which turns every instance into a no-op. The warning
        // is logged only on Windows.
        try {
            clazz = Class.forName("sun.net.www.protocol.http.ntlm.NTLMAuthSequence");
        } catch (ClassNotFoundException e) {
            if (OSUtils.isWindows()) {
                log.warn("Unable to initialize native NTLM support", e);
            }
        }
    }

    /**
     * Reflection failures are logged, not thrown. Only an IOException raised inside the JDK
     * constructor reaches the caller.
     */
    public LisaNTLMAuthSequenceBase(final String username, final String password, final String ntdomain) throws IOException {
        if (clazz == null) {
            return;
        }
        log.debug("LisaNTLMAuthSequence: creating auth sequence for " + ntdomain + "\\" + username);
        try {
            Constructor constructor = clazz.getDeclaredConstructor(
                new Class[]{String.class, String.class, String.class});
            constructor.setAccessible(true);
            getAuthHeader = clazz.getDeclaredMethod("getAuthHeader", new Class[]{String.class});
            // Created last, so a failed lookup above leaves ntlmAuthSequence null and the instance
            // reports not native.
            ntlmAuthSequence = constructor.newInstance(new Object[]{username, password, ntdomain});
        } catch (NoSuchMethodException e) {
            log.error("LisaNTLMAuthSequence: NoSuchMethodException", e);
        } catch (InstantiationException e) {
            log.error("LisaNTLMAuthSequence: InstantiationException", e);
        } catch (IllegalAccessException e) {
            log.error("LisaNTLMAuthSequence: IllegalAccessException", e);
        } catch (InvocationTargetException e) {
            Throwable throwable = e.getCause();
            if (throwable instanceof IOException) {
                throw (IOException) throwable;
            } else {
                log.error("LisaNTLMAuthSequence: An unexpected exception occurred invoking NTLMAuthSequence constructor.", e);
            }
        }
    }

    /**
     * Generate a NTLM Authentication header using the JVM NTLM implementation
     *
     * @param token token passed to the JVM implementation
     * @return A NTLM authentication header, or null.
     * @throws java.io.IOException
     */
    @Nullable
    public String getAuthHeader(final String token) throws IOException {
        // Returns null when native support is absent or the reflective call fails. An IOException
        // from the JDK is unwrapped and rethrown.
        if (isNativeOk()) {
            try {
                return (String) getAuthHeader.invoke(ntlmAuthSequence, new Object[]{token});
            } catch (IllegalAccessException e) {
                log.error("LisaNTLMAuthSequence: IllegalAccessException", e);
            } catch (InvocationTargetException e) {
                Throwable throwable = e.getCause();
                if (throwable instanceof IOException) {
                    throw (IOException) throwable;
                } else {
                    log.error("LisaNTLMAuthSequence: InvocationTargetException", e);
                }
            }
        } else {
            log.debug("LisaNTLMAuthSequence: Native library not properly initialized");
        }
        return null;
    }

    /**
     * True only when the class loaded and its constructor returned.
     */
    public boolean isNativeOk() {
        return ntlmAuthSequence != null;
    }
}
