package com.obvelor.util.swing.panels;

import com.obvelor.util.module.ModuleITKOUtils;

/**
 * Throw this exception if the client cancels the ProcessingDialog
 */
public class ProcessingDialogCancelledException extends Exception {

  /**
   * Constructor
   */
  public ProcessingDialogCancelledException() {
    // The default message comes from the resource bundle, with no cause.
    super(ModuleITKOUtils.resources.get("pdce.def.error", new String[0]),null);
  }
  /**
   * Another Constructor
   * @param msg Custom message
   */
  public ProcessingDialogCancelledException(String msg) {
    super(msg,null);
  }
}
