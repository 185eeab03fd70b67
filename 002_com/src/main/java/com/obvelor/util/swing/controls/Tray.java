package com.obvelor.util.swing.controls;

import com.obvelor.util.module.ModuleITKOUtils;
import com.obvelor.util.swing.SwingMisc;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;

import javax.annotation.Nullable;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

/**
 *	The Tray is the panel holding the tray content, its title components and the sizing bar.
 *
 * @see SizingBar
 */
final class Tray extends JPanel implements ActionListener {

    // icons for the buttons
    private static final Icon DOCK_ICON = ModuleITKOUtils.resources.getIcon("autogen.util.swing.controls.Tray.str.0", new Object[0]);
    private static final Icon UNDOCK_ICON = ModuleITKOUtils.resources.getIcon("autogen.util.swing.controls.Tray.str.1", new Object[0]);
    private static final Icon PIN_ICON = ModuleITKOUtils.resources.getIcon("autogen.util.swing.controls.Tray.str.2", new Object[0]);
    private static final Icon UNPIN_ICON = ModuleITKOUtils.resources.getIcon("autogen.util.swing.controls.Tray.str.3", new Object[0]);
    private static final Icon MOVE_UP_ICON = ModuleITKOUtils.resources.getIcon("autogen.util.swing.controls.Tray.str.4", new Object[0]);
    private static final Icon MOVE_DOWN_ICON = ModuleITKOUtils.resources.getIcon("autogen.util.swing.controls.Tray.str.5", new Object[0]);
    private static final Icon MOVE_LEFT_ICON = ModuleITKOUtils.resources.getIcon("autogen.util.swing.controls.Tray.str.6", new Object[0]);
    private static final Icon MOVE_RIGHT_ICON = ModuleITKOUtils.resources.getIcon("autogen.util.swing.controls.Tray.str.7", new Object[0]);

    private SizingBar sizingBar;
    private JButton dockButton;
    private JButton pinButton;
    private JButton retractButton;

    private Component titleComponent;
    private Component content;
    private JScrollPane contentScroll;

    private TrayOrientation orientation;

    private int maxInitialTraySize; // the maximum size that the tray can initially be
    private int trackingSize; // the "requested size"

    Tray() {
        super(null);
        dockButton = ButtonManagerBase.makeIconButton(ModuleITKOUtils.resources.get("autogen.util.swing.controls.Tray.str.8", new String[0]), DOCK_ICON);
        pinButton = ButtonManagerBase.makeIconButton(ModuleITKOUtils.resources.get("autogen.util.swing.controls.Tray.str.9", new String[0]), PIN_ICON);
        retractButton = ButtonManagerBase.makeIconButton(ModuleITKOUtils.resources.get("autogen.util.swing.controls.Tray.str.10", new String[0]), MOVE_RIGHT_ICON);
        // sizingBar is still null here, which is why setOrientation checks it before calling
        // orientationChanged().
        setOrientation(TrayOrientation.RIGHT);

        // make the sizing bar with this tray widget as the owner
        sizingBar = new SizingBar(this);

        // start out w/o content
        titleComponent = null;
        content = null;

        // scroll pane for tray content
        contentScroll = new JScrollPane();
        contentScroll.setBorder(BorderFactory.createEmptyBorder());
        // This minimum is the lower bound used by determineTrackingSize and adjustTrackingSize.
        contentScroll.setMinimumSize(new Dimension(150, 10));
        add(contentScroll);

        trackingSize = 0; // no size at the moment
        // With no limit set, only the parent size caps the initial tracking size.
        maxInitialTraySize = Integer.MAX_VALUE; // size is infinity

        // setup the button cursors
        dockButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        pinButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        retractButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        // add all the components
        add(sizingBar);
        add(dockButton);
        add(pinButton);
        add(retractButton);

        // tray listeners - these map directly to the parent function calls
        dockButton.addActionListener(this);
        pinButton.addActionListener(this);
        retractButton.addActionListener(this);

        // an empty mouse listener keeps clicks on the tray from falling through to the components below it
        this.addMouseListener(new MouseAdapter() {});
    }

    // getters for the tray buttons
    JButton getDockButton() {
        return dockButton;
    }

    JButton getPinButton() {
        return pinButton;
    }

    JButton getRetractButton() {
        return retractButton;
    }

    /**
     *	Sets the visibility state of the title buttons/component in the tray
     *	@param	b	true=visible, false=not
     */
    void setTitleComponentsVisible(boolean b) {
        dockButton.setVisible(b);
        pinButton.setVisible(b);
        retractButton.setVisible(b);
        if (titleComponent != null) {
            titleComponent.setVisible(b);
        }
    }

