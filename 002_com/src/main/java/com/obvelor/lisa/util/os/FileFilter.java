/*
 * Accepts directory entries whose names start with a prefix taken from the name given at
 * construction.
 */
package com.obvelor.lisa.util.os;

import java.io.File;
import java.io.FilenameFilter;

class FileFilter implements FilenameFilter {
  
  private String pattern;
  
  public FileFilter(final String name) {
    // A name over eight characters is cut to its first seven, so "longfilename" becomes the prefix
    // "longfil".
    if (name.length() > 8) {
      pattern = name.substring(0, 7);
    } else {
      pattern = name;
    }
  }
  
  @Override
  public boolean accept(File dir, String name) {
    return name.startsWith(pattern);
  }
}
