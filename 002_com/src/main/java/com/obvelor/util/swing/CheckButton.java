/*
 * Builds a button that holds a label, a vertical separator and a small check box laid out in a
 * row. Selecting the box disables the button, and clearing it enables the button again. An
 * "enabled" listener copies the button's state to the label and separator. It copies the state to
 * the check box too, unless the change came from the box, which a shared flag tracks.
 */
package com.obvelor.util.swing;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * A button with a check box
 */
public class CheckButton extends JButton {

    private final JCheckBox checkBox = new JCheckBox();
    private final JLabel    label;
    private final JSeparator separator;
    /**
     * Raised before the check box changes the button's enabled state, so that the listener leaves
     * the box itself usable; the listener lowers it after each change.
     */
    private boolean checkBoxClicked;

    /**
     * Constructor
     *
     * @param text the text of the button
     */
    public CheckButton(String text) {
        this(new JLabel(text));
    }

    /**
     * Constructor
     *
     * @param label the label of the button
     */
    public CheckButton(JLabel label) {

        this.label = label;

        checkBox.setOpaque(false);
        checkBox.setMargin(new Insets(-2,0,-2,0));
        checkBox.putClientProperty("JComponent.sizeVariant", "small");


        setMargin(new Insets(-6,8,-5,0));

        separator = new JSeparator(SwingConstants.VERTICAL);
        // Half the separator's default width, and 11 pixels shorter than the button's preferred
        // height at construction time.
        separator.setPreferredSize(new Dimension((int)separator.getPreferredSize().getWidth() / 2, (int)getPreferredSize().getHeight() - 11));
        separator.setOpaque(true);

        setLayout(new FlowLayout());
        add(label);
        add(separator);
        add(checkBox);

        checkBox.addActionListener(new ActionListener() {

            @Override
			public void actionPerformed(ActionEvent e) {
                checkBoxClicked = true;
                setEnabled(!checkBox.isSelected());
            }

        });

        addPropertyChangeListener("enabled", new PropertyChangeListener() {

            @Override
			public void propertyChange(PropertyChangeEvent evt) {
                Boolean enabled = (Boolean)evt.getNewValue();
                CheckButton.this.label.setEnabled(enabled);
                separator.setEnabled(enabled);
                if (!checkBoxClicked) {
                    checkBox.setEnabled(enabled);
                }
                checkBoxClicked = false;
            }

        });

    }

    /**
     * Set it as checked
     * @param selected  - the status to set if selected
     */
    public void setChecked(boolean selected) {
        // Raised so that a programmatic check keeps the box enabled while the button is disabled.
        // Lowered again afterwards, because setEnabled fires no event when the state is unchanged.
        checkBoxClicked = true;
        checkBox.setSelected(selected);
        setEnabled(!checkBox.isSelected());
        checkBoxClicked = false;
    }

    /**
     * Return the internal check box
     * @return the check box
     */
    public JCheckBox getCheckBox() {
        return checkBox;
    }

}
