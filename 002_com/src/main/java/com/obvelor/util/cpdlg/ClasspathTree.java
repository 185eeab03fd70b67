package com.obvelor.util.cpdlg;

import com.obvelor.util.cpdlg.scan.ClassReference;

import java.awt.BorderLayout;
import java.util.Enumeration;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A panel showing the tree of a ClasspathFilter: packages (or class path entries) with their classes as leaves.
 */
public class ClasspathTree extends JPanel
{
    private final ClasspathFilter filter;
    private final JTree tree = new JTree(new DefaultTreeModel(new DefaultMutableTreeNode()));

    public ClasspathTree(ClasspathFilter filter)
    {
        super(new BorderLayout());
        this.filter = filter;
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        add(new JScrollPane(tree), BorderLayout.CENTER);
    }

    /**
     * Shows the filter's current tree (the filter makes a new root on every change).
     */
    public void render()
    {
        DefaultMutableTreeNode root = filter.getTreeRoot();
        tree.setModel(new DefaultTreeModel(root != null ? root : new DefaultMutableTreeNode()));
    }

    public JTree getTree()
    {
        return tree;
    }

    /**
     * @return the selected class or resource, null if none or a package is selected
     */
    public ClassReference getCurrentJavaClass()
    {
        TreePath tp = tree.getSelectionPath();
        if (tp == null)
        {
            return null;
        }
        Object o = ((DefaultMutableTreeNode) tp.getLastPathComponent()).getUserObject();
        return o instanceof ClassReference ? (ClassReference) o : null;
    }

    /**
     * Selects and shows the entry with the given qualified name; nothing changes if the tree doesn't hold it.
     */
    public void setCurrentEntry(String qualifiedName)
    {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        Enumeration e = root.depthFirstEnumeration();
        while (e.hasMoreElements())
        {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
            Object o = n.getUserObject();
            if (o instanceof ClassReference && ((ClassReference) o).getQualifiedName().equals(qualifiedName))
            {
                TreePath tp = new TreePath(n.getPath());
                tree.setSelectionPath(tp);
                tree.scrollPathToVisible(tp);
                return;
            }
        }
    }
}
