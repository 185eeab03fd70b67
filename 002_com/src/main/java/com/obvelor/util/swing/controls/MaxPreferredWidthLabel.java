/*
 * A JLabel whose preferred and minimum widths are capped at max, while its maximum size is the
 * uncapped preferred size. A layout can therefore shrink long text down to max yet still let it
 * grow to full width.
 */
package com.obvelor.util.swing.controls;

import java.awt.Dimension;

import javax.swing.JLabel;

public class MaxPreferredWidthLabel extends JLabel {

    private int max = 50;

    public MaxPreferredWidthLabel(String text, int max) {
        super(text);
        this.max = max;
    }

    public MaxPreferredWidthLabel(int max) {
        this.max = max;
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension ps = super.getPreferredSize();

        // For example, text 120 wide with max 80 reports a width of 80 here and 120 from
        // getMaximumSize; the height is kept.
        if (ps.width > max) {
          ps = new Dimension(max, ps.height);
        }
        
        return ps;
    }

    @Override
    public Dimension getMaximumSize() {
        // The unclamped preferred size of the label
        return super.getPreferredSize();
    }

    @Override
    public Dimension getMinimumSize() {
        Dimension ps = super.getMinimumSize();
        if (ps.width > max) {
          ps = new Dimension(max, ps.height);
        }
        
        return ps;
    }
}
