/*
 * A styled label whose horizontal alignment comes from the lisa.label.alignment property and whose
 * text is wrapped in the editor.label.format resource after a trailing colon is dropped. Each
 * constructor reads the property itself and repeats the same mapping, so changing the accepted
 * values means editing all four. The copy constructor therefore replaces the source's alignment
 * with the configured one.
 */
package com.obvelor.util.swing.controls;

import com.obvelor.util.env.EnvProperties;
import com.obvelor.util.module.ModuleITKOUtils;

import javax.swing.Icon;
import javax.swing.SwingConstants;

public class LisaLabel extends LisaBaselineLabel {

    public LisaLabel(LisaLabel lisaLabel) {
        super(lisaLabel);
        
        // Matching ignores case: left, leading, < and 0 give LEFT; right, trailing, > and 1 give
        // RIGHT, as does any other value, so an unset or misspelled property leaves labels
        // right-aligned.
        String align = EnvProperties.getProperty("lisa.label.alignment", "right");
        switch (align.toLowerCase()) {
            case "left":
            case "leading":
            case "<":
            case "0":
                setHorizontalAlignment(SwingConstants.LEFT);
                break;
            case "right":
            case "trailing":
            case ">":
            case "1":
                setHorizontalAlignment(SwingConstants.RIGHT);
                break;
            default:
                setHorizontalAlignment(SwingConstants.RIGHT);
                break;
        }
    }

    public LisaLabel(String text) {
        super(text);
        
        String align = EnvProperties.getProperty("lisa.label.alignment", "right");
        switch (align.toLowerCase()) {
            case "left":
            case "leading":
            case "<":
            case "0":
                setHorizontalAlignment(SwingConstants.LEFT);
                break;
            case "right":
            case "trailing":
            case ">":
            case "1":
                setHorizontalAlignment(SwingConstants.RIGHT);
                break;
            default:
                setHorizontalAlignment(SwingConstants.RIGHT);
                break;
        }
    }

    public LisaLabel(Icon image) {
        super(image);
        
        String align = EnvProperties.getProperty("lisa.label.alignment", "right");
        switch (align.toLowerCase()) {
            case "left":
            case "leading":
            case "<":
            case "0":
                setHorizontalAlignment(SwingConstants.LEFT);
                break;
            case "right":
            case "trailing":
            case ">":
            case "1":
                setHorizontalAlignment(SwingConstants.RIGHT);                
                break;
            default:
                setHorizontalAlignment(SwingConstants.RIGHT);
                break;
        }
    }

    public LisaLabel() {
        String align = EnvProperties.getProperty("lisa.label.alignment", "right");
        switch (align.toLowerCase()) {
            case "left":
            case "leading":
            case "<":
            case "0":
                setHorizontalAlignment(SwingConstants.LEFT);
                break;
            case "right":
            case "trailing":
            case ">":
            case "1":
                setHorizontalAlignment(SwingConstants.RIGHT);
                break;
            default:
                setHorizontalAlignment(SwingConstants.RIGHT);
                break;
        }
    }

    /**
     * The JLabel constructors set their initial text through this override, so it also runs during
     * construction.
     */
    @Override
    public void setText(String text) {
        // Only one colon is stripped, and trailing blanks go with it: 'Host:' and 'Host: ' both
        // become 'Host', while 'a::' becomes 'a:'.
        if (text != null && text.trim().endsWith(":")) {
            text = text.substring(0, text.lastIndexOf(":"));
        }

        // Null stays null and blank text passes through unformatted; anything else becomes the
        // single argument of editor.label.format.
        super.setText(text != null ? (text.trim().length() > 0 ? ModuleITKOUtils.resources.get("editor.label.format",
            new String[] { text }) : text) : null);
    }
}
