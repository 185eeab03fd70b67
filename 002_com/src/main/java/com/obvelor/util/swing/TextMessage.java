package com.obvelor.util.swing;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.swing.controls.ComboUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Handy class for encapsulating user Text Message features. This
 * will provide scrolling and text wrapping, based on a number of columns.
 * <P>
 * This will also work pretty well with JOptionPane by just getting the
 * component with getComponent() and putting it in the msg argument when
 * creating a new JOptionPane.
 * <P>
 * Sizing of this panel defaults to 60 chars by 5 rows. The text area is sized
 * from the message width; once the row count reaches the maximum, the scroller
 * is activated. A minimum size is set on the scroll pane so that it doesn't
 * try to pack itself to something really small. The static VALUES can be
 * adjusted to taste.
 *
 */
public class TextMessage
{
	private int maxCols;
	private int maxRows;
	private boolean wordWrap;
	private boolean scrollable = true;
	private JTextArea ta;
	private JScrollPane jsp;
	/**
	 * Read by the constructors each time one is built, so changes affect only later instances.
	 * taforSize takes its width from the value at class load and ignores later changes.
	 */
	public static int COLUMNS_PER_LINE = 60;
	public static int MAX_DISPLAY_ROWS = 5;

	// this is for a minimum size when the rows are odd, cols are small, and when the scrollpanel
	// tries to set itself up to something like a border squeezed to the selected row/col
	private static JTextArea taforSize = new JTextArea(1, COLUMNS_PER_LINE);

	
	/**
	 * Sizes the given component according to the size given by
	 * the text area given the number of rows. This assumed that
	 * the component fits to the textarea column size. This is mainly
	 * used to give a minimum size for odd size selections of
	 * columns and rows.
	 * @param c the component to resize.
	 */
	private static void makeRightSize(JScrollPane c, int rows, int cols)
	{
		// The minimum size is a one-row area at the class-load column width, with its height
		// multiplied by rows. For example, rows 5 gives five times the single-row height.
		Dimension dim = taforSize.getPreferredSize();
		dim.setSize(dim.getWidth(), dim.getHeight() * rows);
		c.setMinimumSize(dim);
	}
	
	public TextMessage(String msg)
	{
		this(msg, true);
	}
	
	public TextMessage(String msg, boolean wordWrap)
	{
		this.wordWrap = wordWrap;
		maxCols = COLUMNS_PER_LINE;
		maxRows = MAX_DISPLAY_ROWS;
		setMsg(msg);
	}
	
	public TextMessage(String msg, int maxCols, int maxRows, boolean wordWrap)
	{
		this(msg, maxCols, maxRows, wordWrap, true);
	}

	public TextMessage(String msg, int maxCols, int maxRows, boolean wordWrap, boolean inScrollPane)
	{
		this.wordWrap = wordWrap;
		// Values below 1, such as -1, fall back to the static defaults.
		this.maxCols = maxCols < 1 ? COLUMNS_PER_LINE:maxCols;
		this.maxRows = maxRows < 1 ? MAX_DISPLAY_ROWS:maxRows;
		scrollable = inScrollPane;
		setMsg(msg);
	}

	public void setThickerBorder(int size)
	{
		if (jsp != null)
			jsp.setBorder(BorderFactory.createEmptyBorder(size, size, size, size));
	}
	
	public void setBorder(Border bor)
	{
		if (jsp != null)
			jsp.setBorder(bor);
	}
	
	public void setText(String msg)
	{
		// The row count chosen in the constructor is kept. Only the minimum size and the parent
		// layout are refreshed.
		ta.setText(msg);
		Container c = null;
		if (jsp != null)
		{
			makeRightSize(jsp, maxRows, maxCols);
			c = jsp.getParent();
		}
		else
			c = ta.getParent();
		if (c != null)
			c.doLayout();
	}
	
	public String getText()
	{
		return ta.getText();
	}
	
