/*
 * A JLabel styled on creation with a bold form of its font and a gray foreground read once from
 * the lisa.label.color property, falling back to a fixed gray when the value cannot be decoded.
 * updateFontAndColor applies the same styling to any component and returns it for chaining.
 * getBaseline still answers for a label without text by measuring a styled copy that holds sample
 * text.
 */
package com.obvelor.util.swing.controls;

import com.obvelor.util.env.EnvProperties;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class LisaBaselineLabel extends JLabel {
    static private Color LABEL_FG;
    static {
        String color = EnvProperties.getProperty("lisa.label.color", "#707070");
        try {
            LABEL_FG = Color.decode(color);
        } catch (NumberFormatException e) {
            LABEL_FG = new Color(112, 112, 112); 
        }
    }
    
    /**
     * Copies text, icon and alignment, then sets the source's font, which replaces the bold font
     * derived during construction.
     */
    public LisaBaselineLabel(LisaBaselineLabel lisaBaselineLabel) {
        this(lisaBaselineLabel.getText(), lisaBaselineLabel.getIcon(), lisaBaselineLabel.getHorizontalAlignment());
        setFont(lisaBaselineLabel.getFont());
    }

    public LisaBaselineLabel(String text, Icon icon, int horizontalAlignment) {
        super(text, icon, horizontalAlignment);
        updateFontAndColor(this);
    }

    static public JComponent updateFontAndColor(final JComponent component) {
        component.setFont(component.getFont().deriveFont(Font.BOLD));
        component.setForeground(LABEL_FG);
        return component;
    }

    public LisaBaselineLabel(String text) {
        super(text);
        updateFontAndColor(this);
    }

    public LisaBaselineLabel(Icon image) {
        super(image);
        updateFontAndColor(this);
    }

    public LisaBaselineLabel() {
        updateFontAndColor(this);
    }

    private LisaBaselineLabel baseline;

    @Override
    public int getBaseline(int width, int height) {
        // JComponent.getBaseline rejects negative sizes with an IllegalArgumentException; this
        // returns -1 instead.
        if (width < 0 || height < 0) {
            return -1;
        }
        if (getText() != null && getText().length() > 0 && getFont() != null) {
            return super.getBaseline(width, height);
        }
        // An empty label has no baseline, so measure a copy with sample text
        if (baseline == null) {
            // The copy is built once and reused, so it keeps the font this label had at the first
            // call without text.
            baseline = new LisaBaselineLabel(this);
            baseline.setText("Test");
        }
        return baseline.getBaseline(width, height);

    }
}
