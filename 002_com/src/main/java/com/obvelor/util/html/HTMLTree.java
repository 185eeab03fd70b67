package com.obvelor.util.html;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.module.ModuleITKOUtils;
import com.obvelor.util.swing.SimpleSearchDialog;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.apache.log4j.Category;

/**
 * Translate a List of HTML produced from $HTML_Parser into a Swing JTree
 */
public class HTMLTree extends JPanel
{
	/**
	 * The log4j category within which debugging messages are published
	 */
        protected static Category cat = Category.getInstance("com.obvelor.lisa.util.html.HTMLTree");
	/**
	 * Tag node type
	 */
	public static final int TAG_NODE = 0;
	/**
	 * Attribute node type
	 */
	public static final int ATTRIB_NODE = 1;
	/**
	 * Text node type
	 */
	public static final int TEXT_NODE = 2;

	/**
	 * Array storing friendly names for different node types... Tag, Attribute, and Text
	 */
        @NonNls public static final String[] types = {"Tag", "Attribute", "Text"};

	/**
	 * Friendly name for Attributes root node
	 */
	@NonNls	public static final String ATTRIBUTES = "Attributes";

	/**
	 * The tree widget used to display the HTML document
	 */
	private JTree tree;
	/**
	 * The tree's model
	 */
    private DefaultTreeModel treeModel;
	/**
	 * The root of the tree
	 */
    private TagTreeNode root;
	/**
	 * The HTML_Parser used to create the tree into which we are mapping
	 */
	private HTML_Parser p;
	/**
	 * The last search token used
	 */
	private String lastSearch = null;
	/**
	 * The last node hit when searching through the document (used for "where to start" next time)
	 */
	private HTMLTreeNode lastFind = null;

	/**
	 * Interface that must be implemented by all nodes in the JTree
	 */
    public interface HTMLTreeNode
	    {
	    /* Get the underlying HTML_Tag for this node, or get the specific type*/
		HTML_Tag getTag();
		/* Get the node type - TAG_NODE, ATTRIB_NODE, or TEXT_NODE*/
		int getType();
		/* Get the text for the node when it is in a JTree*/
		String getName();
	    }

	/**
	 * A decorated DefaultMutableTreeNode that holds HTML_Tag elements specific to this node.  One of these for every HTML_Node.  Insert this node into the tree
	 */
	public class TagTreeNode extends DefaultMutableTreeNode implements HTMLTreeNode
    {
	/** The HTML_Tag associated with this node in the tree */
        HTML_Tag t;

	/** constructor */
	public TagTreeNode(HTML_Tag tag, Object o)
	{
		// The user object o is what the JTree displays through toString; the tag is kept
		// separately for lookups and searches.
		super(o);
		this.t = tag;
	}

	/** Get the HTML_Tag for this node */
		@Override
        public HTML_Tag getTag()
		{
			return t;
		}

		/** Get the node type - TAG_NODE*/
		@Override
        public int getType()
		{
			return TAG_NODE;
		}

		/** get the name of this tag (a, p, title, etc.) */
		@Override
        public String getName()
		{
			return t.getName();
		}
	}

	/**
	 * A decorated DefaultMutableTreeNode that holds HTML_Tag elements specific to this node.  One of these for EVERY HTML_Attribute in this HTML_Node.  Insert this node into the tree
	 */
	public class AttributeTreeNode extends DefaultMutableTreeNode implements HTMLTreeNode
    {
	/** The HTML_Tag associated with this node in the tree */
        HTML_Tag t;
	/** The attributes name */
        String attrib;
	/** The attributes value */
        String value;

	/** constructor */
	public AttributeTreeNode(HTML_Tag tag, String attr, String val, Object o)
	{
		super(o);
		this.attrib = attr;
		this.value = val;
		this.t = tag;
	}

	/** Get the HTML_Tag for this node */
		@Override
        public HTML_Tag getTag()
		{
			return t;
		}

