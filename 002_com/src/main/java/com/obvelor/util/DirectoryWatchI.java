package com.obvelor.util;

import java.util.List;

/**
 * Use with DirectoryWatchThread to get notification of files added, removed, changed
 */
public interface DirectoryWatchI {
  /**
   * Method will be called when the contents of the watched directory change.
   * @param added Files added since last call
   * @param removed  Files removed since last call
   * @param changed Files changed since last call
   */
  public void dirContentsChanged(List<String> added, List<String> removed, List<String> changed);

  /**
   * @return The lock to use on the calling thread to allow DirectoryWatchThread to work.
   */
  public Object getLock();
}
