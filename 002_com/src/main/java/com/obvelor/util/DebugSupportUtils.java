package com.obvelor.util;

import com.obvelor.lisa.annotations.NonNls;

/**
 * Use to easily perform standard routines frequently used during debugging.
 */
@NonNls public class DebugSupportUtils {

  public final static String copyrightNotice = "Copyright 2013 Example, Inc.  All rights reserved";
  private static final int BYTES_PER_LINE_DEFAULT = 16;
  public static final int BYTES_PER_LINE_16 = 16;
  public static final int BYTES_PER_LINE_32 = 32;
  private static final int MAX_TRACE_COUNT_SIZE = StrUtil.safeIntValue(System.getProperty("lisa.debuggingsupport.max.trace.count"), 64 * 1024); // 64k default
  private static final String NL = System.getProperty("line.separator");

  /** Generate hi-lo-ascii table from byte array count bytes from start of the byte array.
   * 
   * <pre>
   * -----+-------------------------------------+------------------+
   *      |  0 1 2 3  4 5 6 7  8 9 A B  C D E F | 0123456789ABCDEF |
   * 0000 | 48656C6C 6F2C2077 6F726C64 210D0A00 | Hello, world!... |
   * -----+-------------------------------------+------------------+
   * </pre>    
   * 
   * @param array
   * @param count sized of the buffer containing the bytes (need not be bytes.length)
   * @return hi-lo-ascii display of bytes buffer
   */
  public static String toHexDump(byte[] array, int count) {
    return toHexDump(array, count, BYTES_PER_LINE_DEFAULT);
  }
  
  /** Generate hi-lo-ascii table from byte array count bytes from start of the byte array.
   * 
   * <pre>
   * -----+-------------------------------------+------------------+
   *      |  0 1 2 3  4 5 6 7  8 9 A B  C D E F | 0123456789ABCDEF |
   * 0000 | 48656C6C 6F2C2077 6F726C64 210D0A00 | Hello, world!... |
   * -----+-------------------------------------+------------------+
   * </pre>    
   * 
   * @param array
   * @param count sized of the buffer containing the bytes (need not be bytes.length)
   * @param bytesPerLine 16 or 32, any other value falls back to 16
   * @return hi-lo-ascii display of bytes buffer
   */
  public static String toHexDump(byte[] array, int count, int bytesPerLine) {
    if (array == null || array.length == 0 || count < 1) return "<>"; //$NON-NLS-1$
    
    int doCount = Math.min(Math.min(count, MAX_TRACE_COUNT_SIZE), array.length); // limit trace size to max
    if(doCount < 1) return "<>"; //$NON-NLS-1$
    if(bytesPerLine != BYTES_PER_LINE_16 && bytesPerLine != BYTES_PER_LINE_32) bytesPerLine = BYTES_PER_LINE_DEFAULT;
    
    StringBuilder builder = new StringBuilder(183);
    StringBuilder line    = new StringBuilder(183);
    
    int offset = 0;
    if(bytesPerLine == BYTES_PER_LINE_16) {
      builder.append(NL).append("-----+-------------------------------------+------------------+"); //$NON-NLS-1$
      builder.append(NL).append("     |  0 1 2 3  4 5 6 7  8 9 A B  C D E F | 0123456789ABCDEF |"); //$NON-NLS-1$
    } else if(bytesPerLine == BYTES_PER_LINE_32) {
      builder.append(NL).append("-----+-------------------------------------------------------------------------+----------------------------------+"); //$NON-NLS-1$
      builder.append(NL).append("     |  0 1 2 3  4 5 6 7  8 9 A B  C D E F 10111213 14151617 18191A1B 1C1D1E1F | 0123456789ABCDEF0123456789ABCDEF |"); //$NON-NLS-1$
    }
    
    for(int loop = 0; loop < doCount; loop++) {
      if(loop > 0 && (loop % bytesPerLine) == 0) {
        builder.append(NL).append(finishLine(line, array, offset, doCount, bytesPerLine));
        offset = loop;
      }
      if(line.length() == 0) {
        line.append(pad(loop, 4)).append(" |"); //$NON-NLS-1$
      }
      if((loop % 4) == 0) {
        line.append(' ');
      }
      line.append(pad(((int) array[loop]) & 0xFF, 2));
    }
    
    if(line.length() > 0) builder.append(NL).append(finishLine(line, array, offset, doCount, bytesPerLine));
    
    builder.append(NL).append( (bytesPerLine == BYTES_PER_LINE_16) ? 
            "-----+-------------------------------------+------------------+" //$NON-NLS-1$
          : "-----+-------------------------------------------------------------------------+----------------------------------+"); //$NON-NLS-1$
    
    return builder.toString();
  }
    
  private static String finishLine(StringBuilder builder, byte[] array, int offset, int count, int bytesPerLine) {
    int columns = bytesPerLine / 4;
    int width   = (bytesPerLine * 2) + columns + 7;
    int width2  = width + bytesPerLine + 2;
    
    int max = StrictMath.min(offset + bytesPerLine, count);
    
    while(builder.length() < width) builder.append(' ');
    builder.append("| ");//$NON-NLS-1$
    
    // add on the char display
    for (int loop = offset; loop < max; loop++) {
      char ch = (char)(((int) array[loop]) & 0xFF);
      if(ch < 32 || ch > 127) {
        builder.append('.');
      } else {
        builder.append(ch);
      }
    }
    while(builder.length() < width2) builder.append(' ');
    builder.append(" |"); //$NON-NLS-1$
    
    String line = builder.toString();
    builder.setLength(0);
    return line;
  }
  
  private static String pad(int number, int digits) {
    StringBuilder builder = new StringBuilder(digits);
    builder.append(Integer.toHexString(number).toUpperCase());
    
    while(builder.length() < digits) {
      builder.insert(0, '0');
    }
    
    return builder.toString();
  }
}
