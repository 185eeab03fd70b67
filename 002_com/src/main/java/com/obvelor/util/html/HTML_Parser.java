package com.obvelor.util.html;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.FileHelper;
import com.obvelor.util.ObjectPool;
import com.obvelor.util.StrUtil;

import java.io.IOException;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;

/**
 * Parses an HTML page into a tree of HTML_Node's, each holding its HTML_Tag. The root node stands for the page's
 * HTML tag (an HTML tag at the top of the page is merged into it). Tags, nodes and name buffers come from pools and go
 * back to them when the parser loads the next page.
 */
public class HTML_Parser
{
	/** Tags that never hold children. */
	@NonNls private static final String[] EMPTY_TAGS = {"AREA", "BASE", "BASEFONT", "BR", "COL", "EMBED", "FRAME",
		"HR", "IMG", "INPUT", "ISINDEX", "LINK", "META", "NEXTID", "PARAM", "SOURCE", "TRACK", "WBR"};
	/** Tags whose end tag may be left out: a second one closes the first. */
	@NonNls private static final String[] SELF_ENDING_TAGS = {"P", "LI", "OPTION", "TR", "TD", "TH", "DT", "DD"};
	/** Tags whose content is text up to their own end tag. */
	@NonNls private static final String[] RAW_TEXT_TAGS = {"SCRIPT", "STYLE", "TEXTAREA", "XMP", "PLAINTEXT"};

	private ObjectPool tagPool;
	private ObjectPool nodePool;
	private ObjectPool bufferPool;

	/** every open and close tag of the page, in page order */
	private Vector tags = new Vector();
	private Vector nodes = new Vector();
	private HTML_Tag rootTag;
	private HTML_Node rootNode;

	public HTML_Parser()
	{
		try
		{
			tagPool = new ObjectPool(new HTML_Tag(null), 0);
			nodePool = new ObjectPool(new HTML_Node(null), 0);
			bufferPool = new ObjectPool(new StringBufferOPF(), 0);
		}
		catch (Exception e)
		{
			// the factories make their objects with new, which does not fail
			throw new IllegalStateException(e);
		}
	}

	/** read a whole file into a String */
	public static String readAFile(String fileName) throws IOException
	{
		return FileHelper.getFileAsString(fileName);
	}

	/** number of tags (open and close) found in the page; 0 means nothing was parsed */
	public int count()
	{
		return tags.size();
	}

	/** the root (HTML) tag */
	public HTML_Tag getCurrentTag()
	{
		return rootTag;
	}

	/** the root node; its children are the page's top level tags */
	public HTML_Node getCurrentNode()
	{
		return rootNode;
	}

	/** parse a page, replacing the page loaded before */
	public void load(String html)
	{
		release();
		rootTag = newTag("HTML");
		rootNode = newNode(rootTag);
		if (html == null)
			return;
		Vector open = new Vector();
		open.addElement(rootNode);
		int number = 0;
		int len = html.length();
		int pos = 0;
		while (pos < len)
		{
			int lt = html.indexOf('<', pos);
			if (lt < 0)
			{
				addText(current(open), html, pos, len);
				break;
			}
			addText(current(open), html, pos, lt);
			if (html.startsWith("<!--", lt))
			{
				int end = html.indexOf("-->", lt + 4);
				pos = (end < 0) ? len : end + 3;
				continue;
			}
			int gt = findTagEnd(html, lt + 1);
			if (gt < 0)
			{
				addText(current(open), html, lt, len);
				break;
			}
			pos = gt + 1;
			char first = (lt + 1 < gt) ? html.charAt(lt + 1) : ' ';
			if (first == '!' || first == '?')
				continue;	// DOCTYPE or processing instruction
			boolean close = (first == '/');
			int nameStart = close ? lt + 2 : lt + 1;
			int nameEnd = nameStart;
			while (nameEnd < gt && !Character.isWhitespace(html.charAt(nameEnd)) && html.charAt(nameEnd) != '/')
				nameEnd++;
			if (nameEnd == nameStart)
			{
				addText(current(open), html, lt, gt + 1);	// a lone '<' is text
				continue;
			}
			String name = html.substring(nameStart, nameEnd).toUpperCase();
			if (close)
			{
				HTML_Tag t = newTag(name);
				t.close = true;
				t.openOffset = lt;
				tags.addElement(t);
				// close the nearest open tag of that name and all tags opened inside it; a stray end tag closes nothing
				for (int i = open.size() - 1; i > 0; i--)
				{
					HTML_Node n = (HTML_Node) open.elementAt(i);
					if (n.getContent().getName().equals(name))
					{
						n.getContent().group = true;
						open.setSize(i);
						break;
					}
				}
				continue;
			}
			int contentEnd = gt;
			boolean empty = StrUtil.isStringInStrings(name, EMPTY_TAGS, true);
			if (contentEnd > nameEnd && html.charAt(contentEnd - 1) == '/')
			{
				contentEnd--;
				empty = true;
			}
			HTML_Tag t;
			if (name.equals("HTML") && open.size() == 1 && rootNode.getChildren().isEmpty() && rootTag.number == null)
			{
				t = rootTag;	// the page's own HTML tag is the root
			}
			else
			{
				if (StrUtil.isStringInStrings(name, SELF_ENDING_TAGS, true))
					closeSelfEnding(open, name);
				t = newTag(name);
				HTML_Node n = newNode(t);
				HTML_Node parent = current(open);
				n.setParent(parent);
				parent.getChildren().addElement(n);
				if (!empty)
					open.addElement(n);
			}
			t.number = String.valueOf(++number);
			t.openOffset = lt;
			t.content = newBuffer().append(html, nameEnd, contentEnd);
			tags.addElement(t);
			if (!empty && StrUtil.isStringInStrings(name, RAW_TEXT_TAGS, true))
			{
				int end = StringUtils.indexOfIgnoreCase(html, "</" + name, pos);
				if (end < 0)
					end = len;
				addText(t.getNode(), html, pos, end);
				pos = end;
			}
		}
	}

