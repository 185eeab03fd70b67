/*
 * Shows a list of strings as a flat, label-like combo: a text label with the current choice plus
 * an icon, which opens a popup menu with one item per string when pressed. Choosing an item sets
 * the selected index, updates the label and fires an ActionEvent to listeners added through
 * addActionListener. The press listener is taken off while the popup is showing and put back after
 * it closes. An armed flag tracks whether the current choice is pre-highlighted in the menu until
 * the pointer moves into it. A faint gray background paints only while the pointer hovers over the
 * component.
 */
package com.obvelor.util.swing.controls;

import com.obvelor.util.module.ModuleITKOUtils;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/** A simple flat look combo box implementation.
 *
 */
public class FlatCombo
    extends JPanel {

    /**
     * Default drop-down icon from the module resources, used by the one-argument constructor.
     */
    private static final ImageIcon DEFAULT_ICON = ModuleITKOUtils.resources.getIcon("autogen.util.swing.PrefillCombo.str.2");

    /**
     * The array reference is kept as given. Menu items are built from it once, in the constructor,
     * while setSelectedIndex reads label text from it on each call.
     */
    private final String[] propertyCategories;

    /**
     * -1 means no selection, and the label is then empty.
     */
    private int selectedIndex = -1;
    private final JPopupMenu menu;
    private final JLabel label;
    private final MouseAdapter mouseListener;
    private final List<FlatMenuItem> items;
    /**
     * True from the moment the popup opens with the selected item highlighted until disArm first
     * removes that highlight.
     */
    private boolean armed;
    private final JLabel button;

    public FlatCombo(
        String[] propertyCategories) {
        this(propertyCategories, DEFAULT_ICON);
    }

    public FlatCombo(
        String[] propertyCategories,
        Icon icon) {
        super();

        this.propertyCategories = propertyCategories;

        label = new JLabel();

        setOpaque(false);
        // Alpha 40 of 255 gives a faint gray, and it paints only while hovering makes the panel
        // opaque.
        setBackground(new Color(85, 85, 85, 40));

        menu = new JPopupMenu();
        menu.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuCanceled(
                PopupMenuEvent e) {
            }

            public void popupMenuWillBecomeInvisible(
                PopupMenuEvent e) {
               
                // re-register the press listener once the popup has closed
                EventQueue.invokeLater(new Runnable() {
                    public void run() { 
                        removeMouseListener(mouseListener);
                        addMouseListener(mouseListener);
                    }
                });
            }

            public void popupMenuWillBecomeVisible(
                PopupMenuEvent e) {

                // While the popup is showing, a press on the combo cannot call menu.show again.
                removeMouseListener(mouseListener);

                Dimension size = new Dimension();
                Dimension preferredSize = menu.getLayout()
                                                  .preferredLayoutSize(menu);

                size.width = preferredSize.width;
                size.height = preferredSize.height;

                // The popup is at least as wide as the combo, and its height is left alone. For
                // example, a preferred width of 80 on a 120-wide combo becomes 120, while a
                // preferred width of 150 stays 150.
                if (size.width < getSize().width) {
                    size.width = getSize().width;
                }

                // Preferred, actual and maximum size are all set to the same value, so the popup
                // keeps the computed width.
                menu.setPreferredSize(size);
                menu.setSize(size);
                menu.setMaximumSize(size);
            }
        });
        
        // Once the pointer enters the popup, the pre-highlighted selection is cleared, so only the
        // item under the pointer looks armed.
        menu.addMouseListener(new MouseAdapter() {
        public void mouseEntered(MouseEvent e) { 
                disArm(); 
            }
	});
        
        
        // This runs before items exists, which works because setSelectedIndex touches only the
        // label and the array. With an empty array, 0 > 0 fails, so the label is empty and the
        // index is -1.
        setSelectedIndex(0);

        items = new ArrayList<FlatMenuItem>();

        for (int i = 0; i < propertyCategories.length; i++) {
            String propertyCategory = propertyCategories[i];

            // Each item carries its position i, so choosing it maps straight back to the array
            // index.
            FlatMenuItem flatMenuItem = new FlatMenuItem(propertyCategory, i);

            menu.add(flatMenuItem);
            items.add(flatMenuItem);
            
            // Any state change on an item, such as arming as the pointer passes over it, clears
            // the pre-highlight.
            flatMenuItem.addChangeListener(new ChangeListener(){
               public void stateChanged(ChangeEvent e) { disArm(); }
            });
        }

        mouseListener = new MouseAdapter() {
            public void mousePressed(
                MouseEvent e) {
                // Presses that are the platform's popup trigger do not open the menu.
                if (!e.isPopupTrigger()) {

                    // All items are disarmed and then only the selected one is armed, so the menu
                    // opens with the current choice highlighted.
                    for (FlatMenuItem item : items) {
                        item.setArmed(false);
                    }

                    if (selectedIndex > -1) {
                        items.get(selectedIndex).setArmed(true);
                    }
                    armed = true;

                    // The menu opens directly below the component, aligned with its left edge.
                    menu.show(FlatCombo.this, 0, getHeight());
                }
            }
        };

        // Remove-then-add keeps exactly one registration, the same pattern the popup listener
        // uses.
        removeMouseListener(mouseListener);
        addMouseListener(mouseListener);
                
        MouseAdapter mouseAdapter = new MouseAdapter() {
                public void mouseEntered(MouseEvent e) {
                    setOpaque(true);
                    repaint();
                }
                public void mouseExited(MouseEvent e) {
                    setOpaque(false);
                    repaint();
                }
        };
        // The hover listener is separate and stays attached while the popup is open, unlike the
        // press listener.
        addMouseListener(mouseAdapter);
        
        setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();

        // The label takes all the extra width, and the icon sits at the trailing end with a
        // 5-pixel right inset. Both are aligned on their baselines.
        gbc.gridy = 0;
        gbc.insets = new Insets(0, 5, 0, 5);
        gbc.anchor = GridBagConstraints.BASELINE_LEADING;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        
        add(label, gbc);
        
        gbc.insets = new Insets(0, 0, 0, 5);
        gbc.weightx = 0.0;
        gbc.anchor = GridBagConstraints.BASELINE_TRAILING;

        button = new JLabel(icon);

        add(button, gbc);
    }

    /**
     * Acts only once per opening, because armed is reset here and set again only by a press.
     */
    private void disArm() {
        if (armed) {
            armed = false;

            if (selectedIndex > -1) {
                items.get(selectedIndex).setArmed(false);
            }
        }
    }

    public void setLabelIcon(Icon icon) {
        label.setIcon(icon);
    }

    public void setLabelFont(Font font) {
        label.setFont(font);
    }

    public void setLabelForeground(Color fg) {
        label.setForeground(fg);
    }

    public void setButtonIcon(Icon icon) {
        button.setIcon(icon);
    }

    public void addActionListener(
        ActionListener l) {
        // listenerList is the one inherited from JComponent.
        listenerList.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }

    public ActionListener[] getActionListeners() {
        return listenerList.getListeners(
            ActionListener.class);
    }

    /**
     * An index past the end empties the label and stores -1; for example, with 3 categories,
     * setSelectedIndex(3) fails 3 > 3. No ActionEvent is fired here; only choosing a menu item
     * fires one.
     */
    public void setSelectedIndex(
        int selectedIndex) {
        this.selectedIndex = selectedIndex;

        if (propertyCategories.length > selectedIndex) {
            label.setText(propertyCategories[selectedIndex]);
        } else {
            label.setText("");
            this.selectedIndex = -1;
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    // ...Action command...//
    private boolean firingActionEvent = false;
    /**
     * The same default command string that JComboBox uses.
     */
    protected String actionCommand = "comboBoxChanged";

    public void setActionCommand(String aCommand) {
        actionCommand = aCommand;
    }

    public String getActionCommand() {
        return actionCommand;
    }

    protected void fireActionEvent() {
        // The flag makes a nested call, made by a listener while events are still firing, do
        // nothing.
        if (!firingActionEvent) {
            // Set flag to ensure that an infinite loop is not created
            firingActionEvent = true;

            ActionEvent e = null;

            // Guaranteed to return a non-null array
            Object[] listeners = listenerList.getListenerList();

            // The event takes the timestamp and modifiers of the AWT event being dispatched, so
            // listeners can see keys held during the click.
            long mostRecentEventTime = EventQueue.getMostRecentEventTime();

            int modifiers = 0;

            AWTEvent currentEvent = EventQueue.getCurrentEvent();

            if (currentEvent instanceof InputEvent) {
                modifiers = ((InputEvent) currentEvent).getModifiers();
            } else if (currentEvent instanceof ActionEvent) {
                modifiers = ((ActionEvent) currentEvent).getModifiers();
            }

            // Process the listeners last to first, notifying
            // those that are interested in this event
            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == ActionListener.class) {
                    // Lazily create the event:
                    if (e == null) {
                        e = new ActionEvent(
                            this, ActionEvent.ACTION_PERFORMED, getActionCommand(),
                            mostRecentEventTime, modifiers
                        );
                    }
                    ((ActionListener) listeners[i + 1]).actionPerformed(e);
                }
            }

            firingActionEvent = false;
        }
    }

    /**
     * Menu entry that, when chosen, sets the combo's selection to its own index and then fires the
     * combo's ActionEvent.
     */
    private class FlatMenuItem
        extends JMenuItem {
        private final int index;

        public FlatMenuItem
            (
            String propertyCategory,
            int i) {
            super(propertyCategory);

            index = i;

            addActionListener(new ActionListener() {
                public void actionPerformed(
                    ActionEvent e) {
                    FlatCombo.this.setSelectedIndex(index);
                    fireActionEvent();
                }
            });
        }
    }
}
