package com.obvelor.util.swing.panels;

/**
 * Interface that is called from a thread within the ProcessingDialog
 * @see ProcessingDialog
 */
public interface ProcessingCallback {
  /**
   * callback that is placed in a thread, which is then called
   * @param obj object placed on stack of thread
   * @throws Throwable exception from trying to execute the task
   */
  public void doCallback(Object obj) throws Throwable;
  }
