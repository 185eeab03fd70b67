/*
 * Shows a modal input dialog and returns the text the user entered, or null if the dialog is
 * cancelled or closed. The caller passes an InputComponent, which supplies both the Swing widget
 * shown in the dialog and the string read back when OK is pressed. showInputDialog finds an owner
 * window from the parent component, builds the dialog through a private constructor and init,
 * widens it to at least 500 pixels, and then blocks in the modal show until a button hides it. The
 * button listeners write to result, which is read only after show returns and the dialog has been
 * disposed.
 */
package com.obvelor.util.swing;

import com.obvelor.util.module.ModuleITKOUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class InputDialog extends JDialog {

   private JButton cancelButton = new JButton(ModuleITKOUtils.resources.get("autogen.util.cpdlg.ClasspathDlg.str.6"));
   private JButton okButton     = new JButton(ModuleITKOUtils.resources.get("autogen.util.cpdlg.ClasspathDlg.str.5"));
   private JLabel  messageLabel = new JLabel();

   /**
    * Supplies the widget placed under the message and, on OK, the string returned to the caller;
    * getComponent is called once during layout, and getInput only when OK is pressed.
    */
   public static interface InputComponent {
      public String getInput();
      public JComponent getComponent();
   }

   private InputComponent inputComponent;
   /**
    * Stays null unless OK is pressed, so closing the window from its title bar also returns null.
    */
   private String         result = null;

   /**
    * Read by init while the buttons are laid out, so the constructors that take this flag must
    * assign it before they call init.
    */
   private boolean showCancelButton = true;

   private InputDialog(Frame parent, String title, int icon, InputComponent ic) {
      super(parent, title, true);
      init(icon, ic);
   }

   private InputDialog(Dialog parent, String title, int icon, InputComponent ic) {
      super(parent, title, true);
      init(icon, ic);
   }

   private InputDialog(Frame parent, String title, int icon, InputComponent ic, boolean showCancelButton) {
      super(parent, title, true);
      this.showCancelButton = showCancelButton;
      init(icon, ic);
   }

   private InputDialog(Dialog parent, String title, int icon, InputComponent ic, boolean showCancelButton) {
      super(parent, title, true);
      this.showCancelButton = showCancelButton;
      init(icon, ic);
   }

   @SuppressWarnings("serial")
   private void init(int icon, InputComponent ic) {
      inputComponent = ic;

      setResizable(true);

      okButton.addActionListener(new ActionListener() {
         @Override
		public void actionPerformed(ActionEvent e) {
            // Stored before hiding: hiding ends the modal show(), and a caller off the event thread
            // may return before this handler finishes.
            result = inputComponent.getInput();
            setVisible(false);
         }
      });
      // Cancel hides the dialog, which ends the modal show, and leaves result null.
      cancelButton.addActionListener(new ActionListener() {
         @Override
		public void actionPerformed(ActionEvent e) {
            setVisible(false);
            result = null;
         }
      });

      // Three-row grid: the icon sits in column 0 and spans the message and input rows, the
      // message and the input each span columns 1 and 2, and the buttons go in row 2.
      JPanel panel = new JPanel(new GridBagLayout());
      GridBagConstraints gc = new GridBagConstraints();

      gc.anchor = GridBagConstraints.WEST;
      gc.fill = GridBagConstraints.NONE;
      gc.insets = new Insets(10,10,0,0);
      gc.weightx = 0;
      gc.weighty = 0;
      gc.gridy = 0;
      gc.gridx = 0;
      gc.gridheight = 2;
      gc.insets = new Insets(10,10,0,0);
      panel.add(new JLabel(getIconForType(icon)), gc);

      gc.gridheight = 1;
      gc.gridx++;
      gc.gridwidth = 2;
      gc.insets = new Insets(10,10,0,10);
      gc.anchor = GridBagConstraints.SOUTHWEST;
      gc.fill = GridBagConstraints.VERTICAL;
      panel.add(messageLabel, gc);
      gc.gridy++;

      // Only the input component has horizontal weight and fills in both directions, so it takes
      // up the extra width when the dialog is widened to 500 pixels.
      gc.weightx = 1;
      gc.anchor = GridBagConstraints.NORTHWEST;
      gc.fill = GridBagConstraints.BOTH;
      gc.insets = new Insets(5,10,0,10);
      panel.add(inputComponent.getComponent(), gc);

      gc.fill = GridBagConstraints.NONE;
      gc.weightx = 0;
      gc.gridwidth = 1;
      gc.gridx = 1;
      gc.gridy++;
      gc.anchor = GridBagConstraints.EAST;
      // OK gets weight 1 and an east anchor, which pushes it right against Cancel in column 2;
      // when there is no Cancel, OK alone carries the right margin of 10.
      gc.weightx = 1;

      if (showCancelButton) {
         gc.insets = new Insets(10,5,10,0);
      } else {
         gc.insets = new Insets(10,5,10,10);
      }

      panel.add(okButton, gc);
      if (showCancelButton) {
         gc.weightx = 0;
         gc.gridx++;
         gc.fill = GridBagConstraints.NONE;
         gc.insets = new Insets(10,5,10,10);
         gc.anchor = GridBagConstraints.WEST;
         panel.add(cancelButton, gc);
      }

      Container pane = getContentPane();
      pane.setLayout(new BorderLayout(0,0));
      ((JComponent)pane).setDoubleBuffered(true);
      pane.add(panel, BorderLayout.CENTER);

      pack();
   }

   /**
    * Maps JOptionPane message types 0 to 3 (error, information, warning, question) to the
    * look-and-feel's option pane icons; any other value, such as PLAIN_MESSAGE (-1), returns null,
    * and the label then shows no icon.
    */
   protected static Icon getIconForType(int messageType) {
      if (messageType < 0  ||  messageType > 3) {
         return null;
      }
      switch (messageType) {
         case JOptionPane.ERROR_MESSAGE:       return UIManager.getIcon("OptionPane.errorIcon");
         case JOptionPane.INFORMATION_MESSAGE: return UIManager.getIcon("OptionPane.informationIcon");
         case JOptionPane.WARNING_MESSAGE:     return UIManager.getIcon("OptionPane.warningIcon");
         case JOptionPane.QUESTION_MESSAGE:    return UIManager.getIcon("OptionPane.questionIcon");
      }
      return null;
   }

   /**
    * Same mapping, but to root-pane decoration styles; any type not listed falls back to
    * PLAIN_DIALOG.
    */
   private static int styleFromMessageType(int messageType) {
      switch (messageType) {
         case JOptionPane.ERROR_MESSAGE:       return JRootPane.ERROR_DIALOG;
         case JOptionPane.QUESTION_MESSAGE:    return JRootPane.QUESTION_DIALOG;
         case JOptionPane.WARNING_MESSAGE:     return JRootPane.WARNING_DIALOG;
         case JOptionPane.INFORMATION_MESSAGE: return JRootPane.INFORMATION_DIALOG;
      }
      return JRootPane.PLAIN_DIALOG;
   }

   private String getResult() {
      return result;
   }

   public void setMessage(String message) {
      messageLabel.setText(message);
   }

   public static String showInputDialog(Component parentComponent,
                                        String title,
                                        String message,
                                        int    messageType,
                                        InputComponent inputComponent) throws HeadlessException {

      // Uses the parent itself if it is a window, and otherwise its nearest enclosing window,
      // which may be null when the parent is not inside a window.
      Window window = null;
      if (parentComponent instanceof Window) {
         window = (Window)parentComponent;
      } else {
         window = (Window)SwingUtilities.getAncestorOfClass(Window.class, parentComponent);
      }
      window = SwingMisc.getTopMostModalWindow(window);

      InputDialog dialog = null;
      // Any owner that is not a Frame, including null, goes to the Dialog constructor.
      if (window instanceof Frame) {
         dialog = new InputDialog((Frame)window, title, messageType, inputComponent);
      } else {
         dialog = new InputDialog((Dialog)window, title, messageType, inputComponent);
      }
      
      dialog.setMessage(message);

      // When the look and feel paints window decorations, the dialog drops the native frame so
      // that the root pane draws a border styled by the message type.
      if (JDialog.isDefaultLookAndFeelDecorated()) {
         boolean supportsWindowDecorations =
           UIManager.getLookAndFeel().getSupportsWindowDecorations();
         if (supportsWindowDecorations) {
             if (!dialog.isUndecorated()) {
                dialog.setUndecorated(true);
             }
             dialog.getRootPane().setWindowDecorationStyle(styleFromMessageType(messageType));
         }
     }
      // Packed again because the message text set above changes the preferred size that init
      // computed.
      dialog.pack();

      Dimension size = dialog.getSize();
      // Widens narrow dialogs: a packed 320 by 150 dialog becomes 500 by 150, while wider ones
      // keep their size.
      if (size.width < 500) {
         size.width = 500;
         dialog.setSize(size);
      }
      dialog.setLocationRelativeTo(parentComponent);
      // Modal: blocks until a button listener calls setVisible(false).
      dialog.show();

      // Disposing releases the window's native resources; result is still held on the object and
      // is read next.
      dialog.dispose();

      return dialog.getResult();
   }


   /**
    * Same steps as the overload above, except that the cancel button is left out when
    * showCancelButton is false.
    */
   public static String showInputDialog(Component parentComponent,
                                        String   title,
                                        String   message,
                                        int      messageType,
                                        InputComponent inputComponent,
                                        boolean  showCancelButton
                                        ) throws HeadlessException {
      Window window = null;
      if (parentComponent instanceof Window) {
         window = (Window)parentComponent;
      } else {
         window = (Window)SwingUtilities.getAncestorOfClass(Window.class, parentComponent);
      }
      window = SwingMisc.getTopMostModalWindow(window);

      InputDialog dialog = null;
      if (window instanceof Frame) {
         dialog = new InputDialog((Frame)window, title, messageType, inputComponent, showCancelButton);
      } else {
         dialog = new InputDialog((Dialog)window, title, messageType, inputComponent, showCancelButton);
      }
      
      dialog.setMessage(message);

      if (JDialog.isDefaultLookAndFeelDecorated()) {
         boolean supportsWindowDecorations =
           UIManager.getLookAndFeel().getSupportsWindowDecorations();
         if (supportsWindowDecorations) {
             if (!dialog.isUndecorated()) {
                dialog.setUndecorated(true);
             }
             dialog.getRootPane().setWindowDecorationStyle(styleFromMessageType(messageType));
         }
     }
      dialog.pack();

      Dimension size = dialog.getSize();
      if (size.width < 500) {
         size.width = 500;
         dialog.setSize(size);
      }
      dialog.setLocationRelativeTo(parentComponent);
      dialog.show();

      dialog.dispose();

      return dialog.getResult();
   }
}