	/** give every tag, node and buffer of the last page back to the pools */
	private void release()
	{
		for (int i = 0; i < tags.size(); i++)
		{
			HTML_Tag t = (HTML_Tag) tags.elementAt(i);
			releaseBuffers(t);
			if (t != rootTag)
				tagPool.checkIn(t);
		}
		if (rootTag != null)
		{
			releaseBuffers(rootTag);
			tagPool.checkIn(rootTag);
		}
		for (int i = 0; i < nodes.size(); i++)
			nodePool.checkIn(nodes.elementAt(i));
		tags.clear();
		nodes.clear();
		rootTag = null;
		rootNode = null;
	}

	private void releaseBuffers(HTML_Tag t)
	{
		if (t.getNameSB() != null)
			bufferPool.checkIn(t.getNameSB());
		if (t.content != null)
			bufferPool.checkIn(t.content);
		if (t.text != null)
			bufferPool.checkIn(t.text);
		t.setName(null);
		t.content = null;
		t.text = null;
	}

	private HTML_Tag newTag(String name)
	{
		HTML_Tag t = (HTML_Tag) tagPool.checkOut();
		t.setName(newBuffer().append(name));
		return t;
	}

	private HTML_Node newNode(HTML_Tag t)
	{
		HTML_Node n = (HTML_Node) nodePool.checkOut();
		n.setContent(t);
		nodes.addElement(n);
		return n;
	}

	private StringBuffer newBuffer()
	{
		return (StringBuffer) bufferPool.checkOut();
	}

	private static HTML_Node current(Vector open)
	{
		return (HTML_Node) open.lastElement();
	}

	/** a P, LI, OPTION... left open is closed by the next one at the same level */
	private static void closeSelfEnding(Vector open, String name)
	{
		String openName = current(open).getContent().getName();
		boolean cells = (name.equals("TD") || name.equals("TH")) && (openName.equals("TD") || openName.equals("TH"));
		if (open.size() > 1 && (openName.equals(name) || cells))
			open.setSize(open.size() - 1);
	}

	/** the text between tags goes to the innermost open tag, white space collapsed; pieces are joined by a space */
	private void addText(HTML_Node node, String html, int from, int to)
	{
		int start = from;
		while (start < to && Character.isWhitespace(html.charAt(start)))
			start++;
		int end = to;
		while (end > start && Character.isWhitespace(html.charAt(end - 1)))
			end--;
		if (start >= end)
			return;
		HTML_Tag t = node.getContent();
		if (t.text == null)
		{
			t.text = newBuffer();
			t.textOffset = start;
		}
		else
		{
			t.text.append(' ');
		}
		boolean space = false;
		for (int i = start; i < end; i++)
		{
			char c = html.charAt(i);
			if (Character.isWhitespace(c))
			{
				space = true;
				continue;
			}
			if (space)
				t.text.append(' ');
			space = false;
			t.text.append(c);
		}
	}

	/** the '>' that ends a tag, skipping quoted attribute values; -1 if none */
	private static int findTagEnd(String html, int from)
	{
		char quote = 0;
		for (int i = from; i < html.length(); i++)
		{
			char c = html.charAt(i);
			if (quote != 0)
			{
				if (c == quote)
					quote = 0;
			}
			else if (c == '"' || c == '\'')
			{
				// a quote opens a value only after '='
				int j = i - 1;
				while (j >= from && Character.isWhitespace(html.charAt(j)))
					j--;
				if (j >= from && html.charAt(j) == '=')
					quote = c;
			}
			else if (c == '>')
			{
				return i;
			}
		}
		return -1;
	}
}
