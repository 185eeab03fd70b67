package com.obvelor.util.swing;

import java.awt.Color;

/**
 * An interface to enable the control of the Lisa style striped table cell renderer.
 */
public interface IStripedTableCellRendererControl {

    /**
     * Each getter receives the cell's row and column, so colours can vary per cell as well as per
     * stripe.
     */
    public Color getEvenForeground(int row, int column);

    public Color getEvenBackground(int row, int column);

    public Color getOddForeground(int row, int column);

    public Color getOddBackground(int row, int column);

    public Color getSelectedForeground(int row, int column);

    public Color getSelectedBackground(int row, int column);
}
