package com.obvelor.util.swing.components;

import java.awt.Color;

/**
 * Colours of tables with banded rows.
 */
public final class BandedTable {

    /** The background of selected cells of a table that doesn't have the focus (the light grey of OSX). */
    public static final Color MAC_UNFOCUSED_SELECTED_CELL_BACKGROUND_COLOR = new Color(212, 212, 212);

    private BandedTable() {
    }
}
