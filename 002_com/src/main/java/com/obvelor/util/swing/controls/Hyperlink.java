/*
 * Presents a button without border fill or focus painting whose text the shared HyperlinkUI
 * delegate draws as a link, with a rollover color and an optional permanent underline.
 */
package com.obvelor.util.swing.controls;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicBorders;

/**
 * A simple hyperlink component class.
 */
public class Hyperlink extends JButton {

    /**
     * Color used for the text on rollover or when always underlined; null turns rollover tracking
     * off.
     */
    private Color rolloverColor;    //rollover font color
    private boolean alwaysUnderlined;

/**
 * The constructor takes the text for this component. By default the component
 * is rollover-enabled.
 *
 * @param    text                String text
 */
    public Hyperlink(String text) {
        this();
        setText(text);
    }

    public Hyperlink() {
        setBorder(new BasicBorders.MarginBorder());
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // Takes the text field font rather than the default button font.
        setFont(UIManager.getFont("TextField.font"));

        setHorizontalAlignment(LEFT);
        setMargin(new Insets(2, 0, 2, 0));
        setContentAreaFilled(false);
        setFocusPainted(false);
        setRolloverColor(Color.blue);
        setAlwaysUnderlined(false);
    }

    public boolean isAlwaysUnderlined() {
        return alwaysUnderlined;
    }

    public void setAlwaysUnderlined(boolean alwaysUnderlined) {
        this.alwaysUnderlined = alwaysUnderlined;
        repaint();
    }

    public Color getRolloverColor() {
        return rolloverColor;
    }

    public void setRolloverColor(Color color) {
        rolloverColor = color;
        // With a null color rollover is disabled, so the link is then underlined only while armed
        // or when always underlined.
        setRolloverEnabled(color != null);
        repaint();
    }

    public void updateUI() {
        setUI((HyperlinkUI)HyperlinkUI.createUI(this));
    }

    /**
     * Returning 0 makes box layouts line up the link's left edge with its neighbours.
     */
    public float getAlignmentX() {
        return 0.0f;
    }
}
