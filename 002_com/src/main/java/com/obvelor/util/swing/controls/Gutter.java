/*
 * Lines up components in one row or column along an edge of a TrayPanel, using ExpressionLayout
 * constraint strings built at add time. Each added component gets a unique name. Every component
 * after the first is placed one past the previous one: on y for LEFT and RIGHT, on x for BOTTOM
 * and TOP. GutterButtons also join a button group that allows deselecting the selected button, and
 * they receive the orientation and tray panel. The group is cleared whenever the tray reports it
 * is hidden. The gutter stays hidden until a GutterButton is added, and removeAll hides it again.
 */
package com.obvelor.util.swing.controls;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.GUID;
import com.obvelor.util.swing.layouts.ExpressionLayout;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JPanel;
import javax.swing.border.MatteBorder;

public class Gutter
    extends JPanel {

    @NonNls
    public static final String copyrightNotice = "Copyright 2013 Example Software Ltd.  All rights reserved";
    /**
     * Fixed at construction; it decides which side gets the border line and which axis components
     * stack along.
     */
    private final TrayOrientation orientation;
    private final TrayPanel trayPanel;
    /**
     * Replaced by a new empty group on removeAll.
     */
    private ButtonGroup bg = new UnButtonGroup();

    public Gutter(
        final TrayPanel trayPanel,
        TrayOrientation orientation) {
        super(new ExpressionLayout());

        this.trayPanel = trayPanel;
        this.orientation = orientation;

        setBorders(orientation);
        setVisible(false);

        trayPanel.addPropertyChangeListener("TrayVisibleProperty", new PropertyChangeListener() {
            public void propertyChange(
                PropertyChangeEvent event) {
                boolean state = (Boolean) event.getNewValue();

                // When the tray is hidden, no button stays selected.
                if (!state) {
                    bg.clearSelection();
                }
            }
        });
    }

    private void setBorders(
        TrayOrientation orientation) {
        // A 1-pixel line one shade darker than the background at construction time goes on the top
        // and right for LEFT, the top and left for RIGHT, the top for BOTTOM, and the bottom for
        // TOP. A 1-pixel empty padding sits inside it.
        switch (orientation) {
            case LEFT:
                setBorder(
                    BorderFactory.createCompoundBorder(
                        new MatteBorder(1, 0, 0, 1, getBackground().darker()),
                        BorderFactory.createEmptyBorder(1, 1, 1, 1)));

                break;
            case RIGHT:
                setBorder(
                    BorderFactory.createCompoundBorder(
                        new MatteBorder(1, 1, 0, 0, getBackground().darker()),
                        BorderFactory.createEmptyBorder(1, 1, 1, 1)));

                break;
            case BOTTOM:
                setBorder(
                    BorderFactory.createCompoundBorder(
                        new MatteBorder(1, 0, 0, 0, getBackground().darker()),
                        BorderFactory.createEmptyBorder(1, 1, 1, 1)));

                break;
            case TOP:
                setBorder(
                    BorderFactory.createCompoundBorder(
                        new MatteBorder(0, 0, 1, 0, getBackground().darker()),
                        BorderFactory.createEmptyBorder(1, 1, 1, 1)));

                break;
        }
    }

    /**
     * Name given in the constraint of the most recently added component, or null when there is
     * none, in which case the next component gets only a name.
     */
    private String last = null;

    protected void addImpl(
        Component comp,
        Object constraints,
        int index) {

        // Adding a component that is already present is ignored, so it keeps its place and name.
        if (Arrays.asList(getComponents()).contains(comp)) {
            return;
        }

        String uid = "C" + GUID.newGUID();

        if (last == null) {
            constraints = "name = '" + uid + "'";
        } else {
            switch (orientation) {
                case LEFT:
                    // For example, if the previous name is Cx, this constraint sets y from Cx.by
                    // plus 1.
                    constraints = "name = '" + uid + "'; y = " + last + ".by + 1";
                    break;
                case RIGHT:
                    constraints = "name = '" + uid + "'; y = " + last + ".by + 1";
                    break;
                case BOTTOM:
                    constraints = "name = '" + uid + "'; x = " + last + ".rx + 1";
                    break;
                case TOP:
                    constraints = "name = '" + uid + "'; x = " + last + ".rx + 1";
                    break;
            }
        }

        // Updated before super.addImpl, so the next add chains from this component.
        last = uid;

        super.addImpl(comp, constraints, index);

        // Components that are not GutterButtons are laid out but do not join the group or make the
        // gutter visible.
        if (comp instanceof GutterButton) {
            GutterButton gutterButton = (GutterButton) comp;

            bg.add(gutterButton);
            gutterButton.setOrientation(orientation);
            gutterButton.setTrayPanel(trayPanel);
            setVisible(true);
        }
    }

    /**
     * Resets last so the next add starts a new chain, and a new group drops every old button.
     */
    public void removeAll() {
        setVisible(false);

        super.removeAll();

        last = null;

        bg = new UnButtonGroup();
    }

    public void remove(
        int index) {
        Component component = getComponent(index);

        // A button leaves the group before it is removed from the panel.
        if (component instanceof AbstractButton) {
            bg.remove((AbstractButton) component);
        }

        super.remove(index);

        last = getComponentCount() == 0 ? null : getComponent(getComponentCount() - 1).getName();
    }

    /**
     * A plain ButtonGroup ignores a request to deselect. Here, deselecting the current selection
     * clears the group so that no button is selected.
     */
    private static class UnButtonGroup
        extends ButtonGroup {
        public void setSelected(
            ButtonModel m,
            boolean b) {
            if (!b && (m == getSelection())) {
                clearSelection();
            } else {
                super.setSelected(m, b);
            }
        }
    }
}
