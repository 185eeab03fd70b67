package com.obvelor.util.swing.controls;

import com.obvelor.util.module.ModuleITKOUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The LisaProLabel is a label that displays pro indicator with the label text, if appropriate.
 */
public class LisaProLabel extends JPanel {

    /** PRO icon */
    public static final ImageIcon PRO_LABEL_ICON = ModuleITKOUtils.resources
        .getIcon("autogen.util.swing.controls.LisaLabel.str.0", new Object[0]);

    /** The text */
    private JLabel text;

    /** The icon */
    private JLabel icon;

    /**
     * Constructor
     * 
     * @param name
     *            the label text
     */
    public LisaProLabel(String name) {
        super(new GridBagLayout());

        // LisaLabel.setText also strips a trailing colon and applies editor.label.format, so the
        // text passes through that step as well.
        this.text = new LisaLabel();
        this.icon = new JLabel();
        // Must run after text is created, because setText delegates to it.
        setText(name);

        GridBagConstraints gbc = new GridBagConstraints();        

        // The text cell takes all spare width. The icon keeps its own size and sits 5 pixels to
        // the right.
        gbc.anchor = GridBagConstraints.EAST;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(text, gbc);

        gbc.weightx = 0;
        gbc.insets = new Insets(0, 5, 0, 0);
        gbc.fill = GridBagConstraints.NONE;
        add(icon, gbc);
    }

    /**
     * Constructor
     * 
     * @param name
     *            the label name
     * @param pro
     *            whether to show the pro indicator
     */
    public LisaProLabel(String name, boolean pro) {
        this(name);
        setPro(pro);
    }

    /**
     * Sets whether we're a pro test or not
     * 
     * @param pro
     *            if true then label is the PRO icon, otherwise no icon
     */
    private void setPro(boolean pro) {
        // PRO_LABEL_ICON is loaded once for the class. Passing null removes any icon.
        icon.setIcon(pro ? PRO_LABEL_ICON : null);
    }

    /**
     * Sets the label text
     * 
     * @param name
     *            the label text
     */
    public void setText(String name) {
        // text already ending with a colon is used as is
        text.setText((name != null && !name.endsWith(":")) ? ModuleITKOUtils.resources.get("editor.label.format",
            new String[] { name }) : name);
    }
}
