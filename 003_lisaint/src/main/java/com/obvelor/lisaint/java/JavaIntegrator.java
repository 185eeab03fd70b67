package com.obvelor.lisaint.java;

import com.obvelor.lisaint.Integrator;

/**
 * The Integrator that TestHarness opens for each thread of a plain Java application.
 */
public class JavaIntegrator extends Integrator {

  /**
   * Whether the integration acts at all: TestHarness, the servlet filter, the SOAP handlers and
   * the interceptor do nothing while it is false. TestHarness reads it once, when it is loaded.
   */
  public static boolean lisaOn = true;

  public JavaIntegrator() {
  }
}
