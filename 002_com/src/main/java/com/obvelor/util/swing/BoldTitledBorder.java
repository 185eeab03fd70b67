/*
 * Routes every title font through an override that keeps the font's name and size but sets its
 * style to bold.
 */
package com.obvelor.util.swing;

import java.awt.Font;

import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * The only difference between this class and TitledBorder is that this one
 * makes the text bold.
 */
public class BoldTitledBorder
    extends TitledBorder {

    public BoldTitledBorder(String title) {
        super(title);
        // Passing the inherited font back through the overridden setter makes the initial title
        // bold as well.
        setTitleFont(getTitleFont());
    }

    public BoldTitledBorder(Border border) {
        super(border);
        setTitleFont(getTitleFont());
    }

    public BoldTitledBorder(Border border, String title) {
        super(border, title);
        setTitleFont(getTitleFont());
    }

    public void setTitleFont(Font titleFont) {
        if (titleFont != null) {
            // Italic is dropped because the style becomes plain BOLD, while null passes through
            // unchanged.
            super.setTitleFont(new Font(titleFont.getName(), Font.BOLD, titleFont.getSize()));
        } else {
            super.setTitleFont(null);
        }
    }
}
