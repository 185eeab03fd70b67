package com.obvelor.util.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

/**
 * ActionListener wrapper that holds onto the original
 * object softly so as not to barricade it 
 */
public abstract class SoftRefActionListener
  implements ActionListener {

  /**
   * Stays null with the no-arg constructor until setTarget is called. It must be set before the
   * first event arrives.
   */
  private Reference ref;

  public SoftRefActionListener () {
    ;
  }
  
  public SoftRefActionListener (Object target) {
    setTarget (target);
  }

  public void setTarget (Object o) {
    ref = new SoftReference (o);
  }

  /**
   * Once the target has been collected, events are dropped silently.
   */
  public void actionPerformed (ActionEvent e) {
    Object  o = ref.get();
    if (o == null)
      return;
    actionPerformed(o, e);
  }

  public abstract void actionPerformed (Object target, ActionEvent e);
}
