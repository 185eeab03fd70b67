package com.obvelor.util.swing;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.module.ModuleITKOUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.SoftReference;
import java.util.Objects;

import javax.naming.AuthenticationException;
import javax.naming.NamingException;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Handy class that provides the ability to show a nice arranged message to
 * a user for error handling, reporting, etc. All the user does is create this
 * and call show().
 *
 */
public class UserMessage implements ActionListener
{
	
	protected static Log cat = LogFactory.getLog("com.obvelor.util.swing.UserMessage");
	
	// Message types
	/** Info message */
	public static int INFO_MSG = JOptionPane.INFORMATION_MESSAGE;
	/** Error message */
	public static int ERROR_MSG = JOptionPane.ERROR_MESSAGE;
	/** Warning message */
	public static int WARNING_MSG = JOptionPane.WARNING_MESSAGE;
	@NonNls
	private static Color bg = UIManager.getColor("control");
	/**
	 * Held softly so the last shown message can still be collected. It is used only to suppress a
	 * repeated dialog.
	 */
	private static SoftReference<UserMessage> lastum;

	// stuff to worry about for setting up
	private Component owner;
	private int type;

	// actual things to be shown
	private String title;
	private String msg;
	private Throwable tw;

	// swing stuff
	private Component cMsg = null;
	private JDialog jd = null;
	private boolean showStack = false;
	
	/**
	 * Only type, title and msg are compared. Messages that differ just in owner or throwable count
	 * as equal, and so as duplicates.
	 */
	@Override
	public boolean equals(Object o) {
		if (! (o instanceof UserMessage)) {return false;}
		UserMessage c = (UserMessage)o;
		boolean type = c.type == this.type;
		boolean title = Objects.equals(c.title, this.title);
		boolean msg = Objects.equals(c.msg, this.msg);
		return type && title && msg;
	}

	@Override
	public int hashCode() {
		// Hashes the same three fields that equals compares, keeping the two consistent.
		int result = type;
		result = 31 * result + (title != null ? title.hashCode() : 0);
		result = 31 * result + (msg != null ? msg.hashCode() : 0);
		return result;
	}

	/**
	 * Creates a nice message displaying object for a normal show().
	 * @param owner the owner of the message, used to find the owner Window of the dialog
	 * @param type the message type
	 * @param title the title of the dialog
	 * @param msg the message
	 * @param tw the Throwable that gave us this "Message"
	 */
	public UserMessage(Component owner, int type, String title, String msg, Throwable tw)
	{
		this.owner = owner;
		this.type = type;
		this.title = title;
		this.msg = msg;
		this.tw = tw;
		// Errors are logged when the message is built, whether or not it is ever shown.
		if ( type == ERROR_MSG )
		{
			// for authentication/naming failures, don't pollute the log file w/lots of stack traces unless debugging
			Throwable cause = tw == null ? null:tw.getCause();
			// Only the direct cause is checked. Clearing tw also removes the stack trace option
			// from the dialog.
			if ( !cat.isDebugEnabled() && cause != null && (cause instanceof AuthenticationException || cause instanceof NamingException) )
			{
				cat.error(msg);
				this.tw = null;
			}
			else
				cat.error(msg, tw);
		}
	}
	
	public void show()
	{
		cat.debug("going to show");
		JPanel smp = getScrollableMsgPanel();
		// A message is skipped only when an equal one is the last shown and its dialog is still
		// open (jd non-null).
		if (isDupeOfLast()) {return;}
		lastum = new SoftReference<UserMessage>(this);
		JOptionPane jp = new JOptionPane(smp, type);
		jd = jp.createDialog(SwingMisc.getOwnerWindow(owner), title);
		jd.setResizable(true);
		SwingMisc.showDialogBox(jd, true);
		// Cleared after showDialogBox returns, so isDupeOfLast stops treating this message as
		// open.
		jd = null;
	}
	
	private boolean isDupeOfLast() {
		if (lastum == null) {return false;}
		UserMessage um = lastum.get();
		if (um == null) {return false;}
		if (um.jd == null) {return false;}
		return um.equals(this);
	}

