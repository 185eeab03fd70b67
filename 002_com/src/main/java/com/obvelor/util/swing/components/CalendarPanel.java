package com.obvelor.util.swing.components;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.Calendar;

import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * The day grid of a month: weekday titles, the days of the month of the shared Calendar, the
 * chosen day marked, and an optional anchor day ("today") marked and named in a caption below.
 * A click on a day or on the caption chooses that date; the arrow keys move by a day or a week and
 * Page Up/Down by a month, reported with the command "DateReset" so the owner resyncs.
 */
public class CalendarPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	private static final String[] WEEKDAYS = new DateFormatSymbols().getShortWeekdays();

	private final Calendar current;
	private Calendar anchorDate;
	private String anchorText;
	private ActionListener listeners;

	/**
	 * @param current shared with the caller: the panel moves it, and shows it on refresh.
	 */
	public CalendarPanel(Calendar current)
	{
		this.current = current;
		setFocusable(true);
		setBackground(UIManager.getColor("List.background"));

		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				requestFocusInWindow();
				int day = dayAt(e.getX(), e.getY());
				if (day > 0) {
					CalendarPanel.this.current.set(Calendar.DATE, day);
					repaint();
					fireActionEvent("DateSelected");
				} else if (day == 0) {
					CalendarPanel.this.current.setTime(anchorDate.getTime());
					repaint();
					fireActionEvent("AnchorSelected");
				}
			}
		});
		addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				int field = Calendar.DATE, amount;
				switch (e.getKeyCode()) {
					case KeyEvent.VK_LEFT: amount = -1; break;
					case KeyEvent.VK_RIGHT: amount = 1; break;
					case KeyEvent.VK_UP: amount = -7; break;
					case KeyEvent.VK_DOWN: amount = 7; break;
					case KeyEvent.VK_PAGE_UP: field = Calendar.MONTH; amount = -1; break;
					case KeyEvent.VK_PAGE_DOWN: field = Calendar.MONTH; amount = 1; break;
					default: return;
				}
				e.consume();
				CalendarPanel.this.current.add(field, amount);
				fireActionEvent("DateReset");
			}
		});
	}

	/**
	 * Marks anchorDate in the grid; anchorText, when given, names it in a caption that chooses it.
	 */
	public void setAnchor(Calendar anchorDate, String anchorText)
	{
		this.anchorDate = anchorDate;
		this.anchorText = anchorDate == null ? null : anchorText;
		revalidate();
		repaint();
	}

	/** Shows the month of the shared date. */
	public void refresh()
	{
		repaint();
	}

	public void addActionListener(ActionListener listener)
	{
		listeners = AWTEventMulticaster.add(listeners, listener);
	}

	public void removeActionListener(ActionListener listener)
	{
		listeners = AWTEventMulticaster.remove(listeners, listener);
	}

	private void fireActionEvent(String command)
	{
		if (listeners != null)
			listeners.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command));
	}

	private Dimension cellSize()
	{
		FontMetrics fm = getFontMetrics(getFont());
		int w = fm.stringWidth("000");
		for (String d : WEEKDAYS)
			w = Math.max(w, fm.stringWidth(d) + fm.charWidth('0'));
		return new Dimension(w, fm.getHeight() + 4);
	}

	private String caption()
	{
		return anchorText + " " + DateFormat.getDateInstance(DateFormat.MEDIUM).format(anchorDate.getTime());
	}

	/** Grid column (0-6) of the first of the month. */
	private int firstColumn()
	{
		Calendar c = (Calendar) current.clone();
		c.set(Calendar.DATE, 1);
		return (c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7;
	}

	/**
	 * The day of the current month under a point, 0 for the anchor caption, -1 for nothing.
	 */
	int dayAt(int x, int y)
	{
		Dimension cell = cellSize();
		int row = y / cell.height, col = x / cell.width;
		if (row == 7 && anchorText != null)
			return 0;
		if (row < 1 || row > 6 || col > 6)
			return -1;
		int day = (row - 1) * 7 + col - firstColumn() + 1;
		return day >= 1 && day <= current.getActualMaximum(Calendar.DATE) ? day : -1;
	}

	public Dimension getPreferredSize()
	{
		Dimension cell = cellSize();
		int w = cell.width * 7;
		if (anchorText != null)
			w = Math.max(w, getFontMetrics(getFont()).stringWidth(caption()) + 4);
		return new Dimension(w, cell.height * (anchorText == null ? 7 : 8));
	}

	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		Dimension cell = cellSize();
		FontMetrics fm = g.getFontMetrics();
		int base = (cell.height + fm.getAscent() - fm.getDescent()) / 2;
		Color fg = UIManager.getColor("List.foreground");

		g.setColor(Color.GRAY);
		for (int col = 0; col < 7; col++) {
			String name = WEEKDAYS[(current.getFirstDayOfWeek() - 1 + col) % 7 + 1];
			g.drawString(name, col * cell.width + (cell.width - fm.stringWidth(name)) / 2, base);
		}

		int first = firstColumn(), last = current.getActualMaximum(Calendar.DATE);
		boolean anchorMonth = anchorDate != null && anchorDate.get(Calendar.YEAR) == current.get(Calendar.YEAR)
				&& anchorDate.get(Calendar.MONTH) == current.get(Calendar.MONTH);
		for (int day = 1; day <= last; day++) {
			int pos = first + day - 1;
			int x = (pos % 7) * cell.width, y = (pos / 7 + 1) * cell.height;
			String s = String.valueOf(day);
			if (day == current.get(Calendar.DATE)) {
				g.setColor(UIManager.getColor("List.selectionBackground"));
				g.fillRect(x, y, cell.width, cell.height);
				g.setColor(UIManager.getColor("List.selectionForeground"));
			} else {
				g.setColor(fg);
			}
			g.drawString(s, x + (cell.width - fm.stringWidth(s)) / 2, y + base);
			if (anchorMonth && day == anchorDate.get(Calendar.DATE)) {
				g.setColor(Color.RED);
				g.drawRect(x, y, cell.width - 1, cell.height - 1);
			}
		}

		if (anchorText != null) {
			g.setColor(fg);
			g.drawString(caption(), 2, 7 * cell.height + base);
		}
	}
}
