package com.obvelor.util;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.module.ModuleITKOUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Some generally useful methods for parsing and making sense of exceptions.
 */
public class ExceptionUtils {
    /**
     * Sometimes, a caller wants more context about a particular exception. This gets all relevant information,
     * including its stack trace, and returns it back as a large string. If the throwable is null, a blank string,
     * not "null" is returned.
     */
    public static String exceptionToString(Throwable e) {
        if (e == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        String stacktrace = sw.toString();
        // A null message appears as "null" here; only a null throwable gives an empty string.
        String ret = e.getMessage() + '\n' + stacktrace;
        // Each cause is rendered recursively and appended, one level per link in the cause chain.
        if (e.getCause() != null)
            ret = ModuleITKOUtils.resources.get("autogen.util.ExceptionUtils.str.1",
                    new String[]{ret, exceptionToString(e.getCause())});
        return ret;
    }

    /**
     * Test method.
     */
    @NonNls
    public static void main(String[] args) {
        // Builds a three-level chain, baz caused by bar caused by foo, to show nested output.
        try {
            try {
                try {
                    throw new IllegalArgumentException("foo");
                } catch (Throwable x) {
                    throw new RuntimeException("bar", x);
                }
            } catch (Throwable x) {
                throw new Exception("baz", x);
            }
        } catch (Exception x) {
            System.out.println(exceptionToString(x));
        }
    }

}
