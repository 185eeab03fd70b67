/*
 * Draws each row of the XML tree as a single reused JLabel, choosing an icon from the node's kind
 * and highlighting the selection in yellow. Nodes built for a DOM document are told apart by the
 * integer type code stored on them, and any other tree nodes fall back to the standard root,
 * branch and leaf icons.
 */
package com.obvelor.util.xmltree;

import com.obvelor.util.module.ModuleITKOUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

class XMLTreeCellRenderer extends JLabel implements TreeCellRenderer {

   /**
    * Icons are loaded once when the class is loaded and shared by every renderer instance.
    */
   private static ImageIcon mRoot = ModuleITKOUtils.resources.getIcon("autogen.util.xmltree.XMLTreeCellRenderer.str.0");
   private static ImageIcon mAttribute = ModuleITKOUtils.resources.getIcon("autogen.util.html.HTMLTreeCellRenderer.str.1");
   private static ImageIcon mTag = ModuleITKOUtils.resources.getIcon("autogen.util.html.HTMLTreeCellRenderer.str.2");
   private static ImageIcon mElement = ModuleITKOUtils.resources.getIcon("autogen.util.xmltree.XMLTreeCellRenderer.str.1");
   private static ImageIcon mText = ModuleITKOUtils.resources.getIcon("autogen.util.html.HTMLTreeCellRenderer.str.3");
   private static Icon dNode = null;
   private static Icon dLeaf = null;

   static {
      //We use DefaultTreeCellRenderer here to grab the
      //default icons. This way they can be made to
      //always look consistent with the rest of the app.
      DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
      // The standard open-folder and leaf icons come from a default Swing renderer, so fallback
      // rows match the look and feel in use.
      dNode = renderer.getOpenIcon();
      dLeaf = renderer.getLeafIcon();
   }

   public XMLTreeCellRenderer() {
   }

   /**
    * The same label is returned for every cell, so each call must set opacity, text and icon
    * again. Otherwise settings from the previously drawn row would carry over.
    */
   public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
      // Opacity goes with the background: a selected row is painted yellow, while other rows stay
      // transparent over the tree's background.
      if (selected) {
         setOpaque(true);
         setBackground(Color.yellow);
      } else {
         setOpaque(false);
      }

      // A null value is drawn as a leaf with a placeholder text from the resource bundle.
      if (value == null) {
         setIcon(dLeaf);
         setText(ModuleITKOUtils.resources.get("autogen.util.html.HTMLTreeCellRenderer.str.5"));
      } else if (value instanceof XMLMutableTreeNode) {
         setText(value.toString());
         XMLMutableTreeNode mtn = (XMLMutableTreeNode) value;
         // A node whose grandparent is null is a direct child of the model's hidden root, such as
         // the top-level element. It takes the root icon whatever its type code.
         if (mtn.getParent().getParent() == null) {
            //If the parent has no parent, we're the human-made
            //"wrapper" node therefore we're the root.
            setIcon(mRoot);
         } else if (mtn.getType() == 4) {
            // attribute
            setIcon(mAttribute);
         } else if (mtn.getType() == 3) {
            // element
            setIcon(mElement);
         } else if ((mtn.getType() == 2) || (mtn.getType() == 1)) {
            // text or CDATA section
            setIcon(mText);
         } else {
            setIcon(dLeaf);
         }
      } else if (value instanceof DefaultMutableTreeNode) {
         setText(value.toString());
         DefaultMutableTreeNode dtn = (DefaultMutableTreeNode) value;
         if (dtn.isRoot()) {
            setIcon(mRoot);
         } else if (!dtn.isLeaf()) {
            setIcon(dNode);
         } else {
            setIcon(dLeaf);
         }
      }
      return this;
   }

}
