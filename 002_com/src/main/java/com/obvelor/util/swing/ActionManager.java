/*
 * Attaches to one component as its mouse and mouse-motion listener, optionally owns a popup menu,
 * and registers Swing Actions as popup items and focused-key bindings. Presses and releases record
 * the pointer position and show the popup when the platform treats them as a popup trigger. A
 * left-button double click runs the action given to registerDblClickAction. The unregister methods
 * strip listeners, keystrokes and menu items again.
 */
package com.obvelor.util.swing;

import com.obvelor.util.SoftActionHolder;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;

public class ActionManager implements MouseListener {
    private JComponent onThis;
    private JPopupMenu pop;
    private Action dblClick;
    /**
     * Updated on every press, release, move and drag, in the component's coordinates. It stays
     * null until the first such event.
     */
    private Point lastMousePoint;
    private MouseMotionListener motionListener;

    public ActionManager(JComponent onThis, boolean wantPopup) {
        this.onThis = onThis;

        // Without a popup, every popup-related method here does nothing, and isEventFromPopup
        // returns false.
        if (wantPopup)
            pop = new JPopupMenu();

        onThis.addMouseListener(this);
        motionListener = new MouseMotionListener() {
            public void mouseDragged(MouseEvent event) {
                lastMousePoint = event.getPoint();
            }

            public void mouseMoved(MouseEvent event) {
                lastMousePoint = event.getPoint();
            }
        };
        onThis.addMouseMotionListener(motionListener);
    }

