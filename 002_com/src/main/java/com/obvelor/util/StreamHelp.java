package com.obvelor.util;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.BOMInputStream;

/**
 * Opening, reading and closing the streams that the tools name: a file, a classpath resource or
 * a URL.
 */
public final class StreamHelp {

    /** The encoding that text streams are read in unless the caller knows better. */
    public static final String DEFAULT_READ_ENCODING = "UTF-8";

    /**
     * The choices of a stream browser: [0] is the chooser's own label, then the file system, the
     * classpath and a URL.
     */
    public static final String[] TYPE_LIST = {"Browse...", "File...", "Classpath...", "URL..."};
    /** Label and file system only. */
    public static final String[] TYPE_LIST_BF = {TYPE_LIST[0], TYPE_LIST[1]};
    /** Without the classpath: label, file system and URL. */
    public static final String[] TYPE_LIST_BFC = {TYPE_LIST[0], TYPE_LIST[1], TYPE_LIST[3]};
    /** Without the URL: label, file system and classpath. */
    public static final String[] TYPE_LIST_BFU = {TYPE_LIST[0], TYPE_LIST[1], TYPE_LIST[2]};

    /** Charsets that a picker puts first; each one goes before the ones listed ahead of it. */
    public static final String[] PREFERRED_INVERSE = {"UTF-16", "US-ASCII", "ISO-8859-1", "UTF-8"};

    /** The picker's entry for "use the default encoding"; it reads and writes as that. */
    public static final Charset DEFAULT_CHARSET = new PseudoCharset("Default");
    /** The picker's entry for "detect the encoding"; until detected it reads as the default. */
    public static final Charset AUTO_CHARSET = new PseudoCharset("Auto");

    private StreamHelp() {
    }

    /** A choice in a charset list that stands for a rule rather than an encoding. */
    private static final class PseudoCharset extends Charset {
        PseudoCharset(String name) {
            super(name, new String[0]);
        }

        private static Charset target() {
            return EncodingUtils.DEFAULT_CHARSET;
        }

        @Override
        public boolean contains(Charset cs) {
            return target().contains(cs);
        }

        @Override
        public CharsetDecoder newDecoder() {
            return target().newDecoder();
        }

        @Override
        public CharsetEncoder newEncoder() {
            return target().newEncoder();
        }
    }

    /** Closes any stream, reader or archive; null and failures on close are ignored. */
    public static void close(Closeable c) {
        IOUtils.closeQuietly(c);
    }

    /**
     * Opens the named stream: a file, else a URL ("file:", "http:", "jar:" ...), else a resource
     * on the classpath, given with slashes or dotted ("a.b.c.xml" for "a/b/c.xml").
     */
    public static InputStream fileOpener(String name) throws IOException {
        if (name == null) {
            throw new FileNotFoundException(null);
        }
        File f = new File(name);
        if (f.isFile()) {
            return new FileInputStream(f);
        }
        if (name.indexOf(':') > 1) {
            try {
                return new URL(name).openStream();
            } catch (MalformedURLException notAUrl) {
                // try the classpath
            }
        }
        InputStream in = openResource(name);
        if (in == null) {
            int ext = name.lastIndexOf('.');
            if (ext > 0 && name.indexOf('/') < 0) {
                in = openResource(name.substring(0, ext).replace('.', '/') + name.substring(ext));
            }
        }
        if (in == null) {
            throw new FileNotFoundException(name);
        }
        return in;
    }

    private static InputStream openResource(String name) {
        String path = name.startsWith("/") ? name.substring(1) : name;
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        InputStream in = cl == null ? null : cl.getResourceAsStream(path);
        return in != null ? in : StreamHelp.class.getClassLoader().getResourceAsStream(path);
    }

    /** Whether {@link #fileOpener} can open the named stream; never throws. */
    public static boolean checkFileStreamExists(String name) {
        if (StrUtil.isEmpty(name)) {
            return false;
        }
        if (new File(name).isFile()) {
            return true;
        }
        try {
            close(fileOpener(name));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Copies the named stream into the file to. */
    public static void copy(String from, String to) throws IOException {
        try (InputStream in = fileOpener(from); OutputStream out = new FileOutputStream(to)) {
            IOUtils.copy(in, out);
        }
    }

    /**
     * A buffered reader over the stream in the given encoding; an unknown or empty encoding reads
     * as the default one, and a UTF-8 byte order mark is skipped.
     */
    public static Reader toSafeReader(InputStream in, String encoding) throws IOException {
        return new BufferedReader(new InputStreamReader(new BOMInputStream(in), EncodingUtils.safeCharsetValue(encoding)));
    }

    /**
     * A buffered reader over the text s itself, or, when isStreamName, over the stream that s
     * names (see {@link #fileOpener}) read in the given encoding.
     */
    public static Reader toSafeReader(String s, String encoding, boolean isStreamName) throws IOException {
        if (isStreamName) {
            return toSafeReader(fileOpener(s), encoding);
        }
        return new BufferedReader(new StringReader(StrUtil.safeString(s)));
    }
}
