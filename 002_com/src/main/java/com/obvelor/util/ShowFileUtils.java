/*
 * Asks the desktop shell to reveal a file in its folder: on Windows it runs Explorer with a select
 * argument, on macOS it runs open -R, and on any other system it does nothing. When a command was
 * started, a separate thread waits for it to exit and logs a non-zero exit code, so the caller
 * never blocks.
 */
package com.obvelor.util;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.lisa.util.os.OSUtils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Fire up desktop explorer windows with Java.
 * 
 *
 */
public class ShowFileUtils
{
  @NonNls
  public static final String copyrightNotice = "Copyright 2014 Example Software Ltd.  All rights reserved";

  private ShowFileUtils()
  {
  }

  private static final Log log = LogFactory.getLog(ShowFileUtils.class);

  /**
   * Execute the right OS command to show file in explorer window.
   */
  public static void showFile(final File file)
  {
    try {
      Process process;

      if (OSUtils.isWindows()) {
        process = Runtime.getRuntime().exec("explorer /select," + file.getAbsolutePath());
      } else if (OSUtils.isOSX()) {
        process = Runtime.getRuntime().exec(new String[] { "open", "-R", file.getAbsolutePath() });
      } else {
        // A null process marks an unsupported system; nothing is run and nothing is logged.
        process = null;
      }

      if (process != null) {
        // Waiting happens off the caller's thread, so showFile returns as soon as the command has
        // started.
        new Thread() {
          @Override
          public void run()
          {
            try {
              process.waitFor();
            } catch (InterruptedException e) {
            }

            if (process.exitValue() != 0) log.error("Unable to reveal file " + file.getAbsolutePath() + " exit code " + process.exitValue());
          }
        }.start();
      }
    } catch (IOException e) {
      log.error("Unable to reveal file " + file.getAbsolutePath(), e);
    }
  }
}
