package com.obvelor.lisa.remote.lek;

/**
 * One event that the test side asks for through a frame's LEK info: its id (14 sets a property,
 * 21 and 41 are test events), a key and value, a message, and the node to execute next.
 */
public class LEKEvent {

  private int evtId;
  private String key;
  private String value;
  private String msg;
  private String next;

  public LEKEvent(int evtId, String key, String value, String msg, String next) {
    this.evtId = evtId;
    this.key = key;
    this.value = value;
    this.msg = msg;
    this.next = next;
  }

  public int getEvtId() {
    return evtId;
  }

  public String getKey() {
    return key;
  }

  public String getValue() {
    return value;
  }

  public String getMsg() {
    return msg;
  }

  public String getNext() {
    return next;
  }
}