		/** Get the node type - ATTRIB_NODE*/
		@Override
        public int getType()
		{
			return ATTRIB_NODE;
		}

		/** get the name of this attribute (i.e. CLASS) */
		@Override
        public String getName()
		{
			return attrib;
		}

		/** get the value of this attribute (i.e. /styles/style01.css) */
		public String getValue()
		{
			return value;
		}
	}

	/**
	 * A decorated DefaultMutableTreeNode that holds HTML_Tag elements specific to this node.  One of these for every HTML_Node with non-zero length text.  Insert this node into the tree
	 */
    public class TextTreeNode extends DefaultMutableTreeNode implements HTMLTreeNode
    {
	/** The HTML_Tag associated with this node in the tree */
        HTML_Tag t;
	/** The text */
        String text;

	/** constructor */
	public TextTreeNode(HTML_Tag tag, String textToDisplay, Object o)
	{
		super(o);
		this.text = textToDisplay;
		this.t = tag;
	}

	/** Get the HTML_Tag for this node */
		@Override
        public HTML_Tag getTag()
		{
			return t;
		}

		/** Get the node type - TEXT_NODE*/
		@Override
        public int getType()
		{
			return TEXT_NODE;
		}

		/** get the name of this tag (a, p, title, etc.) */
		@Override
        public String getName()
		{
			return t.getName();
		}

		/** get the text */
		public String getText()
		{
			return text;
		}
	}

	/**
	 * constructor that takes one argument - the parsed HTML file
	 */
	public HTMLTree(HTML_Parser p)
	{
		this.p = p;
		init();
	}

	/**
	 * return the JTree item (already initialized)
	 */
	@SuppressWarnings("JavaDoc")
    public JTree getTree()
	{
		return tree;
	}

	/**
	 * gets the underlying TreeModel (for DefaultJTree)
	 */
	@SuppressWarnings("JavaDoc")
    public DefaultTreeModel getTreeModel()
	{
		return treeModel;
	}

	/** get the currently-selected tag node */
	public HTMLTreeNode getSelectedNode()
	{
		try
		{
			TreePath tp = tree.getSelectionPath();
			if (tp == null)
			{
				cat.debug("getCurrentSelectedTag() with no selection");
				return null;
			}
			Object lpc = tp.getLastPathComponent();
			if (!(lpc instanceof HTMLTreeNode))
			{
				cat.debug("getCurrentSelectedTag() with non-XMLTreeNode as current");
				return null;
			}
			HTMLTreeNode n = (HTMLTreeNode) lpc;
			if (cat.isDebugEnabled())
				cat.debug(new StringBuilder().append("getCurrentSelectedTag() returned a ").append(types[n.getType()])
					    .append(" tag with a name ").append(n.getName()).toString());
			return n;
		}
		catch (Throwable t)
		{
			cat.error("getCurrentSelectedTag()", t);
			return null;
		}
	}

