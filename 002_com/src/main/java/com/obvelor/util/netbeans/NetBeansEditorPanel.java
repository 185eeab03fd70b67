/*
 * Puts a JEditorPane inside a scroll pane that fills the centre of this panel, and hands the text
 * and caret calls straight to that editor.
 */
package com.obvelor.util.netbeans;

import java.awt.BorderLayout;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A text editor panel: an editor pane in a scroller.
 */
public class NetBeansEditorPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	private JEditorPane editor = new JEditorPane();

	public NetBeansEditorPanel()
	{
		super(new BorderLayout());
		add(new JScrollPane(editor), BorderLayout.CENTER);
	}

	public String getText()
	{
		return editor.getText();
	}

	public void setText(String text)
	{
		editor.setText(text);
	}

	public void setCaretPosition(int position)
	{
		// The position must lie within the current text, so set the text first; JEditorPane
		// rejects an out-of-range position.
		editor.setCaretPosition(position);
	}
}
