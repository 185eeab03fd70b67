package com.obvelor.util.copybook.beans.payload;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * A named part of a {@link Payload}, holding its parsed copybooks in order.
 */
public class Section {

  private String         name;
  private List<Copybook> copybooks = Lists.newArrayList();

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public List<Copybook> getCopybooks() {
    return copybooks;
  }

  public void addCopybook(Copybook copybook) {
    getCopybooks().add(copybook);
  }
}
