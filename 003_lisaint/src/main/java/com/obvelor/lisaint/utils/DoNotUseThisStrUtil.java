package com.obvelor.lisaint.utils;

import java.nio.charset.StandardCharsets;
import java.util.zip.Deflater;

import org.apache.commons.codec.binary.Base64;

/**
 * String helpers of the integration agent. The agent carries its own copy so that it needs no
 * other library of the product inside the application it runs in.
 */
public class DoNotUseThisStrUtil {

  private DoNotUseThisStrUtil() {
  }

  /**
   * @param s a string or null
   * @return s, or "" for null
   */
  public static String safeString(String s) {
    return (s == null) ? "" : s;
  }

  /**
   * @param s a string or null
   * @return true for null or ""
   */
  public static boolean isEmpty(String s) {
    return s == null || s.length() == 0;
  }

  /**
   * Compresses the UTF-8 bytes of the string in the zlib format, as read back by
   * java.util.zip.Inflater.
   *
   * @param s the text to compress
   * @return the compressed bytes
   */
  public static byte[] compressZlib(String s) {
    byte[] in = safeString(s).getBytes(StandardCharsets.UTF_8);
    Deflater deflater = new Deflater();
    deflater.setInput(in);
    deflater.finish();
    byte[] buf = new byte[in.length + 64];
    int len = 0;
    while (!deflater.finished()) {
      if (len == buf.length) {
        byte[] bigger = new byte[buf.length * 2];
        System.arraycopy(buf, 0, bigger, 0, len);
        buf = bigger;
      }
      len += deflater.deflate(buf, len, buf.length - len);
    }
    deflater.end();
    byte[] out = new byte[len];
    System.arraycopy(buf, 0, out, 0, len);
    return out;
  }

  /**
   * Encodes a string (for example a whole XML document) as Base64 text, so that it can be carried
   * as the text of an XML element.
   *
   * @param s the string to encode
   * @return the Base64 text of its UTF-8 bytes, or null for null
   */
  public static String encodeString(String s) {
    if (s == null) {
      return null;
    }
    return new String(Base64.encodeBase64(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.US_ASCII);
  }

  /**
   * The inverse of {@link #encodeString(String)}; white space in the Base64 text is ignored.
   *
   * @param s the Base64 text
   * @return the decoded string, or null for null
   */
  public static String decodeString(String s) {
    if (s == null) {
      return null;
    }
    return new String(Base64.decodeBase64(s.getBytes(StandardCharsets.US_ASCII)), StandardCharsets.UTF_8);
  }
}
