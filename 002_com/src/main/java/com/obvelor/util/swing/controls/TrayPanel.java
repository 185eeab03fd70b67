package com.obvelor.util.swing.controls;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A panel holding a main component, a Gutter on each edge (hidden until a GutterButton is added to it) and one Tray,
 * which a gutter button opens with its content along the edge of its gutter. A docked tray takes its room from the
 * main component, an undocked one lies over it. A tray that is not pinned closes when the focus moves to the main
 * component. "TrayVisibleProperty" (a Boolean) is fired when the tray opens or closes.
 * <p>
 * The tray's sizing bar registers with the application frame's glass pane, so the application frame
 * (ITKOUtilsHelper.getLisaFrame()) must exist before a tray is first opened.
 */
public class TrayPanel extends JPanel {

    private final Component main;
    private final Map<TrayOrientation, Gutter> gutters = new EnumMap<TrayOrientation, Gutter>(TrayOrientation.class);
    private Tray tray;
    private boolean trayDocked;
    private boolean trayPinned;

    private final PropertyChangeListener focusWatcher = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent event) {
            Component owner = (Component) event.getNewValue();
            if (owner != null && !trayPinned && isTrayOpen() && SwingUtilities.isDescendingFrom(owner, main)) {
                closeTray();
            }
        }
    };

    public TrayPanel(Component main) {
        super(null);
        this.main = main;
        for (TrayOrientation orientation : TrayOrientation.values()) {
            Gutter gutter = new Gutter(this, orientation);
            gutters.put(orientation, gutter);
            add(gutter);
        }
        add(main);
    }

    /**
     * @return the gutter along the given edge; add GutterButtons to it
     */
    public Gutter getGutter(TrayOrientation orientation) {
        return gutters.get(orientation);
    }

    private Tray tray() {
        if (tray == null) {
            tray = new Tray();
            tray.setVisible(false);
            // the first child is painted last, so an undocked tray shows over the main component
            add(tray, 0);
        }
        return tray;
    }

    public boolean isTrayOpen() {
        return tray != null && tray.isVisible();
    }

    public Component getTrayContent() {
        return tray == null ? null : tray.getContent();
    }

    public void setTitleComponent(JComponent titleComponent) {
        tray().setTitleComponent(titleComponent);
    }

    /**
     * Shows content in the tray along the given edge, in place of what the tray showed before.
     */
    public void openTray(JComponent content, TrayOrientation orientation) {
        boolean wasOpen = isTrayOpen();
        Tray t = tray();
        t.setOrientation(orientation);
        // at most half of the panel at first
        int extent = (orientation == TrayOrientation.LEFT || orientation == TrayOrientation.RIGHT) ? getWidth() : getHeight();
        t.setMaxInitialTraySize(extent == 0 ? Integer.MAX_VALUE : extent / 2);
        t.setContent(content);
        t.setVisible(true);
        revalidate();
        repaint();
        firePropertyChange("TrayVisibleProperty", wasOpen, true);
    }

    public void closeTray() {
        if (tray == null) {
            return;
        }
        boolean wasOpen = isTrayOpen();
        tray.setContent(null);
        tray.setVisible(false);
        revalidate();
        repaint();
        firePropertyChange("TrayVisibleProperty", wasOpen, false);
    }

    public boolean isTrayDocked() {
        return trayDocked;
    }

    public void setTrayDocked(boolean trayDocked) {
        this.trayDocked = trayDocked;
        if (tray != null) {
            tray.dockStateChanged();
        }
        revalidate();
        repaint();
    }

    public boolean isTrayPinned() {
        return trayPinned;
    }

    public void setTrayPinned(boolean trayPinned) {
        this.trayPinned = trayPinned;
        if (tray != null) {
            tray.pinnedStateChanged();
        }
    }

    @Override
    public void addNotify() {
        super.addNotify();
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("focusOwner", focusWatcher);
    }

    @Override
    public void removeNotify() {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener("focusOwner", focusWatcher);
        super.removeNotify();
    }

    private Dimension gutterSize(TrayOrientation orientation) {
        Gutter gutter = gutters.get(orientation);
        return gutter.isVisible() ? gutter.getPreferredSize() : new Dimension();
    }

    @Override
    public Dimension getPreferredSize() {
        if (isPreferredSizeSet()) {
            return super.getPreferredSize();
        }
        Insets in = getInsets();
        Dimension d = new Dimension(main.getPreferredSize());
        d.width += gutterSize(TrayOrientation.LEFT).width + gutterSize(TrayOrientation.RIGHT).width + in.left + in.right;
        d.height += gutterSize(TrayOrientation.TOP).height + gutterSize(TrayOrientation.BOTTOM).height + in.top + in.bottom;
        return d;
    }

    @Override
    public void doLayout() {
        Insets in = getInsets();
        Rectangle r = new Rectangle(in.left, in.top, getWidth() - in.left - in.right, getHeight() - in.top - in.bottom);
        int top = gutterSize(TrayOrientation.TOP).height;
        int bottom = gutterSize(TrayOrientation.BOTTOM).height;
        int left = gutterSize(TrayOrientation.LEFT).width;
        int right = gutterSize(TrayOrientation.RIGHT).width;
        gutters.get(TrayOrientation.TOP).setBounds(r.x, r.y, r.width, top);
        gutters.get(TrayOrientation.BOTTOM).setBounds(r.x, r.y + r.height - bottom, r.width, bottom);
        gutters.get(TrayOrientation.LEFT).setBounds(r.x, r.y + top, left, r.height - top - bottom);
        gutters.get(TrayOrientation.RIGHT).setBounds(r.x + r.width - right, r.y + top, right, r.height - top - bottom);

        // the area between the gutters: the main component's, less a docked tray
        Rectangle c = new Rectangle(r.x + left, r.y + top, r.width - left - right, r.height - top - bottom);
        if (isTrayOpen()) {
            tray.makeSureWeFit();
            int size = StrictMath.min(tray.getTrackingSize(),
                    (tray.getOrientation() == TrayOrientation.LEFT || tray.getOrientation() == TrayOrientation.RIGHT) ? c.width : c.height);
            Rectangle t = new Rectangle(c);
            switch (tray.getOrientation()) {
                case TOP:
                    t.height = size;
                    if (trayDocked) {
                        c.y += size;
                        c.height -= size;
                    }
                    break;
                case BOTTOM:
                    t.y = c.y + c.height - size;
                    t.height = size;
                    if (trayDocked) {
                        c.height -= size;
                    }
                    break;
                case LEFT:
                    t.width = size;
                    if (trayDocked) {
                        c.x += size;
                        c.width -= size;
                    }
                    break;
                case RIGHT:
                    t.x = c.x + c.width - size;
                    t.width = size;
                    if (trayDocked) {
                        c.width -= size;
                    }
                    break;
            }
            tray.setBounds(t);
        }
        main.setBounds(c);
    }
}
