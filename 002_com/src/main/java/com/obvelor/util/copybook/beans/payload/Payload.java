/*
 * Holds a parsed payload as an ordered list of sections, together with optional raw header and
 * footer text, a body string and an unknown flag; addSection appends sections in call order.
 */
package com.obvelor.util.copybook.beans.payload;

import com.google.common.collect.Lists;
import com.obvelor.util.StrUtil;

import java.util.List;

public class Payload {
  private List<Section> sections = Lists.newArrayList();
  private String        rawHeader;
  private String        rawFooter;
  private boolean isUnknown = false;
  private String body;

  public Payload() {
  }

  public List<Section> getSections() {
    return sections;
  }

  public void setSections(List<Section> sections) {
    this.sections = sections;
  }

  public void addSection(Section section) {
    getSections().add(section);
  }

  public String getRawHeader() {
    return rawHeader;
  }

  public void setRawHeader(String rawHeader) {
    this.rawHeader = rawHeader;
  }

  public String getRawFooter() {
    return rawFooter;
  }

  public void setRawFooter(String rawFooter) {
    this.rawFooter = rawFooter;
  }

  /**
   * True when either the header or the footer is non-empty, so a payload with only a footer still
   * counts.
   */
  public boolean hasHeaderFooter() {
    return !StrUtil.isEmpty(getRawHeader()) || !StrUtil.isEmpty(getRawFooter());
  }

  public boolean isUnknown() {
    return isUnknown;
  }

  public void setUnknown(boolean unknown) {
    isUnknown = unknown;
  }

  public String getBody() {
    return body;
  }

  public void setBody(String body) {
    this.body = body;
  }
}