    public void mouseClicked(MouseEvent e) {
        // is it the left button double click?
        if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0 && e.getClickCount() == 2) {
            if (dblClick != null)
                dblClick.actionPerformed(new ActionEvent(e, 2, ""));
        }
    }

    public void mousePressed(MouseEvent e) {
        lastMousePoint = e.getPoint();
        // The trigger is checked on both press and release because platforms differ in which of
        // the two is the popup trigger.
        if (e.isPopupTrigger())
            doPopup(e);
    }

    public void mouseReleased(MouseEvent e) {
        lastMousePoint = e.getPoint();
        if (e.isPopupTrigger())
            doPopup(e);
    }

    public void mouseEntered(MouseEvent event) {
        // nothing to do
    }

    public void mouseExited(MouseEvent event) {
        // nothing to do
    }

    public void doPopup(MouseEvent e) {
        if (pop != null) {
            customizePopupMenu(pop, e);
            // The menu appears at the click point, in the coordinates of the event's source.
            pop.show((Component)e.getSource(), e.getX(), e.getY());
        }
    }

    public boolean isEventFromPopup(ActionEvent ae) {
        if (pop == null)
            return false;

        // Decides only by whether the source's class name contains "PopupMenu".
        String cls = ae.getSource().getClass().getName();
        return cls.indexOf("PopupMenu") > -1;
    }

    public Point getLastMousePoint() {
        return lastMousePoint;
    }

    public void addPopupSeparator() {
        addPopupSeparator(-1);
    }

    public void addPopupSeparator(int atIndex) {
        if (pop == null)
            return;

        // A negative index appends the separator, and any other index inserts it at that position.
        if (atIndex > -1)
            pop.insert(new JPopupMenu.Separator(), atIndex);
        else
            pop.add(new JPopupMenu.Separator());
    }

    /**
     * The same action runs on double click and, when a keystroke is given, through that key. A
     * later call replaces the double-click action.
     */
    public void registerDblClickAction(boolean inPopup, Action action, KeyStroke ks) {
        dblClick = action;
        registerAction(inPopup, action, ks);
    }

    public void registerAction(Action action, KeyStroke ks) {
        registerAction(true, action, ks);
    }

    public void registerAction(boolean inPopup, Action action, KeyStroke ks) {
        registerAction(inPopup, -1, action, ks);
    }

    /**
     * A keystroke is also stored as the action's accelerator, so menu items built from the action
     * show the key. Popup items are appended for a negative index and inserted otherwise.
     */
    public void registerAction(boolean inPopup, int popupIndex, Action action, KeyStroke ks) {
        if (ks != null) {
            action.putValue(Action.ACCELERATOR_KEY, ks);
        }

        if (inPopup && pop != null) {
            if (popupIndex > -1)
                pop.insert(action, popupIndex);
            else
                pop.add(action);
        }

        // The key binding uses a SoftActionHolder built from the action rather than the action
        // itself, and fires only while the component has focus.
        SoftActionHolder ah = new SoftActionHolder(action);
        if (ks != null) {
            onThis.registerKeyboardAction(ah, ks, JComponent.WHEN_FOCUSED);
        }
    }

    // ----------------------------------------------------------------------
    // ----------------------- clean up code --------------------------------
    // ----------------------------------------------------------------------

    public void unregisterAll() {
        // Removes every keystroke and every mouse listener on the component, not only those added
        // here, plus this manager's motion listener. The popup is emptied but kept, whereas
        // unregisterMenu also drops it so later registrations skip the popup.
        if (pop != null) {
            clearMenu(pop);
            removeAllKeyStrokes(pop);
        }

        removeAllKeyStrokes(onThis);
        removeAllMouseListeners(onThis);
        onThis.removeMouseMotionListener(motionListener);
    }

    public void unregisterMenu() {
        if (pop != null) {
            clearMenu(pop);
            removeAllKeyStrokes(pop);
            pop = null;
        }
    }

    /**
     * Meant for components without a manager; it strips only keystrokes and mouse listeners, so
     * motion listeners stay.
     */
    public static void unregisterAll(JComponent comp) {
        removeAllKeyStrokes(comp);
        removeAllMouseListeners(comp);
    }

    public static void clearMenu(JPopupMenu menu) {
        MenuElement[] items = menu.getSubElements();
        if (items != null) {
            // Each item is disabled and stripped of action listeners and keystrokes before the
            // menu is emptied.
            for (int i = 0; i < items.length; i++) {
                MenuElement item = items[i];
                if (item instanceof JMenuItem) {
                    JMenuItem togo = (JMenuItem)item;
                    removeAllListeners(togo);
                    togo.setEnabled(false);
                }
            }
        }

        menu.removeAll();
        removeAllKeyStrokes(menu);
    }

    /**
     * Works like the popup version, but keystrokes on the menu itself are left in place.
     */
    public static void clearMenu(JMenu menu) {
        Component[] items = menu.getMenuComponents();
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                Component item = items[i];
                if (item instanceof JMenuItem) {
                    JMenuItem togo = (JMenuItem)item;
                    removeAllListeners(togo);
                    togo.setEnabled(false);
                }
            }
        }

        menu.removeAll();
    }

    public void removeMenuItem(Action action) {
        if (null == pop) {
            return;
        }
        MenuElement[] items = pop.getSubElements();
        if (items != null) {
            // Only the first item whose action is this exact instance is stripped and disabled,
            // and it stays in the popup.
            for (int i = 0; i < items.length; i++) {
                MenuElement item = items[i];
                if (item instanceof JMenuItem) {
                    JMenuItem togo = (JMenuItem)item;
                    if (togo.getAction() == action) {
                        removeAllListeners(togo);
                        togo.setEnabled(false);
                        break;
                    }
                }
            }
        }
    }

    public static void removeAllListeners(JMenuItem menu) {
        // getListeners hands back an array snapshot, so removing listeners inside the loop does
        // not disturb the iteration.
        ActionListener[] ls = menu.getListeners(ActionListener.class);
        if (ls != null) {
            for (int i = 0; i < ls.length; i++) {
                ActionListener l = ls[i];
                menu.removeActionListener(l);
            }
        }

        removeAllKeyStrokes(menu);
    }

    public static void removeAllKeyStrokes(JComponent comp) {
        if (comp == null)
            return;

        KeyStroke[] keys = comp.getRegisteredKeyStrokes();
        if (keys != null) {
            for (int i = 0; i < keys.length; i++) {
                KeyStroke key = keys[i];
                comp.unregisterKeyboardAction(key);
            }
        }
    }

    public static void removeAllMouseListeners(JComponent comp) {
        if (comp == null)
            return;

        MouseListener[] ls = comp.getMouseListeners();
        if (ls != null) {
            for (int i = 0; i < ls.length; i++) {
                MouseListener ml = ls[i];
                comp.removeMouseListener(ml);
            }
        }

    }

    /**
     * Allows for modification of the popup menu right before it is shown
     * <p>
     * The default implementation is a no-op
     */
    protected void customizePopupMenu(JPopupMenu popupMenu, MouseEvent mouseEvent) {
        // nothing to do
    }
}
