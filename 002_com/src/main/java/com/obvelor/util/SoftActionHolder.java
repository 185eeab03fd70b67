package com.obvelor.util;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

import javax.swing.Action;

/**
 * <p>
 *
 * This wonderful code wraps an existing action in a SoftReference instead of holding a strong reference
 * to it.  This means views that make use of this can safely call 'append( "x", softActionHolderOfXAction" )
 * to add a menu item and be able to have the action still be reclaimable when the view goes out of scope.
 * This prevents memory leaks when views go out of scope.
 * <p>
 */

public class SoftActionHolder implements Action
{
  private Reference r;

  public SoftActionHolder(Action action)
  {
    r = new SoftReference(action);
  }

  private Action getAction()
  {
    return (Action) (r.get());
  }

  public Object getValue(String key)
  {
    Action a = getAction();
    if (a != null) return a.getValue(key);
    return null;
  }

  public void putValue(String key, Object value)
  {
    Action a = getAction();
    if (a != null) a.putValue(key, value);
  }

  public void setEnabled(boolean b)
  {
    Action a = getAction();
    if (a != null) a.setEnabled(b);
  }

  public boolean isEnabled()
  {
    Action a = getAction();
    if (a != null) return a.isEnabled();
    return false;
  }

  public void addPropertyChangeListener(PropertyChangeListener listener)
  {
    Action a = getAction();
    if (a != null) a.addPropertyChangeListener(listener);
  }

  public void removePropertyChangeListener(PropertyChangeListener listener)
  {
    Action a = getAction();
    if (a != null) a.removePropertyChangeListener(listener);
  }

  public void actionPerformed(ActionEvent e)
  {
    Action a = getAction();
    if (a != null) a.actionPerformed(e);
  }

}
