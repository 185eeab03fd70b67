/*
 * Serves the web app from src/main/webapp in an embedded Jetty and fetches pages over HTTP to
 * check the integration output. The filter adds a deflated, Base64-encoded comment before the
 * closing body tag only when the integration header is sent. The example servlet appends a plain
 * Base64 comment after its page when a query parameter asks for it.
 */
package com.obvelor.lisaint.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.InflaterOutputStream;

import org.apache.commons.codec.binary.Base64;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.obvelor.lisaint.Integrator;
import com.obvelor.lisaint.TransInfo;

/** The web app of src/main/webapp (its WEB-INF/web.xml) in Jetty on a free port of 127.0.0.1. */
class WebAppTest {

  private static Server server;
  private static String base;

  @BeforeAll
  static void start() throws Exception {
    // Port 0 lets the system choose, and base is then built from the port the connector actually
    // bound.
    server = new Server(new InetSocketAddress("127.0.0.1", 0));
    server.setHandler(new WebAppContext("src/main/webapp", "/"));
    server.start();
    base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
  }

  @AfterAll
  static void stop() throws Exception {
    server.stop();
  }

  private static String get(String path, boolean lisaHeader) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
    if (lisaHeader) {
      c.setRequestProperty(ServletIntegrator.LISAINTEGRATION_HTTP_HDR_KEY, "on");
    }
    // Any status other than 200 fails the test here, before the body is read.
    assertEquals(200, c.getResponseCode());
    try (InputStream in = c.getInputStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  private static String page() throws Exception {
    return new String(Files.readAllBytes(Paths.get("src/main/webapp/index.html")), StandardCharsets.UTF_8);
  }

  @Test
  void filterAppendsTheIntegrationToThePage() throws Exception {
    String body = get("/index.html", true);
    String page = page();
    // The pattern is anchored at the end of the body, so the comment must come last, just before
    // the closing body and html tags.
    Matcher m = Pattern.compile("<p><!--<LISAINT2>(.*)</LISAINT2>-->\n</body></html>$").matcher(body);
    assertTrue(m.find(), body);
    // Everything before the comment must be the page file up to its closing body tag, so the
    // filter only appends.
    assertEquals(page.substring(0, page.indexOf("</body>")), body.substring(0, m.start()));

    ByteArrayOutputStream xml = new ByteArrayOutputStream();
    // The payload is deflated, and closing the stream flushes the last inflated bytes into xml
    // before it is read.
    try (InflaterOutputStream out = new InflaterOutputStream(xml)) {
      out.write(Base64.decodeBase64(m.group(1)));
    }
    Integrator back = Integrator.fromXML(xml.toString("UTF-8"));
    assertEquals(base + "/index.html", back.getCurTrans().getName());
    assertTrue(xml.toString("UTF-8").contains("<type>http-in</type>"), xml.toString("UTF-8"));
    assertTrue(back.getAttribute(ServletIntegrator.SESSIONID_KEY).length() > 0);
  }

  @Test
  void filterLeavesThePageAloneWithoutTheHeader() throws Exception {
    assertEquals(page(), get("/index.html", false));
  }

  @Test
  void exampleServletReportsItsProperty() throws Exception {
    // Here integration is switched on by the lisa.int query parameter rather than the header, and
    // the comment follows the closing html tag.
    String body = get("/servlet?lisa.int=on&action=prop", false);
    Matcher m = Pattern.compile("</html>\\s*<!-- <LISAINT>(.*)</LISAINT> -->").matcher(body);
    assertTrue(m.find(), body);
    // Unlike the filter's payload, this one is only Base64-encoded, not deflated.
    String xml = new String(Base64.decodeBase64(m.group(1)), StandardCharsets.UTF_8);
    TransInfo t = Integrator.fromXML(xml).getCurTrans();
    assertEquals("Hello World", t.getName());
    assertTrue(xml.contains("<Key>LISA-KEY</Key>\n<Value>LISA-PROP</Value>"), xml);
  }
}
