/*
 * Runs the interceptor example with and without a harness opened on the calling thread. Alone, the
 * returned value carries the call's XML; under a harness, the call appears as a child of the
 * harness component, and a thrown exception marks it failed.
 */
package com.obvelor.lisaint.javaee;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.obvelor.lisaint.CompInfo;
import com.obvelor.lisaint.Integrator;
import com.obvelor.lisaint.TestHarness;
import com.obvelor.lisaint.javaee.examples.InterceptorExample;

class LisaInterceptorTest {

  /**
   * Runs after each test, so a test that opens a harness on the thread and does not close it fails
   * here.
   */
  @AfterEach
  void nothingLeftOpen() {
    assertFalse(TestHarness.isActive());
  }

  @Test
  void returnedValueGetsTheXmlOfTheCall() throws Exception {
    InterceptorExample.Quotient q = InterceptorExample.divide(6, 3);
    assertEquals("2", q.toString());
    String xml = q.getLisaIntegrator();
    CompInfo call = Integrator.fromXML(xml).getCurTrans();
    assertTrue(call.getName().endsWith("#divide"), xml);
    assertEquals("2", call.getResponse());
    assertTrue(xml.contains("<type>ejb-in</type>")
        && xml.contains("<EjbEvent>" + InterceptorExample.Calculator.class.getName() + ".divide([6, 3])</EjbEvent>"), xml);
  }

  @Test
  void exceptionFailsTheComponentAndIsRethrown() throws Exception {
    // Opening first makes the failing call record into this harness, whose XML
    // closeOnCurrentThread returns, with the call as child 0 of the caller root.
    TestHarness.openOnCurrentThread("caller");
    assertThrows(ArithmeticException.class, () -> InterceptorExample.divide(1, 0));
    String xml = TestHarness.closeOnCurrentThread();

    CompInfo call = Integrator.fromXML(xml).getCurTrans().getChildren().get(0);
    assertTrue(call.getName().endsWith("#divide"), xml);
    assertTrue(call.getBuildStatus().startsWith("F"), call.getBuildStatus());
    assertEquals("/ by zero", call.getExceptionList().get(0).getMsg());
  }
}
