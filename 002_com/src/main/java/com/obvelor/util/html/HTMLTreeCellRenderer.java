/*
 * Draws each cell of an HTMLTree's JTree by reusing one JLabel: it sets opacity from the selection
 * state, text from the node's toString, and an icon chosen by node kind. HTMLTreeNode values get
 * the root, attribute, text or tag icon. Plain DefaultMutableTreeNode values, such as the
 * "Attributes" group node that HTMLTree inserts, get the root, attribute-root or Swing default
 * icons. All icons are loaded once into static fields when the class is initialized.
 */
package com.obvelor.util.html;

import com.obvelor.util.module.ModuleITKOUtils;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
 * renderer for Swing JTree that provides an icon for HTML documents
 */

class HTMLTreeCellRenderer extends JLabel implements TreeCellRenderer
{

// Icon Resources
private static ImageIcon mRoot = ModuleITKOUtils.resources.getIcon("autogen.util.html.HTMLTreeCellRenderer.str.0", new Object[0]);
private static ImageIcon mAttribute = ModuleITKOUtils.resources.getIcon("autogen.util.html.HTMLTreeCellRenderer.str.1", new Object[0]);
private static ImageIcon mTag = ModuleITKOUtils.resources.getIcon("autogen.util.html.HTMLTreeCellRenderer.str.2", new Object[0]);
private static ImageIcon mText = ModuleITKOUtils.resources.getIcon("autogen.util.html.HTMLTreeCellRenderer.str.3", new Object[0]);
private static ImageIcon mAttributeRoot = ModuleITKOUtils.resources.getIcon("autogen.util.html.HTMLTreeCellRenderer.str.4", new Object[0]);
/**
 * Filled by the static block below rather than here.
 */
private static Icon dNode = null;
private static Icon dLeaf = null;

	/**
	 * A throwaway DefaultTreeCellRenderer supplies the current look-and-feel's folder and leaf
	 * icons, read once at class load.
	 */
	static
	{
		DefaultTreeCellRenderer r = new DefaultTreeCellRenderer();
		dNode = r.getOpenIcon();
		dLeaf = r.getLeafIcon();
	}

 /** Sets the value of the current tree cell to <code>value</code>.
 */
@Override
public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
	// Opaque only when selected; otherwise the label paints no background of its own.
	if (selected)
	    this.setOpaque(true);
	else
		this.setOpaque(false);
	if (value == null)
		{
		setIcon(dLeaf);
		setText(ModuleITKOUtils.resources.get("autogen.util.html.HTMLTreeCellRenderer.str.5", new String[0]));
		}
	else if (value instanceof HTMLTree.HTMLTreeNode)
		{
		setText(value.toString());
		HTMLTree.HTMLTreeNode htn = (HTMLTree.HTMLTreeNode) value;
		// The name test runs before the type tests, so any HTMLTreeNode whose getName is "html" in
		// any case gets the root icon, whatever its kind.
		if (htn.getName().equalsIgnoreCase("HTML"))
			setIcon(mRoot);
		else if (value instanceof HTMLTree.AttributeTreeNode)
			setIcon(mAttribute);
		else if (value instanceof HTMLTree.TextTreeNode)
			setIcon(mText);
		else if (value instanceof HTMLTree.TagTreeNode)
			setIcon(mTag);
		else
			setIcon(dLeaf);
		}
	else if (value instanceof DefaultMutableTreeNode)
	    {
		setText(value.toString());
		DefaultMutableTreeNode dtn = (DefaultMutableTreeNode) value;
		// Checked before the "Attributes" match, so a root node always gets the root icon even if
		// its user object is that string.
		if (dtn.isRoot())
			setIcon(mRoot);
		else if (dtn.getUserObject().toString().equals(HTMLTree.ATTRIBUTES))
			setIcon(mAttributeRoot);
		else if (!dtn.isLeaf())
			setIcon(dNode);
		else
			setIcon(dLeaf);
	    }
	// The same label is returned for every cell, so what one call sets stays until a later call
	// changes it.
	return this;
	}
}
