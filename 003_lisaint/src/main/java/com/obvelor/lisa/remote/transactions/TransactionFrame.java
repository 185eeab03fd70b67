package com.obvelor.lisa.remote.transactions;

import com.obvelor.lisaint.agent.ExtraFrameInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One frame of a transaction as an agent records it: a call into or out of a component, with its
 * category, identity, payloads, timings and child frames. Durations are in nanoseconds, the start
 * time in milliseconds.
 */
public class TransactionFrame {

  private String frameId;
  private String transactionId;
  private String agentGuid;
  private String className;
  private String method;
  private int category;
  private boolean incoming;
  private boolean outgoing;
  private String localIP;
  private String remoteIP;
  private String threadName;
  private String state;
  private String request;
  private String response;
  private String result;
  private String lekInfo;
  private long time;
  private long clockDuration;
  private long cpuDuration;
  private ExtraFrameInfo extraInfo;
  private List<TransactionFrame> children = new ArrayList<TransactionFrame>();

  public TransactionFrame() {
  }

  public String getFrameId() {
    return frameId;
  }

  public void setFrameId(String frameId) {
    this.frameId = frameId;
  }

  public String getTransactionId() {
    return transactionId;
  }

  public void setTransactionId(String transactionId) {
    this.transactionId = transactionId;
  }

  public String getAgentGuid() {
    return agentGuid;
  }

  public void setAgentGuid(String agentGuid) {
    this.agentGuid = agentGuid;
  }

  public String getClassName() {
    return className;
  }

  public void setClassName(String className) {
    this.className = className;
  }

  public String getMethod() {
    return method;
  }

  public void setMethod(String method) {
    this.method = method;
  }

  public int getCategory() {
    return category;
  }

  public void setCategory(int category) {
    this.category = category;
  }

  public boolean isIncoming() {
    return incoming;
  }

  public void setIncoming(boolean incoming) {
    this.incoming = incoming;
  }

  public boolean isOutgoing() {
    return outgoing;
  }

  public void setOutgoing(boolean outgoing) {
    this.outgoing = outgoing;
  }

  public String getLocalIP() {
    return localIP;
  }

  public void setLocalIP(String localIP) {
    this.localIP = localIP;
  }

  public String getRemoteIP() {
    return remoteIP;
  }

  public void setRemoteIP(String remoteIP) {
    this.remoteIP = remoteIP;
  }

  public String getThreadName() {
    return threadName;
  }

  public void setThreadName(String threadName) {
    this.threadName = threadName;
  }

  /** @return the frame's description as XML text (e.g. the URL of an http frame) */
  public String getState() {
    return state;
  }

  public void setState(String state) {
    this.state = state;
  }

  public String getRequest() {
    return request;
  }

  public void setRequest(String request) {
    this.request = request;
  }

  public String getResponse() {
    return response;
  }

  public void setResponse(String response) {
    this.response = response;
  }

  public String getResult() {
    return result;
  }

  public void setResult(String result) {
    this.result = result;
  }

  /** @return the LEK events of the frame, as read by LEKEncoder.decode */
  public String getLekInfo() {
    return lekInfo;
  }

  public void setLekInfo(String lekInfo) {
    this.lekInfo = lekInfo;
  }

  public long getTime() {
    return time;
  }

  public void setTime(long time) {
    this.time = time;
  }

  public long getClockDuration() {
    return clockDuration;
  }

  public void setClockDuration(long clockDuration) {
    this.clockDuration = clockDuration;
  }

  public long getCpuDuration() {
    return cpuDuration;
  }

  public void setCpuDuration(long cpuDuration) {
    this.cpuDuration = cpuDuration;
  }

  /** @return the exceptions, SQL and log lines recorded for this frame, or null */
  public ExtraFrameInfo getExtraInfo() {
    return extraInfo;
  }

  public void setExtraInfo(ExtraFrameInfo extraInfo) {
    this.extraInfo = extraInfo;
  }

  /** @return the child frames; the live list */
  public List<TransactionFrame> getChildren() {
    return children;
  }
}
