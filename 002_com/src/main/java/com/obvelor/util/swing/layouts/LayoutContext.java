package com.obvelor.util.swing.layouts;

/**
 * Phase passed to terms: ExpressionLayout measures with SIZE, positions with PLACE.
 */
enum LayoutContext
{
    BOTH,
    SIZE,
    PLACE;
}
