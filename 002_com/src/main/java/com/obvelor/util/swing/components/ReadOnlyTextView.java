/*
 * Shows a string as monospaced lines with a caret, a mouse or keyboard selection, and copy and
 * paste through the system clipboard and a popup menu. determineCounts splits the text at CR, LF
 * or CRLF into a list of line start offsets and records the widest line; preferred size,
 * hit-testing and painting all work from that list. The selection is the half-open range between
 * anchor and dot, and `line` tracks which line holds the caret, updated through setCurrentLine
 * when the caret moves. Offsets are char indexes, and advance and retreat step over a surrogate
 * pair as one code point. Pasting replaces the selection by calling setText, which rebuilds the
 * line list and resets the caret and selection to the start.
 */
package com.obvelor.util.swing.components;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.lisa.util.os.OSUtils;
import com.obvelor.util.module.ModuleITKOUtils;
import com.obvelor.util.swing.SwingMisc;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * This class implements a simple, multi-line view of a potentially large String object.  It
 * does so by breaking the String into number of line-delimited regions and keeping track of those.
 * Large breakup data could consume a fair amount of memory.
 */
public class ReadOnlyTextView extends JComponent implements Scrollable, ActionListener {
    /**
     * Set as the component font in the constructor; paintComponent also takes the text ascent from
     * this font rather than from getFont().
     */
    @NonNls
	private static final Font FONT = new Font("Monospaced", Font.PLAIN, 12);

	/**
	 * Code points of carriage return and line feed; findLE stops at either, and skipLE consumes
	 * one CR and then one LF, so CRLF counts as a single break.
	 */
	private static final int CR = 13, LF = 10;
	/**
	 * One-pixel rectangle at the origin, passed to scrollRectToVisible so setText scrolls the view
	 * back to the top-left.
	 */
	private static final Rectangle TOP_LEFT = new Rectangle(0, 0, 1, 1);

