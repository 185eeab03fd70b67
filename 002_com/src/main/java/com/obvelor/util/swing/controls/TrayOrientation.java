/*
 * Names the four edges a tray can sit on; LEFT and RIGHT trays size by width, TOP and BOTTOM by
 * height.
 */
package com.obvelor.util.swing.controls;

public enum TrayOrientation
{
    TOP,
    LEFT,
    BOTTOM,
    RIGHT;
}
