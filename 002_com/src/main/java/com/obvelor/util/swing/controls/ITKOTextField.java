/*
 * Text field whose every constructor first builds the field as JTextField would, then attaches a
 * popout text viewer through PopoutTextView with the same arguments (null, the field itself, true
 * and 80), so every instance gets the viewer whichever constructor is used.
 */
package com.obvelor.util.swing.controls;

import com.obvelor.util.swing.PopoutTextView;

import javax.swing.JTextField;
import javax.swing.text.Document;

public class ITKOTextField extends JTextField {
    public ITKOTextField() {
        super();
        PopoutTextView.addPopoutTextViewerJTextFeild(null, this, true, 80);
    }
    public ITKOTextField(int columns) { 
        super(columns);
        PopoutTextView.addPopoutTextViewerJTextFeild(null, this, true, 80);
    }
    public ITKOTextField(String text) { 
        super(text);
        PopoutTextView.addPopoutTextViewerJTextFeild(null, this, true, 80);
    }
    public ITKOTextField(String text, int columns) { 
        super(text, columns);
        PopoutTextView.addPopoutTextViewerJTextFeild(null, this, true, 80);
    }
    public ITKOTextField(Document doc, String text, int columns) { 
        super(doc, text, columns);
        PopoutTextView.addPopoutTextViewerJTextFeild(null, this, true, 80);
    }
}
