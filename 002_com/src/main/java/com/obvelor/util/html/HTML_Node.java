package com.obvelor.util.html;

import com.obvelor.util.ObjectPoolFactory;
import com.obvelor.util.module.ModuleITKOUtils;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This is kept as a rudimentary tree to represent parent-child relationships in the
 * html.
 */
public class HTML_Node implements ObjectPoolFactory
{
        /**
         * Pooled nodes start with null content and must be given a tag before toString is called.
         */
        @Override
	public Object makePooledObject()
	{
		return new HTML_Node(null);
	}

        @Override
	public void resetForReuse(Object o)
	{
		// The existing child Vector is cleared rather than replaced, so any caller still holding
		// getChildren() sees it empty.
		HTML_Node n = (HTML_Node) o;
		n.content = null;
		n.parent = null;
		n.child.clear();
		n.currentChild = null;
	}

	/**
	 * Constructor that sets my tag (required)
	 *
	 * @param tag the HTML_Tag that I represent
	 */
	public HTML_Node(HTML_Tag tag)
	{
		content = tag;
		child = new Vector();
		currentChild = null;
	}

	/**
	 * Get the HTML_Tag that I represent
	 *
	 * @return the HTML_Tag that I represent
	 */
	public HTML_Tag getContent()
	{
		return content;
	}

	/**
	 * Set the HTML_Tag that I represent
	 *
	 * @param tag set the HTML_Tag that I represent
	 */
	@SuppressWarnings( {"JavaDoc"})
	public void setContent(HTML_Tag tag)
	{
		// Unlike the constructor, this also links the tag back to this node. A null tag throws
		// NullPointerException.
		content = tag;
		tag.setNode(this);
	}

	/**
	 * Set my parent to be the passed HTML_Node
	 *
	 * @param parent set my parent to be the passed HTML_Node
	 */
	public void setParent(HTML_Node parent)
	{
		this.parent = parent;
	}

	/**
	 * Get my parent HTML_Node
	 *
	 * @return my parent HTML_Node
	 */
	public HTML_Node getParent()
	{
		return parent;
	}

	/**
	 * Get my child HTML_Nodes in a Vector of HTML_Node's
	 *
	 * @return my child HTML_Nodes in a Vector of HTML_Node's
	 */
	public Vector getChildren()
	{
		// Returns the live Vector, not a copy; changes affect this node.
		return child;
	}

	/**
	 * Set the HTML_Nodes I will use (as a child HTML_Node) to be the elements of the vector
	 *
	 * @param v the elements of the vector
	 */
	public void setChildren(Vector v)
	{
		// Elements are copied in. Passing this node's own child Vector clears it, leaving it
		// empty.
		child.removeAllElements();
		child.addAll(v);
		// Any earlier enumeration walked the old contents, so it is dropped.
		currentChild = null;
	}

	/**
	 * Return my child Enumeration
	 *
	 * @return my child Enumeration
	 */
	Enumeration getChildEnum()
	{
		return currentChild;
	}

	/**
	 * @return reset the enumeration of children and return it.
	 */
	Enumeration resetChildEnum()
	{
		currentChild = child.elements();
		return currentChild;
	}

	/**
	 * Set the HTML_Nodes I will use (as a child HTML_Node) to be the elements of the Enumeration
	 *
	 * @param e the new Enumeration
	 */
	public void setChildEnum(Enumeration e)
	{
		currentChild = e;
	}

	@Override
	public String toString()
	{
		// content must be non-null here.
		String s = ModuleITKOUtils.resources.get("autogen.util.html.HTML_Node.str.0", new String[]{content.toString()});
		s += ModuleITKOUtils.resources.get("autogen.util.html.HTML_Node.str.1", new Object[]{Integer.valueOf(child.size())});
                return s;
	}

	private HTML_Node parent = null;
	private HTML_Tag content = null;
	private Vector child = null;
	private Enumeration currentChild = null;
}