    /**
     *	Sets the title component
     *	@param	component	The new component for the titel bar, may be <code>null</code>
     */
    void setTitleComponent(@Nullable Component component) {
        // get rid of the old one, we're getting a new one
        if (titleComponent != null)
            remove(titleComponent);
        this.titleComponent = component;
        if (component != null) {
            add(component);
        }
    }

    /**
     *	Sets the maximim initial size the tray will grow to.  This is really used to
     *	ensure that the tray can fit on the screen at any given time when first popped out.
     *	@param	max	The max size
     */
    void setMaxInitialTraySize(int max) {
        maxInitialTraySize = max;
    }

    /**
     *	Checks to see if the passed in value is a different one.  The 'set' of this value would cause
     *	an implicit close action if tested.
     *	@param	value	Some component being added
     *	@return	true = this would cause implied close, false = this would set the value and not specifically close
     */
    boolean isImplicitClose(Component value) {
        return content != null && !content.equals(value);
    }

    /**
     *	Gets trays content
     *	@return	The content
     */
    Component getContent() {
        return content;
    }

    /**
     *	Sets the content for the tray.  You should have called <code>setMaxInitialTraySize()</code>
     *	before this, or else the calculated sized not be correct.
     *	@param	content	The content...if <code>null</code>, then just removes the content
     */
    void setContent(Component content) {
        TrayPanel owner = (TrayPanel) getParent();

        // not the same as "isImplicitClose()"
        boolean reallyNewContent = (this.content == null && content != null)
                || (this.content != null && !this.content.equals(content));

        // This test differs from isImplicitClose(): a change from null to new content counts as
        // new here but not as an implicit close.
        this.content = content;
        contentScroll.setViewportView(content);

        // some jobs here
        if (content != null) {
            // The cached "tray.tracking.size" property is written by determineTrackingSize and
            // adjustTrackingSize, so content that was already shown regains its last size.
            content.setVisible(true);

            // if explicit content change, then reset the tracking size
            if (reallyNewContent && (!isVisible() // first time set up
                    || !owner.isTrayDocked() // this detects the un-docking case
                    || trackingSize == 0)) {
                // see if we have a cached value to use
                Integer size = (content instanceof JComponent) ?
                        (Integer) ((JComponent)content).getClientProperty("tray.tracking.size") :
                        null;

                // if not cached, need to pre-calculate
                if (size == null)
                    determineTrackingSize();
                else
                    trackingSize = size.intValue();
            }

            // give the content focus to make this a smooth transition
            content.requestFocusInWindow();
        } else {
            // With no content the tray collapses to the width of the sizing bar.
            trackingSize = sizingBar.getPreferredSize().width;
        }
    }

    /**
     * Worked example for a RIGHT tray: scroll pref width 120, three 16 px buttons give a title row
     * 48 wide, so 120 is kept. The top-only border adds no width, the 150 minimum raises it to
     * 150, and the extra pixel gives 151, capped by the parent width and maxInitialTraySize.
     */
    private void determineTrackingSize() {
        Dimension min = contentScroll.getMinimumSize(); // min content size
        Dimension pref = contentScroll.getPreferredSize(); // pref content size

        // parent sizes just to limit the max size
        Dimension d = this.getParent().getSize();
        // A zero size means the parent has not been laid out yet, so it is treated as no limit.
        int parentWidth = (d.width == 0) ? Integer.MAX_VALUE : d.width;
        int parentHeight = (d.height == 0) ? Integer.MAX_VALUE : d.height;

        updateWithTitlePrefs(pref);

        // add in tray border
        Border b = this.getBorder();
        if (b != null) {
            Insets inset = b.getBorderInsets(this);
            pref.width += inset.left + inset.right;
            pref.height += inset.top + inset.bottom;
        }

        // if we have a min size, make sure we can show that much
        if (min != null) {
            // make sure we show at least the mimimum
            if (orientation == TrayOrientation.LEFT || orientation == TrayOrientation.RIGHT)
                pref.width = StrictMath.max(pref.width, min.width);
            else
                pref.height = StrictMath.max(pref.height, min.height);
        }

        // one extra pixel, limited by the parent and the max initial size
        if (orientation == TrayOrientation.LEFT || orientation == TrayOrientation.RIGHT)
            trackingSize = StrictMath.min(pref.width + 1, parentWidth);
        else
            trackingSize = StrictMath.min(pref.height + 1, parentHeight);
        trackingSize = StrictMath.min(trackingSize, maxInitialTraySize);

        // cache this value in the widget so we don't have to do this again when this content re-docks
        if (content instanceof JComponent)
            ((JComponent)content).putClientProperty("tray.tracking.size", new Integer(trackingSize));
    }

