/*
 * Shows a search prompt with a text combo and a case-sensitivity checkbox and returns the entered
 * text. doSearchDlg builds the content through render, marks the result as cancelled, shows the
 * dialog, then reads the state the OK and Cancel listeners left behind. The last accepted text and
 * checkbox state are static, so every instance prefills from whatever the most recent OK press
 * stored.
 */
package com.obvelor.util.swing;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.Dependencies;
import com.obvelor.util.module.ModuleITKOUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SimpleSearchDialog
    extends JDialog {

  private JLabel      searchLabel = new JLabel(ModuleITKOUtils.resources.get("autogen.util.swing.SimpleSearchDialog.str.0")); //$NON-NLS-1$
  private PrefillCombo  searchTF = new PrefillCombo("simplesearchdlg", null, Dependencies.getSessionStateObj(), true, null); //$NON-NLS-1$
  private JCheckBox   caseSensitive = new JCheckBox(ModuleITKOUtils.resources.get("autogen.util.swing.SimpleSearchDialog.str.2")); //$NON-NLS-1$
  private JButton       okb = new JButton(ModuleITKOUtils.resources.get("autogen.util.swing.SimpleSearchDialog.str.3")); //$NON-NLS-1$
  private JButton       cancelb = new JButton(ModuleITKOUtils.resources.get("autogen.util.cpdlg.ClasspathDlg.str.6")); //$NON-NLS-1$
  /**
   * Set to true before the dialog is shown; only the OK listener sets it back to false.
   */
  private boolean             cancel = false;

  /** last input used */
  private static String lastSearch = ""; //$NON-NLS-1$
  /**
   * Shared by all instances, like lastSearch; only the OK listener writes it, and render copies it
   * into the checkbox.
   */
  private static boolean lastCase;

  public  SimpleSearchDialog () {
    super();
  }

  /** perform dialog and return back a search possibly null */
  public String  doSearchDlg (Component parent) {
    // Runs on every call and rebuilds the content pane from the current fields, so a label or
    // button swapped in through a setter before this call is the one that gets laid out.
    render ();
    // Starts out cancelled, so closing the window any way other than OK, such as the title-bar
    // close control, yields null.
    cancel = true;
    SwingMisc.showDialogBox(parent, this, true);
    // OK pressed on an empty field is treated like a cancel: OK on blank text returns null, and
    // the caller cannot tell the two apart.
    if (isCancel() || (searchTF.getText().length() == 0))
      return null;
    return  searchTF.getText();
  }

  /**
   * Reports the checkbox as it stands, whether or not the dialog was cancelled, so it only means
   * something when doSearchDlg returned non-null.
   */
  public boolean  isCaseSensitive () {
    return  caseSensitive.isSelected();
  }

  protected void  render () {
    JPanel p = new JPanel(new BorderLayout(10, 10));

    JPanel center = new JPanel(new GridBagLayout());
    center.setBorder(Borders.createGroupBox(ModuleITKOUtils.resources.get("autogen.util.swing.SimpleSearchDialog.str.3"))); //$NON-NLS-1$
    GridBagHelper.addRow2GB(center, searchLabel, searchTF.getComponent());
    // Prefills from the static values, so the last accepted search and case choice reappear; a
    // cancelled dialog leaves them unchanged.
    searchTF.setText(lastSearch);
    searchTF.setPreferredAndMinComboWidth(200);
    GridBagHelper.addRow2GB(center, caseSensitive);
    caseSensitive.setSelected(lastCase);

    p.add(center, BorderLayout.CENTER);

    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.setBorder(Borders.createGroupBox(null));
    buttons.add(okb);
    okb.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Saving here rather than on Cancel means only accepted input is remembered for the next
        // dialog.
        lastSearch = searchTF.getText();
        lastCase = caseSensitive.isSelected();
        cancel = false;
        dispose();
      }
    });
    buttons.add(cancelb);
    cancelb.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cancel = true;
        dispose();
      }
    });
    p.add(buttons, BorderLayout.SOUTH);

    setContentPane(p);
    ITKODialog.assignEnterEscButtons(p, okb, cancelb);
  }

  public JLabel getSearchLabel() {
    return searchLabel;
  }

  public void setSearchLabel(JLabel searchLabel) {
    this.searchLabel = searchLabel;
  }

  public JButton getOkb() {
    return okb;
  }

  public void setOkb(JButton okb) {
    this.okb = okb;
  }

  public JButton getCancelb() {
    return cancelb;
  }

  public void setCancelb(JButton cancelb) {
    this.cancelb = cancelb;
  }

  public boolean isCancel() {
    return cancel;
  }

  public void setCancel(boolean cancel) {
    this.cancel = cancel;
  }

  public String getLastSearch() {
    return lastSearch;
  }

  public void setLastSearch(String lastSearch) {
    this.lastSearch = lastSearch;
  }

  @NonNls
  public static void main (String[] args) {
    try {
      // Demo entry point: shows the dialog with no parent and prints the result, where null means
      // cancelled or empty input.
      SimpleSearchDialog  dlg = new SimpleSearchDialog();
      String s = dlg.doSearchDlg(null);
      System.out.println("Got back "+((s == null) ? "null" : s)); //$NON-NLS-1$ //$NON-NLS-2$
      System.exit(0);
    }
    catch (Exception ex) {
      System.out.println("Exception "+ex); //$NON-NLS-1$
    }
  }
}