	/** search down (starting with the node provided in argument #1) to find the token provided in argument #2.  Return the 'next' node, or null if no node found.  Passed-in node is NOT searched - start with the next one.*/
	public HTMLTreeNode searchTreeFor(HTMLTreeNode fromHere, String token, boolean wrap)
	{
		DefaultMutableTreeNode from = (DefaultMutableTreeNode) fromHere;
		TreePath selection = new TreePath(from.getPath());
		// Rows count only visible nodes, so collapsed subtrees are never searched. If fromHere is
		// not visible, the row is -1 and the scan starts at row 0.
		int srow = tree.getRowForPath(selection);
		while (true)
		{
			// Increment before testing so the starting node itself is never matched.
			srow++;
			if (srow >= tree.getRowCount())
				break;
			TreePath tp = tree.getPathForRow(srow);
			DefaultMutableTreeNode n = (DefaultMutableTreeNode) tp.getLastPathComponent();
			// The plain "Attributes" group nodes are not HTMLTreeNodes, so they are skipped here.
			if (!(n instanceof HTMLTreeNode))
				continue;
			// Tag nodes match on the tag name only; their text is matched through the separate
			// text child.
			if (n instanceof TagTreeNode)
			{
				TagTreeNode ttn = (TagTreeNode) n;
				if (findTokenInThis(ttn.getName(), token))
					return ttn;
			}
			else if (n instanceof AttributeTreeNode)
			{
				AttributeTreeNode atn = (AttributeTreeNode) n;
				if (findTokenInThis(atn.getName(), token))
					return atn;
				if (findTokenInThis(atn.getValue(), token))
					return atn;
			}
			else if (n instanceof TextTreeNode)
			{
				TextTreeNode ttn = (TextTreeNode) n;
				if (findTokenInThis(ttn.getText(), token))
					return ttn;
			}
		}
		// The wrapped pass starts at root with wrap off, so a miss scans at most the whole tree
		// twice and never recurses further. The root row itself is skipped.
		if (wrap)
			return searchTreeFor(root, token, false);
		return null;
	}

	/** look for a token inside a passed-in argument (case-sensitive substring match). Return TRUE if found, FALSE if not */
	protected static boolean findTokenInThis(String inthis, String token)
	{
		if (inthis == null)
			return false;
		// Case-sensitive substring match. An empty token matches every non-null string.
		return ((inthis.indexOf(token)) > -1);
	}

	/** initialize the JTree */
	protected void init()
	{
		// With no parsed content, no model is built: root and treeModel stay null and the search
		// keys are never registered.
		if (p.count() > 0)
		{
			root = new TagTreeNode(p.getCurrentTag(), "HTML");
			treeModel = new DefaultTreeModel(root);
			// Children are added before the JTree is created, so the expansion loop below sees
			// every row.
			insertChildren(p.getCurrentNode(), root);
			tree = new JTree(treeModel);
			HTMLTreeCellRenderer r = new HTMLTreeCellRenderer();
			tree.setCellRenderer(r);
			tree.setShowsRootHandles(true);
			// getRowCount grows as each row expands, so this loop opens the whole tree. Searching
			// depends on that, because it walks visible rows only.
			for (int i = 0; i < tree.getRowCount(); i++)
			{
				tree.expandRow(i);
			}
			// Menu-shortcut+F always prompts for a new token.
			tree.registerKeyboardAction(new ActionListener()
			{
                                @Override
                                public void actionPerformed(ActionEvent e)
				{
					doSearch(false);
				}
			}, KeyStroke.getKeyStroke(KeyEvent.VK_F, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), JComponent.WHEN_FOCUSED);
			// F3 repeats the last successful search from the last hit, and prompts if there was
			// none.
			tree.registerKeyboardAction(new ActionListener()
			{
                                @Override
                                public void actionPerformed(ActionEvent e)
				{
					doSearch(true);
				}
			}, KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), JComponent.WHEN_FOCUSED);
		}
		else
		{
			// An empty Vector gives a tree with a hidden root and no children.
			tree = new JTree(new Vector());
		}
		// This local p shadows the parser field of the same name.
		JScrollPane p = new JScrollPane(tree, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		setLayout(new BorderLayout());
		add(p, BorderLayout.CENTER);
}

	/** do a search/find-in-page function.  First, get the token to search for, then search for it */
	private void doSearch(boolean again)
	{
		HTMLTreeNode from = root;
		String find;
		// Repeating needs both a previous token and a previous hit. After a miss it falls back to
		// prompting.
		if (again && ((lastSearch != null) && (lastFind != null)))
		{
			find = lastSearch;
			from = lastFind;
		}
		else
		{
			SimpleSearchDialog ssd = new SimpleSearchDialog();
			find = ssd.doSearchDlg(tree);
			// A cancelled or empty dialog gives null: there is nothing to search for.
			if (find == null)
				return;
		}
		// A miss sets lastFind to null, so the next F3 prompts again.
		lastFind = searchTreeFor(from, find, true);
		if (lastFind == null)
		{
			JOptionPane.showMessageDialog(null, ModuleITKOUtils.resources.get("autogen.util.html.HTMLTree.str.4", new String[0]));
			return;
		}
		// lastSearch is updated only on a hit.
		lastSearch = find;
		setSelectedNode(lastFind);
	}