	/**
	 * Nukes the dialog
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Does nothing unless a dialog from show() is set.
		if (jd != null)
		{
			jd.setVisible(false);
			jd.dispose();
		}
	}

	/**
	 * something that behaves like a shitty JOptionPane
	 * @return the panel with the things we wanna show
	 */
	private JPanel getScrollableMsgPanel()
	{
		JPanel smp = new JPanel();
		smp.setLayout(new BorderLayout());
		try
		{
			// error msgs shouldn't be editable
			if ( msg != null && tw != null )
			{
				cMsg = getMessagePanel();
				JCheckBox showStackCB = new JCheckBox(ModuleITKOUtils.resources.get("um.showstack.cb")); //$NON-NLS-1$
				JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
				p.add(showStackCB);
				smp.add(cMsg, "Center"); //$NON-NLS-1$
				smp.add(p, "South"); //$NON-NLS-1$
				showStackCB.addActionListener
				(
					new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							// Unchecking leaves the stack panel in place. Checking again rebuilds
							// it, and jd must be set because the checkbox lives in the shown
							// dialog.
							showStack = showStackCB.isSelected();
							if ( !showStack )
							{
								return;
							}
							smp.removeAll();
							smp.add(cMsg, "North"); //$NON-NLS-1$
							smp.add(getThrowablePanel(), "Center"); //$NON-NLS-1$
							jd.pack();
							SwingMisc.centerWindow(jd);
							SwingMisc.repaintContainer(jd);
							SwingMisc.repaintContainer(smp); // just in case
						}
					}
				);
			}
			else if ( msg != null && tw == null )
			{
				smp.add(getMessagePanel(), "Center"); //$NON-NLS-1$
			}
			else if ( msg == null && tw != null )
			{
				smp.add(getThrowablePanel(), "Center"); //$NON-NLS-1$
			}
			else
			{
				smp.add(new JLabel(ModuleITKOUtils.resources.get("um.nomessage")), "Center"); //$NON-NLS-1$
			}
		}
		catch ( Exception ex )
		{
			// Any failure while building falls back to a generic label in the default centre
			// position.
			smp.add(new JLabel(ModuleITKOUtils.resources.get("common.veryblanderror.error"))); //$NON-NLS-1$
		}

		return smp;
	}

	private String getStackTrace(Throwable tw)
	{
		if ( tw == null )
		{
			return ModuleITKOUtils.resources.get("um.noex.msg"); //$NON-NLS-1$
		}
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		tw.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}

	private Component getMessagePanel() throws Exception
	{
		JPanel p = new JPanel(new BorderLayout());
		p.setBorder(createGroupBox(ModuleITKOUtils.resources.get("um.message.g"), 2, 2, 2, 2)); //$NON-NLS-1$
		// -1 columns takes the default width, with at most 5 rows before scrolling.
		TextMessage tm = new TextMessage(msg, -1, 5, true);
		tm.applyColors(null, bg);
		p.add(tm.getComponent(), "Center"); //$NON-NLS-1$
		return p;
	}

	private Component getThrowablePanel()
	{
		JPanel p = new JPanel(new BorderLayout());
		p.setBorder(createGroupBox(ModuleITKOUtils.resources.get("um.stack.g"), 2, 2, 2, 2)); //$NON-NLS-1$
		// No word wrap so stack lines keep their shape. Long lines scroll sideways within 10 rows.
		TextMessage tm = new TextMessage(getStackTrace(tw), -1, 10, false);
		tm.applyColors(null, bg);
		p.add(tm.getComponent(), "Center"); //$NON-NLS-1$
		return p;
	}

	private Border createGroupBox(String title, int top, int left, int bottom, int right)
	{
		return Borders.createGroupBox(title, top, left, bottom, right);
	}

	@NonNls
	public static void main(String args[])
	{
		String msgs = "We threw up all over the place so for pete's sake clean yourself up!!";
		try
		{
			throw new Exception("PUKE!!!!");
		}
		catch ( Throwable t )
		{
			Frame f = new Frame();
			f.show();
			UserMessage um = new UserMessage(f, UserMessage.ERROR_MSG, "Title", msgs, t);
			um.show();
		}
	}

}
