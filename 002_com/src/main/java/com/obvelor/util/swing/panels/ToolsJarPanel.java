/*
 * Panel holding a text field for the tools.jar path and a Browse button that fills it through a
 * file chooser. The last path chosen through Browse is kept in session state and preloaded into
 * the field, and ToolsJarDialog reads or overwrites the field through getFilePath and setFilePath.
 */
package com.obvelor.util.swing.panels;

import com.obvelor.util.Dependencies;
import com.obvelor.util.SimpleFileFilter;
import com.obvelor.util.StreamHelp;
import com.obvelor.util.module.ModuleITKOUtils;
import com.obvelor.util.swing.UserMessage;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

class ToolsJarPanel
    extends JPanel
    implements ActionListener
{
    private JTextField               toolsTF;
    private JButton                  toolsB;
    /**
     * Used both as the button label and as the action command to match, since a JButton's action
     * command defaults to its text.
     */
    private static String            browseCmd = ModuleITKOUtils.resources.get("util.browsefs.b");
    /**
     * Session-state key for the last browsed path; setup reads it and actionPerformed writes it.
     */
    private static String            prefName  = "lisa.tools.jar.loc";

    public ToolsJarPanel()
    {
        try
        {
            setup();
        }
        catch (Exception ex)
        {
            // A failure here leaves the panel partly built, and toolsTF may still be null.
            ex.printStackTrace();
        }
    }

    private void setup()
    {
        String loc = (String) Dependencies.getSessionStateObj().getObjectFromState(prefName);
        setLayout(new BorderLayout(10, 10));
        GridBagConstraints gbc = new GridBagConstraints();
        GridBagLayout gridLayout = null;
        gbc.insets = new Insets(5, 10, 5, 10);
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        // Shared by all three cells below; each cell resets only the fields it changes before
        // setConstraints.
        gbc.anchor = GridBagConstraints.WEST;

        JPanel p = new JPanel(new GridBagLayout());
        gridLayout = (GridBagLayout) p.getLayout();

        JLabel l = new JLabel(ModuleITKOUtils.resources.get("toolsjar.location.l") + " ");
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = 1;
        gridLayout.setConstraints(l, gbc);
        p.add(l);

        toolsTF = new JTextField(25);
        // An absent session entry gives null, which leaves the field empty.
        toolsTF.setText(loc);

        gbc.gridx = 1;
        gbc.gridy = 0;
        // Only the text field has weight and horizontal fill, so extra width goes to it while the
        // label and button keep their preferred size.
        gbc.weightx = 2;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = 1;
        gridLayout.setConstraints(toolsTF, gbc);
        p.add(toolsTF);

        toolsB = new JButton(browseCmd);

        gbc.gridx = 2;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gridLayout.setConstraints(toolsB, gbc);
        p.add(toolsB);
        toolsB.addActionListener(this);
        add(p, BorderLayout.CENTER);
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getActionCommand().equals(browseCmd))
        {
            // Falls back to java.home only when setup failed before the field was created.
            String cur = toolsTF != null ? toolsTF.getText() : System.getProperty("java.home");
            try
            {
                File shownFile = null;
                JFileChooser chooser = new JFileChooser(cur);
                chooser.addChoosableFileFilter(new SimpleFileFilter(new String[] {"jar"}, ModuleITKOUtils.resources.get("toolsjar.jarfilesdesc")));

                int option = chooser.showOpenDialog(this);
                if (option == JFileChooser.APPROVE_OPTION)
                {
                    shownFile = chooser.getSelectedFile();
                    String newFile = shownFile.getAbsolutePath();
                    // The field is updated before the existence check, so a path that fails the
                    // check still shows but is not saved to session state.
                    toolsTF.setText(newFile);
                    if (!StreamHelp.checkFileStreamExists(newFile))
                        throw new Exception(ModuleITKOUtils.resources.get("toolsjar.fileaccessprob.exmsg"));
                    // Remembering the path here makes the next panel in the session start with it.
                    Dependencies.getSessionStateObj().putObjectInState(prefName, newFile);
                }
            }
            catch (Exception ex)
            {
                new UserMessage(this, UserMessage.ERROR_MSG, ToolsJarDialog.title, ModuleITKOUtils.resources.get("toolsjar.generalprob.errorex") + " " + ex.getMessage(), ex).show();
            }
        }
    }

    public String getFilePath()
    {
        // The raw field text, possibly empty; the dialog rejects an empty value before copying.
        return toolsTF.getText();
    }

    public void setFilePath(String path)
    {
        toolsTF.setText(path);
    }

}
