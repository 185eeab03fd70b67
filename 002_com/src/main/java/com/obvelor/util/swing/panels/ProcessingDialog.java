package com.obvelor.util.swing.panels;

import com.obvelor.util.module.ModuleITKOUtils;
import com.obvelor.util.swing.SwingMisc;
import com.obvelor.util.swing.controls.MaxPreferredWidthLabel;
import com.obvelor.util.swing.controls.WindowDragListener;
import com.obvelor.util.swing.layouts.ExpressionLayout;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p> A modal dialog that tells the user that a process is currently processing.  This is used to create the standard application 'is busy' dialog.  The dialog is not marked 'done' until the user interrupts the processing, or the operation is completed.</p>
 * <p>&nbsp;</p>
 * <p><b>Cancel</b></p>
 * <p>If User cancels:</p>
 * <ul>
 *   <li>If <b>Cancel</b> button is specified, the callback thread is intrrupted.  In this case, it is the callback that checks the baton for interruption.</li>
 *   <li>The dialog is disposed.</li>
 *   <li>processing dialog should throw an exception of type <code>ProcessingDialogCancelledException()</code></li> 
 * </ul>
 * <p>&nbsp;</p>
 * <p><b>Normal Operations</b></p>
 * <ul>
 *   <li>Callback thread is invoked and set to only wait until the dialog box is displayed.</li>
 *   <li>When the callback is finished, the dialog is disposed.</li>
 * </ul>
 * </p>
 * @see com.obvelor.util.swing.SwingMisc#showDialogBox(Window, boolean)
 * @see ProcessingDialogCancelledException
 */

public class ProcessingDialog extends JDialog implements ActionListener
{
  protected static Log cat = LogFactory.getLog("com.obvelor.util.swing.panels.ProcessingDialog");

  /**
   * Get the icon used by all ProcessingDialogs
   * @return  AWT icon
   * @see #setIcon(Icon)
   */
  public static Icon   getIcon() {
    return icon;
  }

  /**
   * Set the icon used by all ProcessingDialogs
   * @param ico AWT icon
   * @see #getIcon()
   */
  public static void setIcon(Icon ico) {
    icon = ico;
  }

  /**
   * Shared by every dialog. It is read only when the status panel is built, so later changes do
   * not affect existing dialogs.
   */
  private static Icon icon;

  /**
   * Text field #1 
   */

  public  JLabel tf2  = null;

  /**
   * Text field #2
   */

  public  JLabel tf4  = null;

  /**
   * Guards callbackDone, so the worker and the cancel button agree on which of them finishes the
   * dialog.
   */
  private final Object doneLock = new Object();

  /**
   * Written by the worker or by cancel, and rethrown by doTask once the dialog has closed.
   */
  private Throwable tw;

  private Thread workerThread;



  /**
   * Creates a new ProcessDialog.
   *
   * @param ownerComponent Main frame or current dialog that will be used as parent
   * @param title The name of this dialog
   * @param msg1 Corresponds to '<code>tf2</code>'
   * @param allowCancel Whether to show the cancel button
   */
  @SuppressWarnings(
          { "AccessStaticViaInstance" })
  public static ProcessingDialog makeProcessingDialog( Component ownerComponent, String title, String msg1, boolean allowCancel) 
  {
    return makeProcessingDialog(ownerComponent, title, msg1, ModuleITKOUtils.resources.get("pdlg.pleaseWait.prog", new String[0]), allowCancel);
  }

	/**
	 * Creates a new ProcessDialog.
	 *
	 * @param ownerComponent Main frame or current dialog
	 * @param title The name of this dialog
	 * @param msg1 Corresponds to '<code>tf2</code>'
	 * @param msg2 Corresponds to '<code>tf4</code>'
	 * @param allowCancel Whether to show the cancel button
	 */
  