	/** set the selected node JTree expand, show, and set the path */
	public void setSelectedNode(HTMLTreeNode n)
	{
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) n;
		TreePath selection = new TreePath(node.getPath());
		tree.setSelectionPath(selection);
		tree.scrollPathToVisible(selection);
	}

	/** insert all of the children of the HTML_Node into the root node (recursive) */
	protected void insertChildren(HTML_Node htmlNode, TagTreeNode treeNode)
	{
		if (htmlNode == null)
			return;
		Vector children = htmlNode.getChildren();
		// Offset past children already present. Each new branch already holds its Attributes and
		// text nodes, so nested tags are placed after them.
		int add = treeNode.getChildCount();
		for (int i = 0; i < children.size(); i++)
		{
			HTML_Node c = (HTML_Node) children.elementAt(i);
			TagTreeNode newBranch = getTagTreeNode(c.getContent());
			treeNode.insert(newBranch, i + add);
			// Recursion depth equals the HTML nesting depth.
			if (c.getChildren().size() > 0)
				insertChildren(c, newBranch);
		}
	}

	/** Map a HTML_Tag into a TagTreeNode, which holds the following:<br>
	 * 1.  a HTMLTreeNode representing the Tag<br>
	 * 2.  a Node containing all of my attributes (if there are any)<br>
	 * 3.  for each of my attributes, there is a haven node with my attribute/value
	 */
	protected TagTreeNode getTagTreeNode(HTML_Tag t)
	{
		int inserted = 0;
		// Label is the upper-cased name plus the tag number, e.g. name "a" with number 3 gives "A
		// 3".
		TagTreeNode n = new TagTreeNode(t, new StringBuilder().append(t.getName().toUpperCase()).append(" ").append(t.number).toString());
	// ok, first - attributes.  They should be insert()-ed nodes in the TreeNode
		DefaultMutableTreeNode attribs = new DefaultMutableTreeNode(ATTRIBUTES);
		Hashtable ht = t.getAttributes();
		// Hashtable key order is not insertion order, so attributes may appear in a different
		// order than in the source.
		Enumeration e = ht.keys();
		int i = 0;
		while (e.hasMoreElements())
		{
			String key = (String) e.nextElement();
			// Label is "key=value", e.g. key "href" and value "/x" give "href=/x".
			String entry = new StringBuilder().append(key).append("=").append(ht.get(key)).toString();
			AttributeTreeNode attrib = new AttributeTreeNode(t, key, (String) ht.get(key), entry);
			attribs.insert(attrib, i++);
		}
		// The Attributes group is added only when there is at least one attribute, so index 0 may
		// hold the text node instead.
		if (i > 0)
		{
			n.insert(attribs, inserted++);
		}
	// next - text, and the TEXT as the child
		if ((t.text != null) && (t.text.length() > 0))
		{
			TextTreeNode text = new TextTreeNode(t, t.text.toString(), t.text);
			n.insert(text, inserted++);
		}
		return n;
	}

	/** search the tree for the node corresponding to a HTML_Tag */
	public TagTreeNode findTreeNodeFor(HTML_Tag t)
	{
		if (root == null)
			return null;
		// Breadth-first order reaches a tag node before its attribute and text children, which
		// carry the same tag. That ordering is what makes the TagTreeNode cast below hold.
		Enumeration e = root.breadthFirstEnumeration();
		while (e.hasMoreElements())
		{
			DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
			if (!(n instanceof HTMLTreeNode))
				continue;
			HTMLTreeNode ttn = (HTMLTreeNode) n;
			if ((ttn.getTag() != null) && (ttn.getTag().equals(t)))
			{
				return (TagTreeNode) n;
			}
		}
		return null;
	}

	/** show a dialog containing information on the current tag */
	protected void showCurrentNode()
	{
		HTMLTreeNode htn = getSelectedNode();
		if (htn == null)
			return;
		// getType returns 0 to 2, which indexes types directly.
		String msg = ModuleITKOUtils.resources.get("autogen.util.html.HTMLTree.str.5", new String[]{types[htn.getType()], htn.getName(), htn.getTag().toString()});
		JOptionPane.showMessageDialog(this, msg, ModuleITKOUtils.resources.get("autogen.util.html.HTMLTree.str.6", new String[0]), JOptionPane.INFORMATION_MESSAGE);
	}

    /**
     * Sample page shown by main when no file argument is given.
     */
    @NonNls static String page = "<html>  <head><title>FFCTextField I18N Test</title></head>   <body>     " +
            "<FORM NAME=\"f954A101E0BE700E68330B36606000000\" Method=POST Action=\"boundtest.jsp\">  " +
            "<INPUT TYPE=\"TEXT\" NAME=\"FFCCMD954A101E0BE700E68330B36606000000|0000000|000000a|FFCTextField\" VALUE=\"\" > " +
            "<INPUT TYPE=\"SUBMIT\" NAME=\"FFCCMD954A101E0BE700E68330B36606000000|0000000|000000a|Submit\" VALUE=\"Submit\" >" +
            "<CENTER><select name=\"category_list\" onchange=\"redirect();\">\t<option value=\"\">Exterior View of</option>" +
            "<option value=\"\">-----------</option>\t<option value=\"/suvs/escape/\">&nbsp;&nbsp;&nbsp;&nbsp;Escape</option>" +
            "\t<option value=\"/suvs/explorersport/\">&nbsp;&nbsp;&nbsp;&nbsp;Explorer Sport</option>\t" +
            "<option value=\"/suvs/explorersporttrac/\">&nbsp;&nbsp;&nbsp;&nbsp;Explorer Sport Trac</option> </select></CENTER>" +
            "<textarea name=\"Body\" rows=15 cols=80 wrap=virtual></textarea>" +
            "<INPUT TYPE=\"HIDDEN\" VALUE=\"3\" NAME=\"WJBCLICK0.y\">" +
            "<b>Search:</b>&nbsp;" +
            "<input type=radio name=c checked value=\"news\">&nbsp;Stories&nbsp;&nbsp;" +
            "<input type=radio name=c value=\"news_photos\">&nbsp;Photos&nbsp;&nbsp;" +
            "<input type=radio name=c value=\"fullcov\">&nbsp;Full Coverage " +
            "<input type=hidden name=n value=20> " +
            "</FORM>   </body> </html>";

	/** simple test app */
        @NonNls public static void main(String[] args)
	{
		try
		{
			String html;
			String title;
			// No arguments shows the sample page. One argument is a file path, also used as the
			// title. A second argument replaces the title.
			if (args.length == 0)
			{
				html = page;
				title = "Sample HTML File";
			}
			else
			{
				html = HTML_Parser.readAFile(args[0]);
				if (args.length == 2)
					title = args[1];
				else
					title = args[0];
			}
			HTML_Parser p = new HTML_Parser();
			p.load(html);
			JFrame f = new JFrame(title);
			f.setSize(640, 480);
			f.setContentPane(new HTMLTree(p));
			f.setVisible(true);
		}
		catch (Exception e)
		{
			System.out.println("Exception building tree");
		    e.printStackTrace();
			JOptionPane.showMessageDialog(null, new StringBuilder().append("Exception: ")
			.append(e.toString()).toString(), "HTMLTree", JOptionPane.ERROR_MESSAGE);
		}
	}
}
