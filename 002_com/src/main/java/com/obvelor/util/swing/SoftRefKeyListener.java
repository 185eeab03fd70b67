/*
 * Forwards key events to a softly held target. Each of the three key callbacks reads the soft
 * reference, ignores the event once the reference has been cleared, and otherwise calls the
 * matching abstract method with the target.
 */
package com.obvelor.util.swing;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

/**
 * KeyListener wrapper that holds onto the original
 * object softly so as not to barricade it 
 */
public abstract class SoftRefKeyListener
  implements KeyListener {

  private Reference ref;

  /**
   * Leaves ref null, so setTarget must run before any key event arrives.
   */
  public SoftRefKeyListener () {
    ;
  }
  
  public SoftRefKeyListener (Object target) {
    setTarget (target);
  }

  public void setTarget (Object o) {
    ref = new SoftReference (o);
  }

  public void keyTyped (KeyEvent e) {
    Object  o = ref.get();
    if (o == null)
      return;
    keyTyped(o, e);
  }

  public abstract void keyTyped (Object target, KeyEvent e);

  public void keyPressed (KeyEvent e) {
    Object  o = ref.get();
    if (o == null)
      return;
    keyPressed(o, e);
  }

  public abstract void keyPressed (Object target, KeyEvent e);

  public void keyReleased (KeyEvent e) {
    Object  o = ref.get();
    if (o == null)
      return;
    keyReleased(o, e);
  }

  public abstract void keyReleased (Object target, KeyEvent e);
}