  @SuppressWarnings(
        { "AccessStaticViaInstance" })
	public static ProcessingDialog makeProcessingDialog( Component ownerComponent, String title, String msg1, String msg2, boolean allowCancel)
	{
	  try 
	  { 
  	  // Any failure while building is logged and null is returned, so callers must check for null.
  	  ProcessingDialog pdlg   = new ProcessingDialog( SwingMisc.getOwnerWindow(ownerComponent), title, /*MODAL*/true);
  	  pdlg.init(msg1, msg2, allowCancel);
  	  pdlg.pack();
  	  return pdlg;
	  }catch(Throwable tw) {
	    cat.error(ModuleITKOUtils.resources.get("pdlg.ex", new String[0]), tw);
	    return null;
	  }
	}
	
	private ProcessingDialog(Window f, String title, boolean modal)
	{
	  // Modal dialogs use Dialog's default modality type.
	  super(f, title, modal ? DEFAULT_MODALITY_TYPE : Dialog.ModalityType.MODELESS);
	}

  private void init(String msg1, String msg2, boolean allowCancel)
	{
    /** if they're supported, make things prettier **/
    com.obvelor.util.swing.controls.WindowDragListener.setupDragAndLook(this);
    
    // Routes window events to processWindowEvent. That override ignores them, so the window's
    // close button does not close this dialog.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);

    // Null messages become empty labels, so the layout constraints that name tf2 and tf4 still
    // resolve.
    if (msg1 != null)
      tf2 = new MaxPreferredWidthLabel(msg1, 800);
    else
      tf2 = new JLabel("");
    if (msg2 != null)
      tf4 = new MaxPreferredWidthLabel(msg2, 800);
    else
      tf4 = new JLabel("");

    getContentPane().setLayout(new BorderLayout());
    JPanel statusPanel = getStatusPanel();
    statusPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 10));
    getContentPane().add(statusPanel, "Center");

    // Use this if you want the dragging of the dialog to work from anywhere on the dialog
    if (allowCancel) {
      // Only with allowCancel can the user end the wait. Without it, the dialog closes only when
      // the callback ends or done() is called.
      JPanel b = new JPanel(new FlowLayout(FlowLayout.CENTER, 2, 5));
      JButton canIt = new JButton(ModuleITKOUtils.resources.get("pdlg.cancel.b", new String[0]));
      b.add(canIt);
      getContentPane().add(b, "South");
      com.obvelor.util.swing.controls.WindowDragListener.setupDrag(b);
      canIt.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          cancelProcessing();
        }
      });
    }
    try {
      // setOpacity throws where translucency is unsupported or the dialog is decorated. The dialog
      // then simply stays opaque.
      this.setOpacity(0.9f);
    }catch(Exception ex) {
      //OK
    }
  }


	// Returns a panel with all the stuff on it
  private JPanel getStatusPanel()
  {
    JPanel holder = new JPanel(new ExpressionLayout());
    holder.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

    // With an icon, tf2 starts 10 pixels right of it; without one, tf2 is aligned to the right
    // edge. In both cases tf4 is left-aligned with tf2 and 5 pixels below it.
    if (icon != null) {
      JLabel label = new JLabel(icon);
      holder.add(label, "name ='icon'");
      holder.add(tf2, "name = 'tf2'; x = icon.rx + 10; place: rx = parent.rx");
      holder.add(tf4, "name = 'tf4'; x = tf2.x; y = tf2.by + 5; place: rx = parent.rx");
    }
    else {
      holder.add(tf2, "name = 'tf2'; place: rx = parent.rx");
      holder.add(tf4, "name = 'tf4'; x = tf2.x; y = tf2.by + 5; place: rx = parent.rx");
    }
    return holder;
  }



  /**
   * Perform a callback on a separate thread from the dialog
   * @param cback Client callback, (<code>doCallback()</code> is actually called)
   * @param obj Generic object that is the single parameter passed to callback
   * @throws Throwable Any exception that was passed from callback.
   */
  public void doTask(final ProcessingCallback cback, final Object obj) throws Throwable
  {
    // Cleared so a throwable from an earlier task on this dialog is not rethrown.
    tw = null;
    synchronized(doneLock) {
      callbackDone = false;
    }
    workerThread = new Thread(new Runnable() {
      public void run() {
        // Waits in 100 ms steps and gives up after 1100 ms, when the count first exceeds 1000.
        // Interrupts during the wait are swallowed, and the callback runs even if the dialog never
        // showed.
        int in = 0;
        // Ensure that the dialog has been made visible
        while( ! ProcessingDialog.this.isVisible()) {
          try{
            cat.debug("waiting on the processing dialog to show...");
            Thread.sleep(100);
          }catch(InterruptedException ex) {
            // Drop in;
          }
          in += 100;
          if( in > 1000 )
            break;
        }
        try {
          cback.doCallback(obj);
        }catch(Throwable x) {
          // Any throwable, errors included, is kept so doTask can rethrow it on the caller's
          // thread.
          tw = x;
        }finally {
          // If cancel already marked the dialog done, it also disposed it, so the worker leaves
          // without disposing again.
          if( getDone() ) {
            cat.debug("Already done");
            return;
          }
          setDone();
          try {
            // Disposes on the event thread and waits for it. If that fails, it disposes from this
            // thread instead.
            SwingUtilities.invokeAndWait(new Runnable() {
              public void run() {
                ProcessingDialog.this.dispose();
              }
            });
          }catch(Exception ex ) {
            ProcessingDialog.this.dispose();
          }
        }
      }
    }, "ProcDlgThreadCallbk@"+Integer.toHexString(cback.hashCode()));

    // The worker starts before the dialog is shown. The dialog is skipped when the worker has
    // already finished.
    workerThread.start();
    if (!getDone())
      SwingMisc.showDialogBox(this, true);
    // Reached after the modal dialog closes. Rethrows the callback's throwable, or the
    // cancellation exception set by cancel.
    throwException();
  }


  // Called from the cancel button: marks the operation done, closes the dialog and interrupts the worker thread
  private void cancelProcessing() 
  {
    synchronized(doneLock)
    {
      cat.debug("Attempting to cancel");
      // Set before dispose, so doTask sees the cancellation when the modal dialog returns.
      tw = new ProcessingDialogCancelledException();
      setDone();
      dispose();
      // Interrupting only asks the callback to stop, and it must check for this itself. doTask
      // does not wait for the worker to end.
      if( workerThread != null )
        workerThread.interrupt();
    }
  }


  /**
   * Reset by doTask at the start of each task, so a later doTask on the same dialog shows it again.
   */
  private boolean callbackDone   = false;
  private void   setDone() {
    synchronized(doneLock) {
      callbackDone = true;
    }
  }


  private boolean getDone() {
    synchronized(doneLock) {
      return callbackDone;
    }
  }



  // The worker thread may have published a throwable - see if one exists and throw it.
  private void throwException() throws Throwable
  {
    if( tw != null )
      throw tw;
  }


  /** 
   * Dispose the dialog once anything that is using it is done.
   */
  public void done() {
    // Disposes without marking the task done.
    dispose();
  }


  /**
   * Required by ActionListener. The cancel button uses its own listener.
   */
  public void actionPerformed(ActionEvent e) {
  }


  /**
   * Window events are ignored.
   *
   *  @param  e Event
   */
  protected void processWindowEvent(WindowEvent e) {
  }

  /**
   *
   * @return The preferred size, but adjusts the size to allow the title to be rendered completed, if the width is less.
   */
  public Dimension getPreferredSize() {
    Dimension retVal = super.getPreferredSize();

    // Give the dialog title priority
    String title = getTitle();
    if( title != null ) {
      // Strange - JFrame seems not to reference title directly from UIManager
      Font defaultFont = UIManager.getDefaults().getFont("Label.font");
      // The label serves only to get FontMetrics for Label.font.
      JLabel titleLabel  = new JLabel();
      FontMetrics fontMetrics = titleLabel.getFontMetrics(defaultFont);
      int titleStringWidth = SwingUtilities.computeStringWidth(fontMetrics, title);
      titleStringWidth += 110;        // +110 for frame icon, title buttons, spacing, etc.
      // Widened only when the content is at least 10 pixels narrower than the title width plus
      // 110. A 200-pixel title needs 310, so content 300 wide or less becomes 310; the height is
      // kept.
      if (retVal.getWidth() + 10 <= titleStringWidth) {
        retVal = new Dimension(titleStringWidth, (int) retVal.getHeight());
      }
    }

    return retVal;
  }
}