	private void setMsg(String msg)
	{
		// Estimates wrapped rows as floor(messageWidth / maxLineWidth + 1). A 250-wide message on
		// 100-wide lines gives 3 rows, and a zero-width message gives 1. The result is capped at
		// maxRows.
		double maxLineWidth = (new JTextArea(1, maxCols)).getPreferredSize().getWidth();
		double messageWidth = ComboUtils.getFitsStringDimension(msg, 0).getWidth();
		int rows = (int)(messageWidth / maxLineWidth + 1d);
		rows = Math.min(rows, maxRows);
		// Reaching the cap, even exactly, counts as needing a scroller.
		boolean needScroll = rows >= maxRows;
		// Columns shrink to the message length so short messages stay narrow. An empty message
		// gives 0 columns. msg must not be null here.
		ta = new JTextArea(msg, rows, Math.min(msg.length(), maxCols));
		ta.setOpaque(true);
		ta.setEditable(false);
		ta.setFont(UIManager.getFont("TextField.font")); //$NON-NLS-1$
		if (wordWrap)
		{
			ta.setWrapStyleWord(true);
			ta.setLineWrap(true);
		}
		ta.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		// Puts the caret at the start so a scrolled view opens on the first line.
		ta.setCaretPosition(0);
		// A scroll pane is built whenever the text fills maxRows, even if inScrollPane was false.
		// Otherwise jsp stays null, getComponent returns the bare text area, and the border
		// setters do nothing.
		if (needScroll || scrollable)
		{
			jsp = new JScrollPane(ta, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			makeRightSize(jsp, maxRows, maxCols);
			jsp.setOpaque(true);
			// Drops the scroll pane's own border so only the text shows.
			jsp.setBorder(null);
		}

	}
	
	public void applyColors(Color fg, Color bg)
	{
		// A null colour leaves that colour unchanged.
		if (fg != null)
			ta.setForeground(fg);
		if (bg != null)
			ta.setBackground(bg);
		if (jsp != null)
		{
			if (fg != null)
				jsp.setForeground(fg);
			if (bg != null)
				jsp.setBackground(bg);
		}
	}
	
	public Component getComponent()
	{
		if (jsp != null)
			return jsp;
		return ta;
	}
	
	@NonNls
	public static void main(String args[])
	{
		String title = "Title";
		String msgs[] = {
				"This is a small message",
				"This is a large message. This is a large message. This is a large message. This is a large message. This is a large message.",
				"012345678901234567890012345678901234567890012345678901234567890012345678901234567890012345678901234567890012345678901234567890012345678901234567890012345678901234567890012345678901234567890012345678901234567890" +
				"This is a large message. This is a large message. \n\r" +
				"This is a large message.  This particular row goes on and on and on and on and on and on and on.  This is a large message. \n\r" +
				"This is a large message. This is a large message. \n\r" +
				"This is a large message. This is a large message. \n\r" +
				"This is a large message. This is a large message. \n\r" +
				"This is a large message. This is a large message. \n\r" +
				"This is a large message. This is a large message. \n\r" +
				"This is a large message. This is a large message. \n\r" +
				"This is a large message. This is a large message. \n\r" +
				"This is a large message. This is a large message. \n\r" +
				"This is a large message. This is a large message. \n\r" +
				"This is a large message. This is a large message. \n\r" +
				"This is a large message. This is a large message. \n\r" +
				"This is a large message. This is a large message. \n\r" +
				"This is a large message. This is a large message. \n\r" +
				"This is a large message. This is a large message. \n\r" +
				"This is a large message. This is a large message. \n\r" +
				"This is a large message. This is a large message. \n\r" +
				"This is a large message. This is a large message. \n\r" +
				"This is a large message. This is a large message. \n\r" +
				"This is a large message. This is a large message. \n\r" +
				"This is a large message. This is a large message. \n\r" +
				"This is a large message. This is a large message. \n\r" +
				"This is a large message. This is a large message. \n\r" +
				"This is a large message. This is a large message. \n\r" +
				"This is a large message. This is a large message. \n\r" +
				"This is a large message. This is a large message. \n\r" +
				"This is a large message. This is a large message. \n\r" +
				"This is a large message. This is a large message. \n\r" +
				"This is a large message. This is a large message. \n\r" +
				"This is a large message. This is a large message. \n\r" +
				"This is a large message. This is a large message. \n\r" +
				"This is a large message. This is a large message. \n\r" +
				"This is a large message. This is a large message. \n\r" +
				"This is a large message. This is a large message. \n\r" +
				"This is a large message. This is a large message. \n\r" +
				"This is a large message. This is a large message. \n\r" +
				"This is a large message. This is a large message. \n\r" +
				"This is a large message. This is a large message. \n\r" +
				"This is a large message. This is a large message. \n\r" +
				"This is a large message. This is a large message. \n\r"
		};
		TextMessage tm;

		// everything in scrollable textarea
		for ( int i = 0; i < msgs.length; i++ )
		{
			String msg = msgs[i];
			tm = new TextMessage(msg);
			tm.applyColors(Color.cyan, Color.black);
			JOptionPane op = new JOptionPane(tm.getComponent(), JOptionPane.INFORMATION_MESSAGE);
			JDialog dlg = op.createDialog(null, title);
			dlg.setModal(false);
			dlg.setResizable(true);
			dlg.pack();
			dlg.show();
		}

		// special case w/o scroller and empty message
		TextMessage last = new TextMessage("", -1, -1, true, false); //$NON-NLS-1$
		JOptionPane op = new JOptionPane(last.getComponent(), JOptionPane.INFORMATION_MESSAGE);
		JDialog dlg = op.createDialog(null, title);
		dlg.setModal(false);
		dlg.setResizable(true);
		dlg.pack();
		dlg.show();
		// Replaces the text after the dialog is shown so the setText re-layout path is exercised.
		last.setText(msgs[1]);
	}

}
