/*
 * Builds Swing borders that pair a visible frame with inner padding using compound borders. The
 * one-argument group box delegates to the five-argument version with 5-pixel padding on every
 * side. That version picks a titled etched frame when a title is given and a raised bevel
 * otherwise.
 */
package com.obvelor.util.swing;

import javax.swing.BorderFactory;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * A collection of standard borders
 */
public class Borders {

    public static Border createOuterBox() {
        return BorderFactory.createCompoundBorder(
            BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
            BorderFactory.createEmptyBorder(5, 5, 5, 5)
        );
    }
    
    public static Border createGroupBox(String title) {
        return createGroupBox(title, 5, 5, 5, 5);
    }

    public static Border createGroupBox(String title, int top, int left, int bottom, int right) {
        // A null title switches to a bevel with no caption, while an empty string still takes the
        // titled branch.
        if (title != null) {
            return BorderFactory.createCompoundBorder(
                    BorderFactory.createTitledBorder(
                        BorderFactory.createEtchedBorder(),
                        title,
                        TitledBorder.LEFT,
                        TitledBorder.TOP),
                    BorderFactory.createEmptyBorder(top, left, bottom, right)
                );
        } else {
            return BorderFactory.createCompoundBorder(
                BorderFactory.createBevelBorder(BevelBorder.RAISED),
                BorderFactory.createEmptyBorder(top, left, bottom, right)
            );
        }
    }

}
