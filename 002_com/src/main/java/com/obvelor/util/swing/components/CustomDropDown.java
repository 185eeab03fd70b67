/*
 * Builds a combo-like control from a text field and a south-pointing arrow button, with a
 * JPopupMenu that holds one subclass component in the centre of its BorderLayout. The arrow
 * button, a mouse press on a non-editable field, and the Down key open the popup below the panel,
 * and a second toggle or Escape closes it. Every hide ends in popupClosed, including hidePopup on
 * a popup that is already hidden, so a subclass can read its component back in that one place.
 * Change listeners are only stored here; subclasses decide when to call fireStateChanged.
 */
package com.obvelor.util.swing.components;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * A text display with an arrow button that drops down a popup holding one component. Subclasses
 * put their component in with addToPopup, set the shown text, and hear of the popup closing
 * through popupClosed. Down or Alt+Down opens the popup, Escape closes it.
 */
public abstract class CustomDropDown
    extends JPanel
    implements KeyListener, ActionListener
{
    private JTextField display = new JTextField(10);
    private JButton arrow = new BasicArrowButton(SwingConstants.SOUTH);
    private JPopupMenu popup = new JPopupMenu();
    private EventListenerList listenerList = new EventListenerList();

    /**
     * @param editable whether the text can be typed in; when not, a click on it drops down the popup.
     */
    public CustomDropDown(boolean editable)
    {
        super(new BorderLayout());

        display.setEditable(editable);
        // A read-only field stays out of the focus cycle, so key strokes reach the panel itself,
        // which carries the same key listener.
        display.setFocusable(editable);
        add(display, BorderLayout.CENTER);
        add(arrow, BorderLayout.EAST);
        // The arrow takes no focus on a click; actionPerformed instead gives focus to the panel,
        // whose key listener handles Down and Escape.
        arrow.setFocusable(false);
        arrow.addActionListener(this);

        popup.setLayout(new BorderLayout());
        popup.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) { }
            // popupClosed is hooked only to will-become-invisible, which JPopupMenu fires when it
            // is hidden by setVisible(false) as well as by a click outside.
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) { popupClosed(); }
            public void popupMenuCanceled(PopupMenuEvent e) { }
        });

        if (!editable)
        {
            display.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    if (isEnabled())
                    {
                        requestFocusInWindow();
                        togglePopup();
                    }
                }
            });
        }
        setFocusable(true);
        addKeyListener(this);
        display.addKeyListener(this);
    }

    public void setText(String text)
    {
        display.setText(text);
    }

    public String getText()
    {
        return display.getText();
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        display.setEnabled(enabled);
        arrow.setEnabled(enabled);
    }

    protected void addToPopup(Component c)
    {
        // The popup's size follows this component's preferred size, since it sits in the centre of
        // the popup's BorderLayout.
        popup.add(c, BorderLayout.CENTER);
    }

    public boolean isPopupVisible()
    {
        return popup.isVisible();
    }

    public void showPopup()
    {
        // The popup opens at the panel's bottom-left corner, so it drops down just below the
        // control.
        popup.show(this, 0, getHeight());
    }

    /**
     * popupClosed follows, also when the popup was not showing.
     */
    public void hidePopup()
    {
        // Hiding a visible popup reaches popupClosed through the popup listener; the else branch
        // calls it directly, so callers get the callback either way.
        if (popup.isVisible())
            popup.setVisible(false);
        else
            popupClosed();
    }

    private void togglePopup()
    {
        if (popup.isVisible())
            hidePopup();
        else
            showPopup();
    }

    /**
     * Called whenever the popup goes away.
     */
    protected void popupClosed()
    {
    }

    public void addChangeListener(ChangeListener l)
    {
        listenerList.add(ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l)
    {
        listenerList.remove(ChangeListener.class, l);
    }

    protected void fireStateChanged()
    {
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener l : listenerList.getListeners(ChangeListener.class))
            l.stateChanged(event);
    }

    public void keyPressed(KeyEvent event)
    {
        switch (event.getKeyCode())
        {
            case KeyEvent.VK_DOWN:
                // While the control is disabled or the popup is already open, the key is left
                // unconsumed for other listeners. No modifier is checked, so Down and Alt+Down
                // both land here.
                if (!popup.isVisible() && isEnabled())
                {
                    event.consume();
                    showPopup();
                }
                break;
            case KeyEvent.VK_ESCAPE:
                if (popup.isVisible())
                {
                    event.consume();
                    hidePopup();
                }
                break;
        }
    }

    public void keyReleased(KeyEvent event)
    {
    }

    public void keyTyped(KeyEvent event)
    {
    }

    /** The arrow button drops the popup down or takes it away. */
    public void actionPerformed(ActionEvent event)
    {
        if (event.getSource() == arrow)
        {
            // Focus moves to the panel before the toggle, so that a following Escape reaches this
            // key listener.
            requestFocusInWindow();
            togglePopup();
        }
    }
}
