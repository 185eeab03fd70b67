/*
 * Provides a toggle button that opens and closes a tray panel showing one component, and paints
 * its label rotated when the tray sits on a side. A click runs toggle, which asks the tray whether
 * it is open with this button's component and then closes or opens it; open and close make the
 * same check but act in one direction only. isSelected is read back from the tray, while open0 and
 * close0 also set the model's selected flag, which painting reads. One shared UI delegate lays out
 * the label in unrotated space, rotates the graphics for LEFT and RIGHT, and swaps the preferred
 * size to match.
 */
package com.obvelor.util.swing.controls;

import com.obvelor.lisa.annotations.NonNls;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;

import javax.annotation.Nullable;
import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalToggleButtonUI;

public class GutterButton extends JToggleButton
{
    @NonNls public static final String copyrightNotice
        = "Copyright 2013 Example Corp.  All rights reserved";

    /**
     * Stays null until setTrayPanel is called; while null, toggle, open and close do nothing and
     * isSelected returns false.
     */
    private TrayPanel trayPanel;
    /**
     * Content this button shows in the tray; it is compared by identity with the tray's current
     * content to decide whether the open tray belongs to this button.
     */
    private JComponent component;
    /**
     * May be null; handed to the tray each time this button opens it.
     */
    private final JComponent titleComponent;
    /**
     * Defaults to BOTTOM; LEFT and RIGHT make the delegate draw the label rotated and swap the
     * preferred width and height.
     */
    private TrayOrientation orientation = TrayOrientation.BOTTOM;

