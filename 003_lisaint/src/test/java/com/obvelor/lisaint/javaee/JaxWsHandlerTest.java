/*
 * Calls the JAX-WS echo example on a free local port and reads the XML it returns back into a
 * component tree. Checks that the server-side component is nested under the client's outgoing call
 * and that no harness is left active afterwards.
 */
package com.obvelor.lisaint.javaee;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

import com.obvelor.lisaint.CompInfo;
import com.obvelor.lisaint.Integrator;
import com.obvelor.lisaint.TestHarness;
import com.obvelor.lisaint.javaee.examples.JaxWsEchoExample;

class JaxWsHandlerTest {

  @Test
  void serverComponentComesBackAsAChildOfTheCall() throws Exception {
    int port;
    // Binding port 0 picks an unused port, and the socket is closed at once so the example can
    // listen on it.
    try (ServerSocket s = new ServerSocket(0)) {
      port = s.getLocalPort();
    }
    String xml = JaxWsEchoExample.call(port, "ping");

    CompInfo root = Integrator.fromXML(xml).getCurTrans();
    assertEquals("echo client", root.getName());
    CompInfo out = root.getChildren().get(0);
    assertEquals("http://127.0.0.1:" + port + "/echo", out.getName());
    assertTrue(out.getResponse().contains("<return>ping</return>"), xml);
    CompInfo in = out.getChildren().get(0);
    assertEquals("ns2:echo", in.getName());
    assertTrue(xml.contains("<type>ws-out</type>") && xml.contains("<type>ws-in</type>"), xml);
    assertFalse(TestHarness.isActive());
  }
}