	// Keystrokes dependent on operating system
	private static final int MODIFIER = OSUtils.isOSX() ? KeyEvent.META_DOWN_MASK : KeyEvent.CTRL_DOWN_MASK;
	/**
	 * Compared with equals in processComponentKeyEvent, so modifiers must match exactly; for
	 * example Shift+Home matches none of these and the event is left unconsumed.
	 */
	private static final KeyStroke HOME = KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0);
	private static final KeyStroke CTRL_HOME = KeyStroke.getKeyStroke(KeyEvent.VK_HOME, MODIFIER);
	private static final KeyStroke END = KeyStroke.getKeyStroke(KeyEvent.VK_END, 0);
	private static final KeyStroke CTRL_END = KeyStroke.getKeyStroke(KeyEvent.VK_END, MODIFIER);
	private static final KeyStroke UP = KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0);
	private static final KeyStroke SHIFT_UP = KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.SHIFT_DOWN_MASK);
	private static final KeyStroke DOWN = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0);
	private static final KeyStroke SHIFT_DOWN = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.SHIFT_DOWN_MASK);
	private static final KeyStroke LEFT = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0);
	private static final KeyStroke SHIFT_LEFT = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.SHIFT_DOWN_MASK);
	private static final KeyStroke RIGHT = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0);
	private static final KeyStroke SHIFT_RIGHT = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.SHIFT_DOWN_MASK);
	private static final KeyStroke CTRL_A = KeyStroke.getKeyStroke(KeyEvent.VK_A, MODIFIER);
	private static final KeyStroke CTRL_C = KeyStroke.getKeyStroke(KeyEvent.VK_C, MODIFIER);
	private static final KeyStroke CTRL_V = KeyStroke.getKeyStroke(KeyEvent.VK_V, MODIFIER);

	/**
	 * setText maps null to an empty string, and the constructor calls it, so after construction
	 * this is never null.
	 */
	private String text;
	/**
	 * Gates only pasting, both the popup item and the shortcut; no other input changes the text.
	 */
	private boolean editable;
	private JMenuItem copyItem, pasteItem;
	private JPopupMenu popup;
	/**
	 * Char offset where each display line starts, in ascending order; empty text gives an empty
	 * list, and a trailing line break adds no extra empty line.
	 */
	private List<Integer> offsets;
	/**
	 * Width is the pixel width of a localized resource string in this font; height is the font's
	 * line height and serves as the row pitch for layout, hit-testing and painting.
	 */
	private Dimension cellSize;
	private int maxLineWidth;
	/**
	 * anchor is where the selection began and dot where the caret is, equal when nothing is
	 * selected; line is the caret's line index; largestX is the column vertical moves try to keep,
	 * -1 when none is remembered.
	 */
	private int line, anchor, dot, largestX;

	public ReadOnlyTextView() {
		setFont(FONT);
		setForeground(UIManager.getColor("TextArea.foreground"));
		setBackground(UIManager.getColor("TextArea.background"));
		setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
		setFocusable(true);
		FontMetrics fm = getFontMetrics(FONT);
		MouseHandler handler = new MouseHandler();
		editable = true;
		// Must exist before setText(null) below, because determineCounts clears and refills it.
		offsets = new ArrayList<Integer>();
		cellSize = new Dimension(fm.stringWidth(ModuleITKOUtils.resources.get("autogen.util.swing.components.ReadOnlyTextView.str.3", new String[0])), fm.getHeight());
		copyItem = new JMenuItem(ModuleITKOUtils.resources.get("autogen.util.swing.components.ReadOnlyTextView.str.4", new String[0]));
		pasteItem = new JMenuItem(ModuleITKOUtils.resources.get("autogen.util.swing.components.ReadOnlyTextView.str.5", new String[0]));
		popup = new JPopupMenu();
		largestX = -1;
		popup.add(copyItem);
		popup.add(pasteItem);
		popup.pack();
		// Initialises text to empty and fills the line list; it relies on offsets and cellSize
		// being set above.
		setText(null);
		addMouseListener(handler);
		addMouseMotionListener(handler);
		copyItem.addActionListener(this);
		pasteItem.addActionListener(this);
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean state) {
		editable = state;
		revalidate();
		repaint();
	}

	public String getText() {
		return text;
	}

	/**
	 * Resets caret, anchor and line to the start, so any earlier selection is lost.
	 */
	public void setText(String text) {
		this.text = text == null ? "" : text;
		dot = anchor = line = 0;
		determineCounts();
		revalidate();
		repaint();
		scrollRectToVisible(TOP_LEFT);
	}

	/**
	 * Example: "a\r\nbb\n" gives offsets [0, 3], and maxLineWidth becomes the wider of the widths
	 * of "a" and "bb"; "\n\n" gives [0, 1], two empty lines.
	 */
	private void determineCounts() {
		FontMetrics fm = getFontMetrics(getFont());
		maxLineWidth = 0;
		offsets.clear();
		if (text != null)
			for (int start = 0, end; start < text.length(); start = skipLE(end)) {
				end = findLE(start);
				int width = fm.stringWidth(text.substring(start, end));
				offsets.add(Integer.valueOf(start));
				maxLineWidth = StrictMath.max(maxLineWidth, width);
			}
	}

	/**
	 * Returns the offset of the next CR or LF at or after offset, or the text length if there is
	 * none.
	 */
	private int findLE(int offset) {
		while (offset < text.length()) {
			int cp = text.codePointAt(offset);
			if (cp == CR || cp == LF)
				break;
			offset = advance(offset);
		}
		return offset;
	}

	/**
	 * Consumes at most one CR followed by at most one LF, so "\n\r" is two breaks while "\r\n" is
	 * one.
	 */
	private int skipLE(int offset) {
		if (offset < text.length() && text.codePointAt(offset) == CR)
			offset = advance(offset);
		if (offset < text.length() && text.codePointAt(offset) == LF)
			offset = advance(offset);
		return offset;
	}

	/**
	 * A negative offset becomes 0, so a backward scan that ran off the start lands on the first
	 * code point; at or past the end the offset is returned unchanged.
	 */
	private int advance(int offset) {
		if (offset < 0)
			return 0;
		return offset + (offset < text.length() ? Character.charCount(text.codePointAt(offset)) : 0);
	}

	/**
	 * Offsets 0 and 1 return offset - 1, so 0 yields -1, which the backward scans use as their
	 * stop condition.
	 */
	private int retreat(int offset) {
		if (offset < 2)
			return offset - 1;
		char hi = text.charAt(offset - 2), lo = text.charAt(offset - 1);
		return offset - (Character.isSurrogatePair(hi, lo) ? 2 : 1);
	}

	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source == copyItem)
			copyToClipboard();
		else if (source == pasteItem)
			pasteFromClipboard();
	}

	/**
	 * Paste is enabled only when the clipboard holds string data and the view is editable; any
	 * clipboard error leaves it disabled. Copy needs a non-empty selection.
	 */
	void showPopupMenu(Point point) {
		boolean enablePaste = false;
		try {
			Clipboard clipboard = getToolkit().getSystemClipboard();
			Transferable content = clipboard.getContents(null);
			if (content != null)
				enablePaste = content.isDataFlavorSupported(DataFlavor.stringFlavor);
		} catch (Throwable t) {
			// Swallow it--just disable the paste option
		}
		copyItem.setEnabled(anchor != dot);
		pasteItem.setEnabled(enablePaste && editable);
		popup.show(this, point.x, point.y);
	}

	/**
	 * Collapses the selection onto anchor, so the caret ends where the selection began.
	 */
	void clearSelection() {
		if (anchor != dot) {
			dot = anchor;
			requestFocus();
			repaint();
		}
	}

	/**
	 * If offset falls on the low half of a surrogate pair it is moved to the pair's start (toLeft)
	 * or past it; e.g. with a pair at 4 and 5, offset 5 becomes 4 or 6. Offsets 0 and text length
	 * are left as they are.
	 */
	private int normalizeOffset(int offset, boolean toLeft) {
		if (offset > 0 && offset < text.length()) {
			int delta = Character.isLowSurrogate(text.charAt(offset)) ? 1 : 0;
			if (toLeft)
				offset -= delta;
			else
				offset += delta;
		}
		return offset;
	}

	void setCaretAt(int offset, boolean resetLargestX) {
		anchor = dot = normalizeOffset(offset, true);
		if (resetLargestX)
			largestX = -1;
		setCurrentLine(anchor);
		requestFocus();
		repaint();
	}

	/**
	 * Rounding away from the anchor keeps a whole surrogate pair inside the selection in either
	 * drag direction.
	 */
	void moveSelection(int offset) {
		dot = normalizeOffset(offset, offset < anchor);
		setCurrentLine(dot);
		requestFocus();
		repaint();
	}

	// Binary search for the line whose start offset is the last one not after the given offset
	private void setCurrentLine(int offset) {
		int low = 0, high = offsets.size();
		while (high - low > 1) {
			int mid = (high - low) / 2 + low;
			int middleOffset = offsets.get(mid).intValue();
			if (middleOffset > offset)
				high = mid;
			else
				low = mid;
		}
		line = low;
	}

	/**
	 * Selects the maximal run of whitespace, or of non-whitespace, containing offset; line breaks
	 * count as whitespace. The caller keeps offset below the text length. Example: "ab cd" at 1
	 * scans back past 'a' to -1, then forward to the space, selecting 0..2.
	 */
	void selectWordAt(int offset) {
		boolean wantWS = Character.isWhitespace(text.codePointAt(offset));
		anchor = offset;
		while (anchor >= 0 && Character.isWhitespace(text.codePointAt(anchor)) == wantWS)
			anchor = retreat(anchor);
		anchor = advance(anchor);
		dot = advance(offset);
		while (dot < text.length() && Character.isWhitespace(text.codePointAt(dot)) == wantWS)
			dot = advance(dot);
		setCurrentLine(anchor);
		requestFocus();
		repaint();
	}

	void selectLineAt(int offset) {
		// The scan back starts before the clicked offset, which may be the line's break or the
		// end of the text.
		anchor = retreat(offset);
		while (anchor >= 0) {
			int cp = text.codePointAt(anchor);
			if (cp == CR || cp == LF)
				break;
			anchor = retreat(anchor);
		}
		anchor = advance(anchor);
		// dot goes past the line's break so the selection includes it, and the caret line becomes
		// the next one; e.g. "ab\ncd" clicked at 1 selects 0..3.
		dot = skipLE(findLE(offset));
		setCurrentLine(dot);
		requestFocus();
		repaint();
	}

	/**
	 * Maps a point to a text offset: rows past the last line give -1, and rows above the top are
	 * treated as the first line.
	 */
	int toOffset(Point point) {
		Insets insets = getInsets();
		int line = (point.y - insets.top) / cellSize.height;
		if (line >= offsets.size())
			return -1;
		if (line < 0)
			line = 0;
		return toOffset(point.x, line);
	}

	/**
	 * Grows the prefix one code point at a time until its width reaches x, then returns the code
	 * point whose span holds x. Example with 7-pixel glyphs and x=10: width 7 at offset 1, 14 at
	 * offset 2, so retreat gives 1. Past the line's width the line end is returned.
	 */
	private int toOffset(int x, int line) {
		FontMetrics fm = getFontMetrics(getFont());
		int start = offsets.get(line).intValue();
		if (x == 0)
			return start;
		int end = findLE(start);
		for (int offset = advance(start); offset < end; offset = advance(offset)) {
			int x1 = fm.stringWidth(text.substring(start, offset));
			if (x1 >= x)
				return retreat(offset);
		}
		return end;
	}

	/**
	 * Pixel width of the line prefix before offset, or -1 when offset lies outside the line's span
	 * from start to its break.
	 */
	private int toX(int offset, int line) {
		FontMetrics fm = getFontMetrics(getFont());
		int start = offsets.get(line).intValue(), end = findLE(start);
		if (offset < start || offset > end)
			return -1;
		return fm.stringWidth(text.substring(start, offset));
	}

	public Dimension getPreferredScrollableViewportSize() {
		Dimension pref = (Dimension) getPreferredSize().clone();
		// Caps the viewport at 60 cells wide and 12 rows high; smaller content keeps its own size.
		int prefWidth = 60*cellSize.width, prefHeight = 12*cellSize.height;
		if (pref.width > prefWidth)
			pref.width = prefWidth;
		if (pref.height > prefHeight)
			pref.height = prefHeight;
		return pref;
	}

	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		// A page less one cell, so one row or column of the previous page stays in view.
		return orientation == SwingConstants.VERTICAL ? visibleRect.height - cellSize.height : visibleRect.width - cellSize.width;
	}

	public boolean getScrollableTracksViewportHeight() {
		// Stretches to fill the viewport when the content is smaller, so no scrollbar is shown for
		// that axis.
		return getPreferredSize().height < getParent().getHeight();
	}

	public boolean getScrollableTracksViewportWidth() {
		return getPreferredSize().width < getParent().getWidth();
	}

	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		return orientation == SwingConstants.VERTICAL ? cellSize.height : cellSize.width;
	}

	protected void processComponentKeyEvent(KeyEvent event) {
		KeyStroke keyStroke = KeyStroke.getKeyStrokeForEvent(event);
		// Only matched keystrokes are consumed; anything else continues through normal key
		// processing.
		boolean consume = true;
		if (HOME.equals(keyStroke))
			setCaretAt(offsets.isEmpty() ? 0 : offsets.get(line).intValue(), true);
		else if (CTRL_HOME.equals(keyStroke))
			setCaretAt(0, true);
		else if (END.equals(keyStroke))
			setCaretAt(findLE(dot), true);
		else if (CTRL_END.equals(keyStroke))
			setCaretAt(text.length(), true);
		else if (UP.equals(keyStroke) || SHIFT_UP.equals(keyStroke))
			moveCaretVertically(true, event.isShiftDown());
		else if (DOWN.equals(keyStroke) || SHIFT_DOWN.equals(keyStroke))
			moveCaretVertically(false, event.isShiftDown());
		else if (LEFT.equals(keyStroke) || SHIFT_LEFT.equals(keyStroke))
			moveCaretHorizontally(true, event.isShiftDown());
		else if (RIGHT.equals(keyStroke) || SHIFT_RIGHT.equals(keyStroke))
			moveCaretHorizontally(false, event.isShiftDown());
		else if (CTRL_A.equals(keyStroke)) {
			// Selects everything with the caret at the end; unlike the other moves this does not
			// request focus.
			if (text != null) {
				anchor = 0;
				dot = text.length();
				setCurrentLine(dot);
				repaint();
			}
		} else if (CTRL_C.equals(keyStroke))
			copyToClipboard();
		else if (CTRL_V.equals(keyStroke))
			pasteFromClipboard();
		else
			consume = false;
		if (consume)
			event.consume();
	}

	/**
	 * Moving left from a line start goes to the previous line's end, before its break; moving
	 * right from a line end jumps to the next line start, so a CRLF is crossed in one step.
	 */
	private void moveCaretHorizontally(boolean left, boolean shift) {
		int pos = dot;
		if (left) {
			int start = offsets.isEmpty() ? 0 : offsets.get(line).intValue();
			if (start < pos)
				pos = retreat(pos);
			else if (line > 0)
				pos = findLE(offsets.get(line - 1).intValue());
		} else {
			int end = findLE(pos);
			if (pos < end)
				pos = advance(pos);
			else if (line < offsets.size() - 1)
				pos = offsets.get(line + 1).intValue();
		}
		adjustCaret(pos, shift, true);
	}

	private void moveCaretVertically(boolean up, boolean shift) {
		// Takes the caret's x on the current line; on the first or last line pos stays at dot and
		// adjustCaret does nothing.
		int x = offsets.isEmpty() ? 0 : toX(dot, line), pos = dot;
		if (up) {
			if (line > 0)
				pos = moveByLine(x, line - 1);
		} else if (line < offsets.size() - 1)
			pos = moveByLine(x, line + 1);
		adjustCaret(pos, shift, false);
	}

	private int moveByLine(int x, int line) {
		if (x < largestX)
			x = largestX;
		else
			largestX = x;
		int end = findLE(offsets.get(line).intValue()), next = toOffset(x, line);
		// toOffset returns the code point holding x, so stepping past it lands on the same column;
		// with 7-pixel glyphs x=14 gives 1 and then 2. The min with end stops the caret from
		// passing the line break.
		if (x > 0)
			next = advance(next);
		return StrictMath.min(next, end);
	}

	/**
	 * Shift extends the selection from the anchor; otherwise the selection collapses onto pos.
	 */
	private void adjustCaret(int pos, boolean shift, boolean resetLargestX) {
		if (pos != dot)
			if (shift)
				moveSelection(pos);
			else
				setCaretAt(pos, resetLargestX);
	}

	private void copyToClipboard() {
		// anchor may lie after dot, so the bounds are ordered before taking the substring.
		int selStart = StrictMath.min(anchor, dot), selEnd = StrictMath.max(anchor, dot);
		if (selStart != selEnd) {
			SwingMisc.setBusy(this, true);
			try {
				Clipboard clipboard = getToolkit().getSystemClipboard();
				StringSelection selection = new StringSelection(text.substring(selStart, selEnd));
				clipboard.setContents(selection, null);
			} catch (Throwable throwable) {
				// We swallow all throwables.
			}
			SwingMisc.setBusy(this, false);
		}
	}

	/**
	 * Replaces the selection with the clipboard string; because this goes through setText, the
	 * caret returns to offset 0 and the view scrolls to the top.
	 */
	private void pasteFromClipboard() {
		if (!editable)
			return;
		int selStart = StrictMath.min(anchor, dot), selEnd = StrictMath.max(anchor, dot);
		String newText = null;
		SwingMisc.setBusy(this, true);
		try {
			Clipboard clipboard = getToolkit().getSystemClipboard();
			Transferable content = clipboard.getContents(null);
			if (content != null)
				if (content.isDataFlavorSupported(DataFlavor.stringFlavor))
					newText = (String) content.getTransferData(DataFlavor.stringFlavor);
			if (newText != null)
				setText(text.substring(0, selStart) + newText + text.substring(selEnd));
		} catch (Throwable throwable) {
			// Clipboard failures are ignored; the text is left unchanged.
		}
		SwingMisc.setBusy(this, false);
	}

	public Dimension getPreferredSize() {
		Insets insets = getInsets();
		// One row per entry in offsets, so empty text has zero content height.
		int h = offsets.size()*cellSize.height;
		return new Dimension(maxLineWidth + insets.left + insets.right, h + insets.top + insets.bottom);
	}

	@SuppressWarnings("PMD.NPathComplexity")
	protected void paintComponent(Graphics g) {
		if (text == null)
			return;
		Color selBg = UIManager.getColor("TextArea.selectionBackground"), selFg = UIManager.getColor("TextArea.selectionForeground");
		FontMetrics fm = g.getFontMetrics();
		Rectangle rect = getVisibleRect();
		Insets insets = getInsets();
		int ascent = getFontMetrics(FONT).getMaxAscent();
		// First visible row comes from the top of the visible rectangle; y is that row's top edge.
		int line = (rect.y - insets.top)/cellSize.height, start = offsets.size() == 0 ? 0 : offsets.get(line).intValue(), x = insets.left, y = line*cellSize.height + insets.top;
		int by = rect.y + rect.height;
		int selStart = anchor == dot ? -1 : StrictMath.min(anchor, dot), selEnd = anchor == dot ? -1 : StrictMath.max(anchor, dot);
		g.setColor(getForeground());
		while (start < text.length() && y < by) {
			// sc and ec clip the drawn text to the visible columns, with ec advanced one code
			// point so a partly visible glyph on the right is still drawn.
			int end = findLE(start), sc = toOffset(rect.x, line), ec = advance(toOffset(rect.x + rect.width, line)), xc = x + fm.stringWidth(text.substring(start, sc)), ss = -1, se = -1;
			if (rangesOverlap(start, end, selStart, selEnd)) {
				ss = selStart < start ? start : selStart;
				se = selEnd > end ? end : selEnd;
			}
			if (sc < ec)
				g.drawString(text.substring(sc, ec), xc, y + ascent);
			if (ss < se) {
				int rx = x + fm.stringWidth(text.substring(start, ss));
				// When the selection continues past this line, the highlight runs to the right
				// inner edge to show the line break is selected.
				int w = selEnd > end ? getWidth() - insets.right - rx : fm.stringWidth(text.substring(ss, se));
				g.setColor(selBg);
				g.fillRect(rx, y, w, cellSize.height);
				g.setColor(getForeground());
			}
			// The selected part is clipped to the visible columns and redrawn over the highlight
			// in the selection foreground.
			if (ss < se && rangesOverlap(ss, se, sc, ec)) {
				if (ss < sc)
					ss = sc;
				if (se > ec)
					se = ec;
				int rx = x + fm.stringWidth(text.substring(start, ss));
				g.setColor(selFg);
				g.drawString(text.substring(ss, se), rx, y + ascent);
				g.setColor(getForeground());
			}
			if (hasFocus() && dot >= start && dot <= end) {
				int cx = fm.stringWidth(text.substring(start, dot));
				int cw = fm.stringWidth(text.substring(dot, advance(dot)));
				// A zero width, as at the very end of the text, falls back to the cell width so
				// the caret box stays visible.
				if (cw == 0)
					cw = cellSize.width;
				g.setColor(UIManager.getColor("TextArea.caretForeground"));
				g.drawRect(x + cx, y, cw, cellSize.height);
			}
			y += cellSize.height;
			start = skipLE(end);
			++line;
		}
	}

	private boolean rangesOverlap(int s1, int e1, int s2, int e2) {
		// Half-open ranges; touching ranges do not overlap, and the no-selection marker -1..-1
		// never overlaps a line.
		return e1 > s2 && s1 < e2;
	}

	/**
	 * mousePressed places the caret, drag extends the selection from it with autoscroll, and
	 * mouseClicked handles multi-click selection and the popup.
	 */
	private final class MouseHandler extends MouseAdapter implements MouseMotionListener {
		public void mouseClicked(MouseEvent event) {
			if (SwingUtilities.isLeftMouseButton(event))
				switch (event.getClickCount()) {
				// The preceding press has already set the caret and an empty selection, so this
				// mainly ensures nothing stays selected.
				case 1:  clearSelection();  break;
				case 2:
					int offset = toOffset(event.getPoint());
					// Past the end of the last line there is no word to select.
					if (offset >= 0 && offset < text.length())
						selectWordAt(offset);
					break;
				case 3:
					offset = toOffset(event.getPoint());
					if (offset >= 0)
						selectLineAt(offset);
					break;
				}
			else if (SwingUtilities.isRightMouseButton(event))
				if (event.getClickCount() == 1)
					showPopupMenu(event.getPoint());
			// Every click takes keyboard focus so the key bindings work afterwards.
			requestFocusInWindow();
		}
    
		public void mousePressed(MouseEvent event) {
			if (SwingUtilities.isLeftMouseButton(event)) {
				int offset = toOffset(event.getPoint());
				if (offset >= 0)
					setCaretAt(offset, true);
			}
		}

		public void mouseMoved(MouseEvent event) {
		}

		public void mouseDragged(MouseEvent event) {
			if (SwingUtilities.isLeftMouseButton(event)) {
				int offset = toOffset(event.getPoint());
				if (offset >= 0)
					moveSelection(offset);
				// Scrolling to the pointer lets a drag beyond the visible area keep extending the
				// selection.
				Rectangle rect = new Rectangle(event.getX(), event.getY(), 1, 1);
				scrollRectToVisible(rect);
			}
		}
	}
}
