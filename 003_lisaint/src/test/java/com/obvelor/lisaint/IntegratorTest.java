/*
 * Checks that an Integrator tree survives a trip through its XML text. A transaction with a
 * component that carries an exception, a test event, SQL, an EJB call, a log entry and a child is
 * written, read back and written again. Broken XML must be refused.
 */
package com.obvelor.lisaint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class IntegratorTest {

  @Test
  void xmlRoundTripGivesTheSameTree() throws Exception {
    Integrator i = new Integrator();
    i.putAttribute("session", "s-1");
    TransInfo t = i.startTransaction("checkout");
    t.setLISAProp("total", 42);
    t.setNextNode("pay");
    // The line holds <, >, & and quotes, so the round trip also checks how element text is escaped
    // and read back.
    t.log("a <tagged> & \"quoted\" line");
    CompInfo c = t.newChildComp("db");
    c.setType("jdbc");
    c.setRequest("select 1");
    c.setException(new IllegalStateException("boom"));
    c.sendLISATestEvent(21, "short", "long\ntext");
    c.addLoggedSql(new LoggedSql("select * from t where a < 2"));
    c.addEjbEvent("Bean.call()");
    c.addLogMessage("app", "WARN", "careful");
    c.newChildComp("leaf").setBuildStatus("S", "");
    c.finished();

    String xml = i.toXML();
    Integrator back = Integrator.fromXML(xml);
    // Comparing the two texts catches any field that toXML writes but fromXML drops or changes.
    assertEquals(xml, back.toXML());

    TransInfo bt = back.getCurTrans();
    assertEquals("checkout", bt.getTransID());
    assertEquals("pay", bt.getForcedNode());
    assertEquals("s-1", back.getAttribute("session"));
    CompInfo bc = bt.getChildren().get(0);
    // assertSame requires the child's parent link to point at the read-back transaction object
    // itself.
    assertSame(bt, bc.getParent());
    ExceptionInfo ei = bc.getExceptionList().get(0);
    assertEquals("boom", ei.getMsg());
    assertEquals(c.getExceptionList().get(0).getStack(), ei.getStack());
    assertEquals(c.getJvmInfo().getWallclockMillis(), bc.getJvmInfo().getWallclockMillis());
    assertEquals(c.getJvmInfo().getThreadName(), bc.getJvmInfo().getThreadName());
    assertEquals("leaf", bc.getChildren().get(0).getName());

    // a tree read from another process keeps that process's id, and the local ones keep theirs
    String pid = c.getJvmInfo().getProcessId();
    Integrator remote = Integrator.fromXML(xml.replace("processId=\"" + pid + "\"", "processId=\"999999\""));
    assertEquals("999999", remote.getCurTrans().getChildren().get(0).getJvmInfo().getProcessId());
    assertEquals(pid, c.getJvmInfo().getProcessId());
  }

  @Test
  void unreadableXmlIsRefused() {
    // An unclosed document must make fromXML throw rather than return a partial tree.
    assertThrows(Exception.class, () -> Integrator.fromXML("<LisaInt><Transaction>"));
  }
}