    /**
     * Buttons are squares whose side is the tallest of the title component and visible buttons,
     * plus a 2 px gap after the title. Example: title 80 wide, three buttons 18 high gives a width
     * of 80+2+54=136 and adds 18 to the height.
     */
    private void updateWithTitlePrefs(Dimension pref) {
        Dimension pref2 = null; // temp pref obj
        int w = 0, h = 0; // temps for adding in the title bar components
        int imax = 0; // max icon w/h in title bar
        int n = 0; // count of # buttons in title bar

        if (titleComponent != null) {
            pref2 = titleComponent.getPreferredSize();
            w = pref2.width + 2;
            h = pref2.height;
        }

        if (dockButton.isVisible()) {
            pref2 = dockButton.getPreferredSize();
            h = StrictMath.max(h, pref2.height);
            ++n;
        }
        if (pinButton.isVisible()) {
            pref2 = pinButton.getPreferredSize();
            h = StrictMath.max(h, pref2.height);
            ++n;
        }
        if (retractButton.isVisible()) {
            pref2 = retractButton.getPreferredSize();
            h = StrictMath.max(h, pref2.height);
            ++n;
        }

        imax = h;
        w += n * imax;

        pref.width = StrictMath.max(pref.width, w);
        pref.height += imax;
    }

    /**
     *	Obtains the current tracking size
     *	@return the tracking size
     */
    int getTrackingSize() {
        return trackingSize;
    }

    /**
     *	Updates the tracking size by a delta amount.  This method actually makes
     *	sure that the tracking size is valid.
     *	@param	delta	The delta to add
     *	@return the part of the delta that could not be applied
     */
    int adjustTrackingSize(int delta) {
        // max/min size for checking
        Dimension minSize = (content == null ? null : contentScroll.getMinimumSize());
        // The sizing bar width alone sets max for TOP and BOTTOM, so max must be computed before
        // the content minimum is added to min.
        int min = sizingBar.getPreferredSize().width;
        int max = (orientation == TrayOrientation.LEFT || orientation == TrayOrientation.RIGHT) ?
                this.getParent().getWidth() :
                (this.getParent().getHeight() - min);

        if (minSize != null) {
            min += (orientation == TrayOrientation.LEFT || orientation == TrayOrientation.RIGHT) ?
                    minSize.width :
                    minSize.height;
        }
        int oldTrackingSize = trackingSize;
        trackingSize += delta;

        // now makes sure it's in range
        if (trackingSize < min)
            trackingSize = min;
        // Max is applied last, so if min exceeds max, max wins.
        if (trackingSize > max)
            trackingSize = max;

        // cache this value in the widget so we don't have to do this again when this content re-docks
        if (content instanceof JComponent) {
            ((JComponent)content).putClientProperty("tray.tracking.size", new Integer(trackingSize));
        }

        // revalidate() makes doLayout() run again with the new size.
        revalidate();
        this.getParent().repaint();

        // return the difference
        return oldTrackingSize + delta - trackingSize;
    }

    /**
     * Given the parent, make sure we don't have more room than the parent.
     * This is used when the parent has changed size.
     */
    void makeSureWeFit() {
        // absolute size of the area we're a part of
        Dimension d = this.getParent().getSize();

        // This only ever shrinks the tracking size and does not revalidate.
        if (orientation == TrayOrientation.LEFT || orientation == TrayOrientation.RIGHT) {
            trackingSize = StrictMath.min(trackingSize, d.width);
        } else {
            trackingSize = StrictMath.min(trackingSize, d.height);
        }
    }

    TrayOrientation getOrientation() {
        return orientation;
    }

    void setOrientation(TrayOrientation orientation) {
        this.orientation = orientation;

        // sets the proper icon for the arrow button
        switch (orientation) {
            case TOP:
                retractButton.setIcon(MOVE_UP_ICON);
                break;
            case LEFT:
                retractButton.setIcon(MOVE_LEFT_ICON);
                break;
            case BOTTOM:
                retractButton.setIcon(MOVE_DOWN_ICON);
                break;
            case RIGHT:
                retractButton.setIcon(MOVE_RIGHT_ICON);
                break;
        }

        // set a border to separate the tray from the menu
        switch (orientation) {
            case TOP:
            case LEFT:
            case RIGHT:
                // The border colour is taken from the background at the time of the call. Its
                // insets are subtracted in doLayout() and added in determineTrackingSize().
                setBorder(new MatteBorder(1, 0, 0, 0, this.getBackground().darker()));
                break;
            case BOTTOM:
                setBorder(null);
                break;
        }

        if (sizingBar != null)
            sizingBar.orientationChanged();
    }

