/*
 * Drives TestHarness as an application would: it opens nested contexts, carries a context in a JMS
 * message, makes calls with nothing open and taps log4j. Results are read back through the XML
 * helpers or Integrator.fromXML. Each test must close whatever it opens.
 */
package com.obvelor.lisaint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.InflaterOutputStream;

import org.apache.activemq.command.ActiveMQTextMessage;
import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import com.obvelor.lisaint.utils.DoNotUseThisXMLUtils;

class TestHarnessTest {

  /**
   * Runs after every test on the test thread, so a test that leaves a context open fails here and
   * does not leak it into the next test.
   */
  @AfterEach
  void nothingLeftOpen() {
    assertFalse(TestHarness.isActive());
  }

  /**
   * Counts the occurrences of part taken literally. The limit -1 keeps trailing empty pieces, so
   * "a<x>b<x>" splits into 3 pieces and gives 2.
   */
  private static int count(String s, String part) {
    return s.split(java.util.regex.Pattern.quote(part), -1).length - 1;
  }

  @Test
  void nestedContextReturnsTheWholeTree() throws Exception {
    TestHarness.openOnCurrentThread("outer");
    TestHarness.setLisaProp("k1", "v1");
    TestHarness.setDeferredLisaProp("late", "yes");
    TestHarness.log("direct line");
    Logger.getLogger("app.service").info("from log4j");
    TestHarness.openOnCurrentThread("inner");
    TestHarness.setLisaProp("k2", "v2");
    String child = TestHarness.closeOnCurrentThread();
    // Raised after the inner context is closed, the exception lands on the outer one. It sets
    // failTest to true with its message and makes buildStatus F.
    TestHarness.addExceptionEvent(new IllegalStateException("went wrong"));
    String xml = TestHarness.closeOnCurrentThread();

    assertTrue(child.startsWith("<CompInfo>") && child.contains("<name>inner</name>"), child);
    assertTrue(xml.startsWith("<?xml") && xml.contains("<LisaInt ver=\"1.0\">"), xml);
    Element ti = DoNotUseThisXMLUtils.findChildElement(DoNotUseThisXMLUtils.findChildElement(
        DoNotUseThisXMLUtils.openXMLDocFromStrBuffer(xml).getDocumentElement(), "Transaction"), "TransInfo");
    assertEquals("true", DoNotUseThisXMLUtils.findChildGetItsText(ti, "failTest"));
    assertEquals("went wrong", DoNotUseThisXMLUtils.findChildGetItsText(ti, "failTestMsg"));
    Element root = DoNotUseThisXMLUtils.findChildElement(ti, "CompInfo");
    assertEquals("outer", DoNotUseThisXMLUtils.findChildGetItsText(root, "name"));
    assertEquals("F", DoNotUseThisXMLUtils.findChildGetItsText(root, "buildStatus"));
    // The property set with setDeferredLisaProp is written as well; Key and Value sit on separate
    // lines because each element is streamed on its own line.
    assertTrue(xml.contains("<Key>k1</Key>\n<Value>v1</Value>") && xml.contains("<Key>late</Key>"), xml);
    assertTrue(xml.contains("<message>direct line</message>"), xml);
    assertTrue(xml.contains("<logger>app.service</logger>\n<level>INFO</level>\n<message>from log4j</message>"), xml);
    // Exactly one ExInfo means the exception is recorded once, not once per level of the tree.
    assertEquals(1, count(xml, "<ExInfo>"), xml);
    Element inner = (Element) DoNotUseThisXMLUtils.getChildNodeList(
        DoNotUseThisXMLUtils.findChildElement(root, "Children"), "CompInfo").get(0);
    assertEquals("inner", DoNotUseThisXMLUtils.findChildGetItsText(inner, "name"));
  }

  @Test
  void jmsMessageWithReadOnlyPropertiesCarriesTheContext() throws Exception {
    ActiveMQTextMessage msg = new ActiveMQTextMessage();
    msg.setJMSCorrelationID("corr-42");
    msg.setIntProperty("count", 3);
    msg.setReadOnlyProperties(true);

    TestHarness.openOnCurrentThread(msg);
    TestHarness.setLisaProp("queue", "orders");
    TestHarness.closeOnCurrentThread(msg);

    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    try (InflaterOutputStream out = new InflaterOutputStream(bos)) {
      // The property holds Base64 text of zlib-compressed XML, so it is decoded and then inflated
      // before it is parsed.
      out.write(Base64.decodeBase64(msg.getStringProperty(TestHarness.LISAINTTAG2)));
    }
    Integrator back = Integrator.fromXML(bos.toString("UTF-8"));
    // The transaction takes its name from the message's JMS correlation id.
    assertEquals("corr-42", back.getCurTrans().getName());
    assertEquals(3, msg.getIntProperty("count"));
  }