    public GutterButton(String label, Icon icon, JComponent component, @Nullable JComponent titleComponent)
    {
        super(label, icon);
        setFocusable(false);
        Border out = BorderFactory.createEmptyBorder(5, 5, 0, 5);
        setBorder(out);
        setRolloverEnabled(true);
        setOpaque(false);
        // Shrinks the font by 3 points but never below 11: a 14-point font becomes 11, a 12-point
        // one becomes 11 rather than 9, and 16 becomes 13.
        setFont(getFont().deriveFont(StrictMath.max(getFont().getSize() - 3.0f, 11.0f)));
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
        this.component = component;
        this.titleComponent = titleComponent;
        // Every click, whether it selects or deselects the toggle model, goes to toggle, which
        // decides from the tray's state what to do.
        addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                toggle();
            }
        });
    }

    /**
     * Replacing the component does not touch the tray; if the tray still shows the old component,
     * isSelected becomes false for this button.
     */
    public void setComponent(JComponent comp)
    {
        component = comp;
    }

    public void setTrayPanel(TrayPanel trayPanel)
    {
        this.trayPanel = trayPanel;
    }
    /**
     * Always installs the shared delegate, so a look-and-feel switch does not replace the rotated
     * painting.
     */
    @Override
    public void updateUI()
    {
        setUI(MyBasicToggleButtonUI.createUI(this));
    }

    public void setOrientation(TrayOrientation orientation)
    {
        this.orientation = orientation;
    }

    public TrayOrientation getOrientation() {
        return orientation;
    }

    /**
     * Disabling closes the tray only when it currently shows this button's component; enabling
     * opens nothing.
     */
    @SuppressWarnings({"MethodOverridesPrivateMethodOfSuperclass"})
    @Override
    public void setEnabled(boolean b)
    {
        super.setEnabled(b);
        if (b)
            return;
        close();
    }

    /**
     * Closes when the tray is open on this component; in every other case, including when another
     * button's content is open, it opens and replaces that content.
     */
    public final void toggle()
    {
        if(trayPanel == null)
            return;
        if(trayPanel.isTrayOpen() && trayPanel.getTrayContent() == component)
            close0();
        else
            open0();
    }

    /**
     * Does nothing if the tray already shows this component, so repeated calls do not reopen it.
     */
    public final void open()
    {
        if(trayPanel == null)
            return;
        if(!trayPanel.isTrayOpen() || trayPanel.getTrayContent() != component)
            open0();
    }

    /**
     * Leaves the tray alone when it shows another button's content.
     */
    public final void close()
    {
        if(trayPanel == null)
            return;
        if(trayPanel.isTrayOpen() && trayPanel.getTrayContent() == component)
            close0();
    }

    /**
     * Reached only from toggle and open after their null check on trayPanel. Off the event
     * dispatch thread it reposts itself and returns, so the tray and the selection change only on
     * that thread.
     */
    private void open0()
    {

        if(!EventQueue.isDispatchThread())
        {
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run()
                {
                    open0();
                }
            });
            return;
        }
        // Checked after the thread hop, so a button disabled in the meantime does not open the
        // tray.
        if(!isEnabled())
            return;

        // The title is set before openTray so the tray opens with this button's title component,
        // which may be null.
        trayPanel.setTitleComponent(titleComponent);
        setSelected(true);
        trayPanel.openTray(component, orientation);
    }

    /**
     * Reposts itself onto the event dispatch thread like open0, but closes even when the button is
     * disabled, which the close in setEnabled(false) relies on.
     */
    private void close0()
    {
        if(!EventQueue.isDispatchThread())
        {
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run()
                {
                    close0();
                }
            });
            return;
        }
        setSelected(false);
        trayPanel.closeTray();
    }

    /**
     * Reports the tray's actual state instead of the model's flag, so a button reads as not
     * selected once another button replaces its content.
     */
    @Override
    public boolean isSelected()
    {
        if(trayPanel == null)
            return false;
        return trayPanel.isTrayOpen() && trayPanel.getTrayContent() == component;
    }

    /**
     * One instance serves every GutterButton; its scratch rectangles are static and overwritten on
     * each paint call, so their values mean something only within a single call.
     */
    private static class MyBasicToggleButtonUI extends MetalToggleButtonUI
    {

        private static final MyBasicToggleButtonUI ourInstance = new MyBasicToggleButtonUI();
        private static final Rectangle ourIconRect = new Rectangle();
        private static final Rectangle ourTextRect = new Rectangle();
        private static final Rectangle ourViewRect = new Rectangle();
        private static Insets ourViewInsets = new Insets(0, 0, 0, 0);

        public static ComponentUI createUI(JComponent c)
        {
            return ourInstance;
        }

        @Override
        public void paint(Graphics g, JComponent c)
        {
            TrayOrientation orientation = getOrientation(c);
            GutterButton button = (GutterButton) c;
            String text = button.getText();
            Icon icon = button.isEnabled() ? button.getIcon() : button.getDisabledIcon();
            if(icon == null && text == null)
                return;
            FontMetrics fm = button.getFontMetrics(button.getFont());
            // getInsets fills and returns the Insets object passed in, so the same object is
            // reused across calls.
            ourViewInsets = c.getInsets(ourViewInsets);
            ourViewRect.x = ourViewInsets.left;
            ourViewRect.y = ourViewInsets.top;

            // Side orientations lay out in a view with width and height swapped, as if the button
            // were horizontal; for a 24x100 RIGHT button with insets 5, 5, 0, 5 the view is 95
            // wide and 14 high. The rotation below maps the result back.
            switch (orientation) {
                case LEFT:
                case RIGHT:
                    ourViewRect.height = c.getWidth() - (ourViewInsets.left + ourViewInsets.right);
                    ourViewRect.width = c.getHeight() - (ourViewInsets.top + ourViewInsets.bottom);
                    break;
                default:
                    ourViewRect.height = c.getHeight() - (ourViewInsets.top + ourViewInsets.bottom);
                    ourViewRect.width = c.getWidth() - (ourViewInsets.left + ourViewInsets.right);
                    break;
            }
            // Cleared so no values from the previous paint of any button carry into this layout.
            ourTextRect.width = ourTextRect.height = 0;
            ourIconRect.width = ourIconRect.height = 0;
            ourTextRect.x = ourTextRect.y = ourIconRect.x = ourIconRect.y = 0;
            // The icon-text gap is 0 when there is no text, so an icon on its own is not offset.
            String clippedText = SwingUtilities.layoutCompoundLabel(c, fm, text, icon, button.getVerticalAlignment(), button.getHorizontalAlignment(), button.getVerticalTextPosition(), button.getHorizontalTextPosition(), ourViewRect, ourIconRect, ourTextRect, button.getText() == null ? 0 : button.getIconTextGap());
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

            ButtonModel model = button.getModel();
            Color background = button.getBackground();
            // Shifts both icon and text 2 pixels toward the start of the layout.
            ourIconRect.x -= 2;
            ourTextRect.x -= 2;
            // Pressed, selected or rolled-over buttons get a translucent grey fill over the whole
            // button, with alpha 85 of 255 when selected and 40 otherwise.
            if(model.isArmed() && model.isPressed() || model.isSelected() || model.isRollover())
            {
                @SuppressWarnings({"UnusedDeclaration"})
                boolean dark = false;

                g2.setColor(new Color(85, 85, 85, model.isSelected() ? 85 : 40));
                g2.fillRect(0, 0, button.getWidth(), button.getHeight());
            }
            // The transform is saved only for side orientations and restored below under the same
            // condition.
            AffineTransform tr = null;
            if(TrayOrientation.RIGHT == orientation || TrayOrientation.LEFT == orientation)
            {
                tr = g2.getTransform();
                if(TrayOrientation.RIGHT == orientation)
                {
                    // The icon is painted before rotating, with its layout x and y swapped.
                    // rotate(PI/2) after translate(0, -width) sends a layout point (x, y) to
                    // (width - y, x), so the text runs top to bottom and layout y is measured from
                    // the right edge.
                    if(icon != null)
                        icon.paintIcon(c, g2, ourIconRect.y, ourIconRect.x);
                    g2.rotate(Math.PI / 2);
                    g2.translate(0, -c.getWidth());
                } else
                {
                    // rotate(-PI/2) after translate(-height, 0) sends a layout point (x, y) to (y,
                    // height - x), so the text runs bottom to top; the icon's y is computed the
                    // same way from the bottom edge, less the icon height.
                    if(icon != null)
                        icon.paintIcon(c, g2, ourIconRect.y, c.getHeight() - ourIconRect.x - icon.getIconHeight());
                    g2.rotate(-Math.PI / 2);
                    g2.translate(-c.getHeight(), 0);
                }
            } else
            if(icon != null)
                icon.paintIcon(c, g2, ourIconRect.x, ourIconRect.y);
            if(text != null)
            {
                if(model.isEnabled())
                {
                    if(model.isArmed() && model.isPressed() || model.isSelected())
                        g2.setColor(background);
                    else
                        g2.setColor(button.getForeground());
                } else
                {
                    g2.setColor(background.darker());
                }
                // Enabled text uses the foreground; disabled text uses the background when
                // selected and the Metal disabled text color otherwise.
                if(model.isEnabled())
                {
                    g2.setColor(button.getForeground());
                    // The baseline is the top of the laid-out text rectangle plus the font ascent.
                    g2.drawString(clippedText, ourTextRect.x, ourTextRect.y + fm.getAscent());
                } else
                {
                    if(model.isSelected())
                        g2.setColor(c.getBackground());
                    else
                        g2.setColor(getDisabledTextColor());
                    g2.drawString(clippedText, ourTextRect.x, ourTextRect.y + fm.getAscent());
                }
            }
            if(TrayOrientation.RIGHT == orientation || TrayOrientation.LEFT == orientation)
                g2.setTransform(tr);
            g2.dispose();
        }

        /**
         * Widens the Metal preferred size by 10% plus 4 pixels and adds 2 to the height, then
         * swaps the two for side orientations: 60x20 becomes 70x22, or 22x70 for LEFT or RIGHT.
         */
        @Override
        public Dimension getPreferredSize(JComponent c)
        {
            Dimension dim = super.getPreferredSize(c);
            dim.width = (int) (4 + 1.1f * dim.width);
            dim.height += 2;
            return transposeDimension(c, dim);
        }

        /**
         * A rotated label has no horizontal baseline, so side orientations return -1, which Swing
         * treats as having no baseline.
         */
        @Override
        public int getBaseline(javax.swing.JComponent c, int width, int height)
        {
            int baseline = super.getBaseline(c, width, height);
            final TrayOrientation orientation = getOrientation(c);
            switch (orientation) {
                case LEFT:
                case RIGHT:
                    return -1;
                default:
                    return baseline;
            }
        }

        /**
         * Side orientations report OTHER because the baseline of a rotated label does not follow
         * any of the standard resize rules.
         */
        @Override
        public Component.BaselineResizeBehavior getBaselineResizeBehavior(JComponent c)
        {
            Component.BaselineResizeBehavior baselineResizeBehavior = super.getBaselineResizeBehavior(c);
            final TrayOrientation orientation = getOrientation(c);
            switch (orientation) {
                case LEFT:
                case RIGHT:
                    return Component.BaselineResizeBehavior.OTHER;
                default:
                    return baselineResizeBehavior;
            }
        }

        private Dimension transposeDimension(JComponent c, Dimension from) {
            final TrayOrientation orientation = getOrientation(c);
            switch (orientation) {
                case LEFT:
                case RIGHT:
                    return new Dimension(from.height, from.width);
                default:
                    return from;
            }
        }

        /**
         * Falls back to BOTTOM for any component that is not a GutterButton.
         */
        private static TrayOrientation getOrientation(JComponent c) {
            if (c instanceof GutterButton) {
                GutterButton b = (GutterButton) c;
                return b.getOrientation();
            }
            return TrayOrientation.BOTTOM;
        }

    }
}
