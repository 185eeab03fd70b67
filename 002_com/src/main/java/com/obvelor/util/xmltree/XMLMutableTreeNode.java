package com.obvelor.util.xmltree;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A tree node of DOMTree: its label is the user object, and its type says what DOM node it shows
 * (5 document, 3 element, 4 attribute, 2 text, 1 CDATA).
 */
class XMLMutableTreeNode extends DefaultMutableTreeNode {

   private final int type;

   public XMLMutableTreeNode(String label, int type) {
      super(label);
      this.type = type;
   }

   public int getType() {
      return type;
   }

   private static final long serialVersionUID = 1L;
}