  @Test
  void callsWithoutAnOpenContext() {
    // With nothing open, close returns an explanatory text and log and addExceptionEvent throw.
    // setLisaProp is ignored and no CompInfo is returned.
    assertTrue(TestHarness.closeOnCurrentThread().startsWith("Internal LISA transaction info object has not been set"));
    assertThrows(IllegalStateException.class, () -> TestHarness.log("x"));
    assertThrows(IllegalStateException.class, () -> TestHarness.addExceptionEvent(new RuntimeException()));
    TestHarness.setLisaProp("ignored", "v");
    assertNull(TestHarness.getCompInfoForCurrentThread());
  }

  @Test
  void rootTimingSpansItsChildren() throws Exception {
    TestHarness.openOnCurrentThread("outer");
    // The sleep comes before the inner context opens, so a wallclock of at least 80 ms shows the
    // transaction is timed from the outer open.
    Thread.sleep(80);
    TestHarness.openOnCurrentThread("inner");
    TestHarness.closeOnCurrentThread();
    String xml = TestHarness.closeOnCurrentThread();
    Integrator back = Integrator.fromXML(xml);
    assertTrue(back.getCurTrans().getJvmInfo().getWallclockMillis() >= 80, xml);
  }

  @Test
  void loggingIsTappedOnlyForTheOpenThreadAndRestored() throws Exception {
    Logger quiet = Logger.getLogger("quiet.part");
    quiet.setLevel(Level.WARN);
    TestHarness.openOnCurrentThread("t", false, false, null, Level.INFO);
    quiet.info("lowered while open");
    Thread other = new Thread(() -> quiet.info("other thread"));
    other.start();
    other.join();
    quiet.error("logged failure", new IllegalArgumentException("bad input"));
    String xml = TestHarness.closeOnCurrentThread();

    assertTrue(xml.contains("lowered while open") && xml.contains("<message>bad input</message>"), xml);
    assertFalse(xml.contains("other thread"), xml);
    assertTrue(xml.contains("<failTest>false</failTest>"), xml);
    // On close, quiet gets WARN back and no Log4JLisaAppender is left on the root logger.
    assertEquals(Level.WARN, quiet.getLevel());
    assertEquals(Collections.emptyList(), Collections.list(Logger.getRootLogger().getAllAppenders()).stream()
        .filter(a -> a instanceof Log4JLisaAppender).collect(java.util.stream.Collectors.toList()));

    // a named parent logger that already exists gets its own level back
    Logger svc = Logger.getLogger("svc.orders");
    svc.setLevel(Level.WARN);
    TestHarness.openOnCurrentThread("t", false, false, "svc.orders", Level.INFO);
    TestHarness.closeOnCurrentThread();
    assertEquals(Level.WARN, svc.getLevel());
  }

  @Test
  void harnessesOverlappingOnTwoThreadsRestoreTheLevelsWhenTheLastCloses() throws Exception {
    Logger shared = Logger.getLogger("svc.shared");
    shared.setLevel(Level.WARN);
    ExecutorService other = Executors.newSingleThreadExecutor();
    try {
      other.submit(() -> TestHarness.openOnCurrentThread("a", false, false, "svc.shared", Level.INFO)).get();
      TestHarness.openOnCurrentThread("b", false, false, "svc.shared", Level.INFO);
      other.submit(() -> { TestHarness.closeOnCurrentThread(); }).get();
      assertEquals(Level.INFO, shared.getLevel());
      TestHarness.closeOnCurrentThread();
      assertEquals(Level.WARN, shared.getLevel());

      // parent loggers that each open creates get their inherited level back
      other.submit(() -> TestHarness.openOnCurrentThread("a", false, false, "fresh.a", Level.INFO)).get();
      TestHarness.openOnCurrentThread("b", false, false, "fresh.b", Level.INFO);
      other.submit(() -> { TestHarness.closeOnCurrentThread(); }).get();
      TestHarness.closeOnCurrentThread();
      assertNull(Logger.getLogger("fresh.a").getLevel());
      assertNull(Logger.getLogger("fresh.b").getLevel());
    } finally {
      other.shutdown();
    }
  }
}
