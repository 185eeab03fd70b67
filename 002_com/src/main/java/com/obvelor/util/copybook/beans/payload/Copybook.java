package com.obvelor.util.copybook.beans.payload;

import com.google.common.collect.Lists;
import com.obvelor.util.copybook.beans.AbstractItem;

import java.util.List;

/**
 * <code>Copybook</code> is one parsed record, named after its top level, whose children are the record's items.
 * It owns itself, so OCCURS DEPENDING ON lookups search the whole record.
 */
public class Copybook extends AbstractItem<Item> {

  private String     name;
  private List<Item> children = Lists.newArrayList();

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public List<Item> getChildren() {
    return children;
  }

  public void setChildren(List<Item> children) {
    this.children = children;
  }

  public void addChild(Item child) {
    getChildren().add(child);
  }

  public void removeChild(Item child) {
    getChildren().remove(child);
  }

  /**
   * A record is a group as soon as it holds an item.
   */
  public boolean isGrouping() {
    return !getChildren().isEmpty();
  }

  public Copybook getCopybookOwner() {
    return this;
  }
}