    // toggles the dock icon
    void dockStateChanged() {
        // The parent must be a TrayPanel, or this cast throws.
        boolean b = ((TrayPanel)getParent()).isTrayDocked();
        dockButton.setIcon(b ? UNDOCK_ICON : DOCK_ICON);
        dockButton.setToolTipText(b ?
                ModuleITKOUtils.resources.get("autogen.util.swing.controls.Tray.str.11", new String[0]) :
                ModuleITKOUtils.resources.get("autogen.util.swing.controls.Tray.str.8", new String[0]));
    }

    // toggles the pin icon
    void pinnedStateChanged() {
        boolean b = ((TrayPanel)getParent()).isTrayPinned();
        pinButton.setIcon(b ? UNPIN_ICON : PIN_ICON);
        pinButton.setToolTipText(b ?
                ModuleITKOUtils.resources.get("autogen.util.swing.controls.Tray.str.12", new String[0]) :
                ModuleITKOUtils.resources.get("autogen.util.swing.controls.Tray.str.9", new String[0]));
    }

    @Override
    public void doLayout() {
        // Order matters: the sizing bar is placed first, then the title row, and each step shrinks
        // r, so the content gets what is left.
        Rectangle r = this.getBounds();
        // getBounds() is in parent coordinates, but children are placed relative to this panel.
        r.x = r.y = 0; // all coordinates are relative to this container

        // remove the insets
        Border b = this.getBorder();
        if (b != null) {
            Insets inset = b.getBorderInsets(this);
            r.x += inset.left;
            r.width -= inset.left;
            r.width -= inset.right;
            r.y += inset.top;
            r.height -= inset.top;
            r.height -= inset.bottom;
        }

        // now place the sizing bar and title bar in the correct places
        // these will update the bounds of "r"
        placeSizingBar(r);
        placeTitleComponents(r);

        // now the content goes in the remaining area
        contentScroll.setBounds(r);

        if (System.getProperty("lisa.internal.tray.debug") != null) {
            System.out.println("r= " + r);
            SwingMisc.printComponentTree(content);
        }
    }

    private void placeSizingBar(Rectangle r) {
        Dimension d = sizingBar.getPreferredSize();
        int w = d.width;
        int h = d.height;

        switch (orientation) {
            case TOP: // sizing bar is at the bottom
                sizingBar.setBounds(0, r.y + r.height - h, r.width, h);
                r.height -= h;
                break;

            case LEFT: // sizing bar is at the right
                sizingBar.setBounds(r.width - w, r.y, w, r.height);
                r.width -= w;
                break;

            case BOTTOM: // sizing bar is at the top
                sizingBar.setBounds(0, 0, r.width, h);
                r.y += h;
                r.height -= h;
                break;

            case RIGHT: // sizing bar is at the left
                sizingBar.setBounds(0, r.y, w, r.height);
                r.x += w;
                r.width -= w;
                break;
        }
    }

    /**
     * Buttons are laid out right to left as retract, pin, dock. Example: r.x=6, width 200, h=18
     * with all three visible leaves x=152, so the title is 144 wide.
     */
    private void placeTitleComponents(Rectangle r) {
        int	tch,		// title component pref height
                rbh,		// retract prefs height
                pbh,		// pin prefs height
                dbh,		// dock prefs height
                h, x;

        tch = (titleComponent == null) ? 0 : titleComponent.getPreferredSize().height;
        rbh = (retractButton.isVisible()) ? retractButton.getPreferredSize().height : 0;
        pbh = (pinButton.isVisible()) ? pinButton.getPreferredSize().height : 0;
        dbh = (dockButton.isVisible()) ? dockButton.getPreferredSize().height : 0;

        h = StrictMath.max(tch, StrictMath.max(rbh, StrictMath.max(pbh, dbh)));
        x = r.x + r.width;

        if(retractButton.isVisible()) {
            x -= h;
            retractButton.setBounds(x, r.y, h, h);
        }
        if(pinButton.isVisible()) {
            x -= h;
            pinButton.setBounds(x, r.y, h, h);
        }
        if(dockButton.isVisible()) {
            x -= h;
            dockButton.setBounds(x, r.y, h, h);
        }
        if(titleComponent != null) {
            titleComponent.setBounds(r.x, r.y, x - r.x - 2, h);
        }

        r.y += h;
        r.height -= h;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Each button toggles or closes through the owning TrayPanel.
        TrayPanel owner = (TrayPanel)getParent();
        Object src = e.getSource();

        if (src == dockButton) {
            owner.setTrayDocked(!owner.isTrayDocked());
        } else if (src == pinButton) {
            owner.setTrayPinned(!owner.isTrayPinned());
        } else if (src == retractButton) {
            owner.closeTray();
        }
    }
}
