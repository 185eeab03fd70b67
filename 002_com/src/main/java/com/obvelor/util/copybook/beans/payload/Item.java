/*
 * Represents one node of a copybook tree, carrying a field's value, binary flag, pad length and
 * original length, plus a link back to its owning copybook. The three child-mutation overrides
 * keep the grouping flag in step with the child list, so callers that change children through them
 * need not set it by hand.
 */
package com.obvelor.util.copybook.beans.payload;

import java.util.List;

/**
 * <code>Item</code> is a single node in the copybook structure.  It holds the data, formatting, and size
 * information for a single field, and becomes a grouping item once it has children.
 */
public class Item extends Copybook {

  private boolean binary           = false;
  private int     leftPadLength    = 0;
  private int     originLength     = 0;
  private String  value;
  private boolean isGrouping       = false;

  private Copybook copybookOwner;

  public boolean isBinary() {
    return binary;
  }

  public void setBinary(boolean binary) {
    this.binary = binary;
  }

  public int getLeftPadLength() {
    return leftPadLength;
  }

  public void setLeftPadLength(int leftPadLength) {
    this.leftPadLength = leftPadLength;
  }

  public int getOriginLength() {
    return originLength;
  }

  public void setOriginLength(int originLength) {
    this.originLength = originLength;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public boolean isGrouping() {
    return isGrouping;
  }

  public void setGrouping(boolean grouping) {
    isGrouping = grouping;
  }

  @Override
  public void setChildren(List<Item> children) {
    super.setChildren(children);
    if (children.size() > 0) {
      setGrouping(true);
    }
  }

  @Override
  public void addChild(Item child) {
    super.addChild(child);
    setGrouping(true);
  }

  @Override
  public void removeChild(Item item) {
    // Clears the grouping flag once the last child is gone, so a former group reads as a plain
    // field again.
    super.removeChild(item);
    if (getChildren().size() == 0) {
      setGrouping(false);
    }
  }

  public Copybook getCopybookOwner() {
    return copybookOwner;
  }

  public void setCopybookOwner(Copybook copybookOwner) {
    this.copybookOwner = copybookOwner;
  }
}
