package com.obvelor.util.swing;

import com.obvelor.lisa.util.os.OSUtils;
import com.obvelor.util.module.ModuleITKOUtils;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Generic panel that holds 2 buttons... an OK and a Cancel. Good to stuff in a dialog.
 */
public class OkCancelPanel extends JPanel {

    /** The ok button */
    private JButton ok = null;

    /** The cancel button */
    private JButton cancel = null;

    /** If set, and if doing events (non listener mode) then when the user clicks the button, the dialog will close */
    private JDialog actOnDlg;

    /** True if the ok button was the last button to be selected, else false */
    private boolean okLastClicked;

    /** True if the cancel button was the last button to be selected, else false */
    private boolean cancelLastClicked = true;

    public OkCancelPanel(ActionListener getsEvents) {
        super();
        init(getsEvents);
    }

    public OkCancelPanel(ActionListener getsOk, ActionListener getsCancel) {
        super();
        init(getsOk, getsCancel);
    }

    public OkCancelPanel() {
        super();
        init(null);
    }

    /**
     * Used only by the listeners installed in init(ActionListener).
     */
    public void setActOnDialog(JDialog actOnDlg) {
        this.actOnDlg = actOnDlg;
    }

    public JButton getOk() {
        return ok;
    }

    public JButton getCancel() {
        return cancel;
    }

    public boolean isOKed() {
        return okLastClicked;
    }

    public boolean isCanceled() {
        return cancelLastClicked;
    }

    private void init() {
        try {
            ok = new JButton(ModuleITKOUtils.resources.get("common.ok.b"));
            cancel = new JButton(ModuleITKOUtils.resources.get("common.cancel.b"));

            setLayout(new FlowLayout(FlowLayout.CENTER));
            // Cancel is placed before OK on OS X and after it elsewhere.
            if(OSUtils.isOSX()) {
                add(cancel);
                add(ok);
            }
            else {
                add(ok);
                add(cancel);
            }

            // Enter clicks OK, Escape clicks Cancel
            ITKODialog.addEnterToButton(ok);
            ITKODialog.addEscToButton(cancel);
        }
        catch(Exception exc) {
            // Failures while building the buttons are printed, not rethrown.
            exc.printStackTrace();
        }
    }

    private void init(ActionListener getsEvents) {
        init();

        // keep the state of the panel up to date
        ok.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                okLastClicked = true;
                cancelLastClicked = false;

                if(actOnDlg != null) {
                    // Disposal is deferred so that the other listeners for the same click run
                    // before the dialog goes away.
                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {
                            actOnDlg.dispose();
                        }
                    });
                }
            }
        });
        cancel.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                okLastClicked = false;
                cancelLastClicked = true;

                if(actOnDlg != null) {
                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {
                            actOnDlg.dispose();
                        }
                    });
                }
            }
        });

        // One listener gets both buttons' events and must tell them apart by event source.
        if(getsEvents != null) {
            ok.addActionListener(getsEvents);
            cancel.addActionListener(getsEvents);
        }
    }

    /**
     * No state listeners are added in this mode, so isOKed stays false, isCanceled stays true and
     * setActOnDialog has no effect.
     */
    private void init(ActionListener listenOk, ActionListener listenCancel) {
        init();

        ok.addActionListener(listenOk);
        cancel.addActionListener(listenCancel);
    }
}
