/*
 * Builds small trees of TransactionFrame objects, runs them through
 * TransFrame2Integrator.transform and checks the resulting Integrator through its CompInfo getters
 * and through the text of toXML. The shared helper gives every frame the same transaction, thread,
 * address, start time and durations. The tests differ only in category, class, method and the
 * state, request and extra info set on top.
 */
package com.obvelor.lisaint.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvelor.lisa.remote.transactions.TransactionFrame;
import com.obvelor.lisaint.CompInfo;
import com.obvelor.lisaint.ExceptionInfo;
import com.obvelor.lisaint.Integrator;
import com.obvelor.lisaint.LoggedMessage;
import com.obvelor.lisaint.LoggedSql;
import com.obvelor.lisaint.TransInfo;

import org.junit.jupiter.api.Test;

class TransFrame2IntegratorTest {

  /**
   * Sets every field the conversion reads besides the per-test ones; the durations 5000000 and
   * 2000000 are what the first test's XML check expects as 5 milliseconds and 40 percent.
   */
  private static TransactionFrame frame(String id, int category, String cls, String method) {
    TransactionFrame f = new TransactionFrame();
    f.setFrameId(id);
    f.setTransactionId("tx-1");
    f.setCategory(category);
    f.setClassName(cls);
    f.setMethod(method);
    f.setThreadName("worker-1");
    f.setLocalIP("127.0.0.1");
    f.setTime(1000);
    f.setClockDuration(5000000);
    f.setCpuDuration(2000000);
    return f;
  }

  /**
   * The root frame carries an HTTP state, an LEK event list, an exception and a log line, and its
   * two children carry a SQL statement and a web-service state, so one transform covers each kind
   * of detail.
   */
  @Test
  void frameTreeBecomesAnIntegrator() throws Exception {
    TransactionFrame http = frame("f1", 20, "org.example.Servlet", "service");
    http.setIncoming(true);
    http.setState("<Http><Url>http://127.0.0.1:8080/shop/cart?item=3</Url></Http>");
    http.setResponse("<html>ok</html>");
    http.setLekInfo("<LEK><Event id=\"14\" key=\"orderId\" value=\"77\"/><Event id=\"21\" msg=\"checked\" next=\"pay\"/></LEK>");
    ExtraFrameInfo httpExtra = new ExtraFrameInfo();
    httpExtra.getExceptions().add(new ExceptionInfo(new IllegalStateException("cart locked")));
    httpExtra.getLogs().add(new LoggedMessage("shop", "INFO", "cart shown"));
    http.setExtraInfo(httpExtra);

    TransactionFrame jdbc = frame("f2", 50, "org.h2.jdbc.JdbcStatement", "executeQuery");
    ExtraFrameInfo jdbcExtra = new ExtraFrameInfo();
    jdbcExtra.getSqls().add(new LoggedSql("select * from cart"));
    jdbc.setExtraInfo(jdbcExtra);

    TransactionFrame ws = frame("f3", 23, "org.example.PriceClient", "price");
    ws.setOutgoing(true);
    ws.setRemoteIP("prices.example");
    ws.setState("<WebService><ProcessName>PriceService</ProcessName></WebService>");
    ws.setRequest("<price/>");
    // Children are added in this order, so the asserts below expect the JDBC frame at index 0 and
    // the web-service frame at index 1.
    http.getChildren().add(jdbc);
    http.getChildren().add(ws);

    Integrator i = new TransFrame2Integrator().transform(http);
    TransInfo root = i.getCurTrans();
    // The name is the URL's path; the host, the port and the ?item=3 query are dropped.
    assertEquals("/shop/cart", root.getName());
    // The forced node comes from the next attribute of the LEK event with id 21.
    assertEquals("pay", root.getForcedNode());
    assertEquals("cart locked", root.getExceptionList().get(0).getMsg());
    assertEquals("org.h2.jdbc.JdbcStatement.executeQuery", root.getChildren().get(0).getName());
    assertEquals("PriceService", root.getChildren().get(1).getName());

    String xml = i.toXML();
    assertTrue(xml.contains("<name>/shop/cart</name>\n<type>http</type>"), xml);
    assertTrue(xml.contains("<name>PriceService</name>\n<type>ws</type>"), xml);
    assertTrue(xml.contains("<receivingAddress>prices.example</receivingAddress>"), xml);
    assertTrue(xml.contains("<Key>orderId</Key>\n<Value>77</Value>"), xml);
    assertTrue(xml.contains("<id>21</id>\n<short>checked</short>"), xml);
    assertTrue(xml.contains("<Sql>select * from cart</Sql>") && xml.contains("<message>cart shown</message>"), xml);
    // 5000000 divided by 1000000 gives 5 milliseconds, and 2000000 of CPU out of 5000000 of wall
    // clock gives 40 percent.
    assertTrue(xml.contains("threadName=\"worker-1\" wallclockMillis=\"5\" threadCpuUtilizationPercent=\"40\""), xml);
  }

  @Test
  void remoteJavaFrameUsesTheCallAndItsResult() {
    TransactionFrame ejb = frame("e1", 40, "com.acme.OrderBean", "place");
    ejb.setRequest("42");
    ejb.setResult("done");
    CompInfo ci = new TransFrame2Integrator().transform(ejb).getCurTrans();
    // The name uses the simple class name, while the request line below keeps the full one with
    // the request text 42 inside the parentheses.
    assertEquals("OrderBean.place", ci.getName());
    assertTrue(ci.toXML().contains("<type>ejb</type>\n<request>com.acme.OrderBean.place(42)</request>\n<response>done</response>"), ci.toXML());
  }

  @Test
  void tibcoFrameWithoutStateIsNamedAfterItsClass() {
    // With no state set, the name falls back to the class name without its package.
    TransactionFrame bw = frame("b1", 64, "com.tibco.bw.Activity", "run");
    assertEquals("Activity", new TransFrame2Integrator().transform(bw).getCurTrans().getName());
  }
}
