/*
 * Resolves charset names to Charset objects through a shared cache with a fallback, and builds the
 * filename attribute of an HTTP header value in a form that depends on the client's user agent.
 * Names that are plain ASCII, and Safari or unknown clients, get filename=name unchanged. Other
 * names are percent-encoded from their UTF-8 bytes.
 */
package com.obvelor.util;

import com.obvelor.lisa.annotations.NonNls;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EncodingUtils {
    @NonNls
    public static final String DEFAULT_CHARSET_PROPERTY_NAME = "lisa.binary.editor.default.charset";

    public static final String DEFAULT_CHARSET_PROPERTY = System.getProperty(DEFAULT_CHARSET_PROPERTY_NAME);

    public static final Map<String, Charset> charsetCache = new ConcurrentHashMap<>();

    /**
     * charsetCache must already be set when this runs, since the lookup below uses it; an unset or
     * unknown property value yields UTF-8.
     */
    public static final Charset DEFAULT_CHARSET = safeCharsetValue(DEFAULT_CHARSET_PROPERTY,
            Charset.forName("UTF-8"));

    public static Charset safeCharsetValue(String charsetName) {
        return safeCharsetValue(charsetName, DEFAULT_CHARSET);
    }

    public static Charset safeCharsetValue(String charsetName, Charset defaultCharset) {
        if (StrUtil.isEmpty(charsetName)) {
            return defaultCharset;
        }
        Charset toUse = null;
        // Charset.forName throws for illegal or unsupported names; that is swallowed and the
        // default is returned, and failed names are not cached, so each later call retries them.
        try {
            toUse = charsetCache.get(charsetName);
            if (toUse == null) {
                toUse = Charset.forName(charsetName);
                charsetCache.put(charsetName, toUse);
            }
        } catch (Throwable th) {
        }

        return toUse == null ? defaultCharset : toUse;
    }

    private EncodingUtils() {
    }

    public static String getFileNameAsHTTPAttr(String userAgent, String fileName) {
        // Safari, and clients that send no user agent, get the plain file name.
        boolean isSafari = (userAgent == null) || userAgent.toLowerCase().contains(" safari/");

        String name = "filename";
        String value = fileName;
        try {
            if (!isSafari) {
                byte[] bytes = fileName.getBytes("UTF-8");
                if (!isAllASCII(bytes)) {
                    // see RFC 5987; IE 8 and older get the encoded value without the extended form.
                    int msieVersion = getMSIEVersion(userAgent);
                    boolean isIE = msieVersion > -1;
                    value = encode(bytes);
                    if (!isIE || msieVersion > 8) {
                        name = name + "*";
                        value = "UTF-8''" + value;
                    }
                }
            }
        } catch (UnsupportedEncodingException ignored) {
            // won't happen
        }

        return name + "=" + value;
    }

    private static int getMSIEVersion(String userAgent) {
        int p = userAgent.indexOf("MSIE");
        int result = -1;
        if (p >= 0) {
            // The version runs from here up to the next '.', so "MSIE 10.0" parses as 10; with no
            // dot after it, the result stays -1.
            p += 5; // length of MSIE and the next space
            int q = userAgent.indexOf('.', p);
            if (q > p) {
                try {
                    result = Integer.parseInt(userAgent.substring(p, q).trim());
                } catch (Throwable ignore) {
                }
            }
        }
        return result;
    }

    private static boolean isAllASCII(byte[] bytes) {
        for (byte b : bytes) {
            int ch = b & 0xff;
            // Commas, semicolons, spaces and control characters also count as not plain, so "a
            // b.txt" is encoded to "a%20b.txt".
            if (ch == ',' || ch == ';' || (ch <= ' ') || (ch > 127)) {
                return false;
            }
        }
        return true;
    }

    private static String encode(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length);
        for (byte b : bytes) {
            int ch = b & 0xff;
            // Bytes above 127 are tested first, so isLetterOrDigit only ever sees ASCII here; hex
            // digits are lowercase and padded to two, e.g. a newline becomes "%0a".
            if ((ch > 127) || (!Character.isLetterOrDigit(ch) && "!#$&+-.^_`|~".indexOf(ch) < 0)) {
                String hex = Integer.toHexString(ch);
                builder.append('%');
                if (hex.length() == 1) {
                    builder.append('0');
                }
                builder.append(hex);
            } else {
                builder.append((char) ch);
            }
        }
        return builder.toString();
    }
}
