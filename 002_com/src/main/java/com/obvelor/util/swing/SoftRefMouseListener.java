/*
 * Forwards mouse events to a softly held target. Each of the five mouse callbacks reads the soft
 * reference, drops the event if the target has been cleared, and otherwise passes the target and
 * event to the abstract method of the same name.
 */
package com.obvelor.util.swing;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

/**
 * MouseListener wrapper that holds onto the original
 * object softly so as not to barricade it 
 */
public abstract class SoftRefMouseListener
  implements MouseListener {

  private Reference ref;

  /**
   * Leaves ref null; setTarget is required before the listener receives events.
   */
  public SoftRefMouseListener () {
    ;
  }
  
  public SoftRefMouseListener (Object target) {
    setTarget (target);
  }

  /**
   * Replacing the reference sends all later callbacks to the new target.
   */
  public void setTarget (Object o) {
    ref = new SoftReference (o);
  }

  public void mouseClicked (MouseEvent e) {
    Object  o = ref.get();
    if (o == null)
      return;
    mouseClicked(o, e);
  }

  public abstract void mouseClicked (Object target, MouseEvent e);

  public void mousePressed (MouseEvent e) {
    Object  o = ref.get();
    if (o == null)
      return;
    mousePressed(o, e);
  }

  public abstract void mousePressed (Object target, MouseEvent e);

  public void mouseReleased (MouseEvent e) {
    Object  o = ref.get();
    if (o == null)
      return;
    mouseReleased(o, e);
  }

  public abstract void mouseReleased (Object target, MouseEvent e);

  public void mouseEntered (MouseEvent e) {
    Object  o = ref.get();
    if (o == null)
      return;
    mouseEntered(o, e);
  }

  public abstract void mouseEntered (Object target, MouseEvent e);

  public void mouseExited (MouseEvent e) {
    Object  o = ref.get();
    if (o == null)
      return;
    mouseExited(o, e);
  }

  public abstract void mouseExited (Object target, MouseEvent e);
}
