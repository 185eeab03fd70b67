/*
 * Text area whose only constructor passes text, rows and columns straight through.
 */
package com.obvelor.util.swing.controls;

import javax.swing.JTextArea;

public class ITKOTextArea extends JTextArea {

    public ITKOTextArea(String text, int rows, int columns) {
        super(text, rows, columns);
    }
}
