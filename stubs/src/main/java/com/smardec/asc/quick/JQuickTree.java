/*
 * Stand-in for the JQuickTree of the smardec Allround Swing Components (not served by any registry): a JTree with a
 * QuickSearch over its visible rows.
 */
package com.smardec.asc.quick;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

public class JQuickTree extends JTree
{
    private final QuickSearch quickSearch = new QuickSearch(this);

    public JQuickTree()
    {
        super();
    }

    public JQuickTree(Vector<?> value)
    {
        super(value);
    }

    public JQuickTree(Object[] value)
    {
        super(value);
    }

    public JQuickTree(Hashtable<?, ?> value)
    {
        super(value);
    }

    public JQuickTree(TreeModel model)
    {
        super(model);
    }

    public JQuickTree(TreeNode root, boolean asksAllowsChildren)
    {
        super(root, asksAllowsChildren);
    }

    public JQuickTree(TreeNode root)
    {
        super(root);
    }

    public QuickSearch getQuickSearch()
    {
        return quickSearch;
    }
}
