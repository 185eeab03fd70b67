package com.obvelor.lisaint.agent;

import com.obvelor.lisaint.ExceptionInfo;
import com.obvelor.lisaint.LoggedMessage;
import com.obvelor.lisaint.LoggedSql;

import java.util.ArrayList;
import java.util.List;

/**
 * What an agent keeps for a frame besides its payloads: the exceptions, SQL statements and log
 * lines seen while it ran. The lists are live.
 */
public class ExtraFrameInfo {

  private List<ExceptionInfo> exceptions = new ArrayList<ExceptionInfo>();
  private List<LoggedSql> sqls = new ArrayList<LoggedSql>();
  private List<LoggedMessage> logs = new ArrayList<LoggedMessage>();

  public List<ExceptionInfo> getExceptions() {
    return exceptions;
  }

  public List<LoggedSql> getSqls() {
    return sqls;
  }

  public List<LoggedMessage> getLogs() {
    return logs;
  }
}
