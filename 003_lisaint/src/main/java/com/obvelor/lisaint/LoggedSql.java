package com.obvelor.lisaint;

import com.obvelor.lisaint.utils.DoNotUseThisXMLUtils;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * An SQL statement recorded on a component.
 */
public class LoggedSql implements IReport {

  static final String SQL = "Sql";

  private String sql;

  LoggedSql() {
  }

  public LoggedSql(String sql) {
    this.sql = sql;
  }

  public String getSql() {
    return sql;
  }

  public void writeXML(PrintWriter pw) {
    DoNotUseThisXMLUtils.streamTagAndChild(pw, SQL, sql);
  }

  /**
   * @param e the Sql element itself
   */
  public void readXML(Element e) {
    sql = DoNotUseThisXMLUtils.getChildText(e);
  }
}
