package com.obvelor.util;

import com.obvelor.lisa.annotations.NonNls;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

public class MD5Utils {

    /**
     * Computes the MD5 hash of the given InputStream.
     * 
     * @param input
     *            the stream. Will be closed after reading.
     * @return the MD5 of the given InputStream.
     * @throws IOException
     *             if something goes wrong
     */
    public static String md5HashOfInputStream(InputStream input) throws IOException {
        // Serializes all hashing on the class lock, so only one stream is hashed at a time.
        synchronized (MD5Utils.class) {
            MessageDigest md5;
            try {
                md5 = MessageDigest.getInstance("MD5");
            }
            catch (NoSuchAlgorithmException e) {
                // Returns this text instead of a hash and throws no IOException when MD5 is
                // unavailable.
                return "<Exception: " + e.getMessage();
            }
            md5.reset();
            // Closing the wrapper also closes the caller's stream, as documented above.
            try (BufferedInputStream bin = new BufferedInputStream(input)) {
                try (DigestInputStream in = new DigestInputStream(bin, md5)) {
                    // Each byte read through the DigestInputStream updates md5, so the loop needs
                    // no body.
                    while (in.read() != -1) {
                    }
                    byte[] hash = md5.digest();
                    // format the hash
                    Formatter f = new Formatter();
                    for (byte b : hash) {
                        // Writes each byte as two lowercase hex digits, so 16 digest bytes give 32
                        // characters.
                        f.format("%02x", b);
                    }
                    return f.toString();
                }
            }
        }
    }

    /**
     * Computes the MD5 hash of a file.
     * 
     * @param filename
     *            the full path to the file
     * @return the MD5 hash
     * @throws IOException
     *             if something goes wrong
     */
    public static String md5HashOfFile(String filename) throws IOException {
        try (FileInputStream fis = new FileInputStream(filename)) {
            return (md5HashOfInputStream(fis));
        }
    }

    @NonNls
    public static final String copyrightNotice = "Copyright 2013 Sample Vendor Ltd.  All rights reserved";
}
