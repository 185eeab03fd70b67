/*
 * Shows an XML DOM Document as a Swing tree that can be searched, with the root hidden and every
 * row expanded. The nested Model walks the Document once per setDocument call, creating one tree
 * node per element, attribute, non-blank text node and non-empty CDATA section, and records each
 * tree node's DOM node in a map. DOMTree reads that map to convert between the selected tree row
 * and its DOM node. The search walks the visible rows after a starting row and wraps around to the
 * top once, remembering the last match so the F3 key can continue from it.
 */
package com.obvelor.util.xmltree;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.MString;
import com.obvelor.util.StrUtil;
import com.obvelor.util.XMLUtils;
import com.obvelor.util.module.ModuleITKOUtils;
import com.obvelor.util.swing.SimpleSearchDialog;
import com.obvelor.util.swing.controls.ITKOTree;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DOMTree extends ITKOTree {

   /**
    * The last successful search text and case flag, and the node the last search found (null after
    * a miss), which a repeated search starts from.
    */
   private String lastSearch;
   private boolean lastCase;
   private DefaultMutableTreeNode lastFind;

   public DOMTree() {
      this(null);
   }

   /**
    * Setting the document after the renderer and hidden root are in place means the rows expanded
    * by setDocument are the top-level document content.
    */
   public DOMTree(Document doc) {
      super(new Model());
      XMLTreeCellRenderer ctr = new XMLTreeCellRenderer();
      setCellRenderer(ctr);
      setRootVisible(false);
      setDocument(doc);

      // The menu shortcut key plus F (Ctrl+F on most platforms) always opens a new search dialog
      // while the tree has focus.
      registerKeyboardAction(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            doSearch(false);
         }
      }, KeyStroke.getKeyStroke(KeyEvent.VK_F, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), JComponent.WHEN_FOCUSED);
      // F3 repeats the last search from the last match, or falls back to the dialog if there is
      // none.
      registerKeyboardAction(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            doSearch(true);
         }
      }, KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), JComponent.WHEN_FOCUSED);
   }

   /**
    * Replaces the model's content and then expands the tree fully: getRowCount is read again on
    * each pass, so the rows added by expanding row i are themselves reached and expanded later in
    * the same loop.
    */
   public void setDocument(Document doc) {
      ((Model) getModel()).setDocument(doc);
      for (int i = 0; i < getRowCount(); i++) {
         expandRow(i);
      }
   }

   public Document getDocument() {
      return ((Model) getModel()).getDocument();
   }

   /**
    * Returns null when nothing is selected; otherwise returns the DOM node mapped to the selected
    * row, which is null for a row that has no map entry.
    */
   public Node getCurrentNode() {
      TreePath tp = getSelectionPath();
      if (tp == null) { return null; }
      MutableTreeNode tn = (MutableTreeNode) tp.getLastPathComponent();
      return getNode(tn);
   }

   public Node getNode(Object treeNode) {
      return ((Model) getModel()).getNode(treeNode);
   }

   /**
    * The selection change is queued on the event thread. The matching tree node is found by a
    * linear reverse lookup in the model's map.
    */
   public void setCurrentNode(final Node n) {
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            DefaultMutableTreeNode tn = (DefaultMutableTreeNode) ((Model) getModel()).getTreeNodeFor(n);
            TreePath tp = new TreePath(tn.getPath());
            setSelectionPath(tp);
            scrollPathToVisible(tp);
         }
      });
   }

   /**
    * Searches for text and selects the first match; the again flag picks between repeating the
    * previous search and asking the user.
    */
   private void doSearch(boolean again) {
      TreeNode from = (TreeNode) getModel().getRoot();
      String find;
      boolean caseSensitive;
      // A repeat only continues when an earlier search both had text and found a node, so F3 after
      // a miss opens the dialog again.
      if (again && lastSearch != null && lastFind != null) {
         find = lastSearch;
         from = lastFind;
         caseSensitive = lastCase;
      } else {
         SimpleSearchDialog ssd = new SimpleSearchDialog();
         find = ssd.doSearchDlg(this);
         caseSensitive = ssd.isCaseSensitive();
      }
      // An empty or cancelled dialog stops here and keeps the previous search state.
      if (StrUtil.isEmpty(find)) { return; }
      // Wrapping is on, so a search that starts part-way down also checks the rows above its start
      // before giving up.
      lastFind = searchTreeFor(from, find, caseSensitive, true);
      if (lastFind == null) {
         JOptionPane.showMessageDialog(null, ModuleITKOUtils.resources.get("autogen.util.html.HTMLTree.str.4"));
      } else {
         // The text and case flag are saved only after a hit, so F3 always repeats a search that
         // has found something.
         lastSearch = find;
         lastCase = caseSensitive;
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               TreePath tp = new TreePath(lastFind.getPath());
               setSelectionPath(tp);
               scrollPathToVisible(tp);
            }
         });
      }
   }

   /**
    * Returns the first visible row after fromHere whose label contains token, or null. Only rows
    * currently shown are checked, because the walk goes by row index. With wrap true, a miss
    * triggers exactly one more pass from the root with wrap false, so at most two passes run.
    */
   public DefaultMutableTreeNode searchTreeFor(TreeNode fromHere, String token, boolean caseSensitive, boolean wrap) {
      DefaultMutableTreeNode from = (DefaultMutableTreeNode) fromHere;
      TreePath tp;
      DefaultMutableTreeNode n;
      TreePath selection = new TreePath(from.getPath());
      // For the hidden root getRowForPath gives -1, so the loop starts at row 0; for a node on row
      // 4 it starts at row 5.
      int srow = getRowForPath(selection);
      String s;
      Object obj;
      while (++srow < getRowCount()) {
         tp = getPathForRow(srow);
         n = (DefaultMutableTreeNode) tp.getLastPathComponent();
         obj = n.getUserObject();
         if (obj == null) {
            continue;
         }
         s = obj.toString();
         // An empty token skips every row, so the result is null.
         if (StrUtil.isEmpty(s) || StrUtil.isEmpty(token)) {
            continue;
         }
         // The comparison is on the user object's toString, which is the label set when the node
         // was built.
         if (!caseSensitive) {
            MString m = new MString(s);
            if (m.indexOfIgnoreCase(token) != -1) { return n; }
         } else {
            if (s.indexOf(token) != -1) { return n; }
         }
      }
      // nothing found below the start row: search once more from the top
      if (wrap) { return searchTreeFor((TreeNode) getModel().getRoot(), token, caseSensitive, false); }
      return null;
   }

   /**
    * Tree model built from a DOM Document. It keeps a Hashtable from
    * tree nodes to their DOM nodes and posts a structure change
    * notification whenever the Document is set.
    */
   static class Model extends DefaultTreeModel implements Serializable {

      /**
       * Maps each created tree node to the DOM node it shows. The hidden root has no entry, so
       * looking it up returns null.
       */
      private Document document;
      private Hashtable nodeMap = new Hashtable();

      public Model() {
         this(null);
      }

      public Model(Document doc) {
         super(new DefaultMutableTreeNode());
         setDocument(doc);
      }

      /**
       * Rebuilds everything from scratch: old children and map entries are dropped first so no
       * stale nodes remain. A null Document leaves only the empty root.
       */
      public synchronized void setDocument(Document doc) {
         this.document = doc;
         ((DefaultMutableTreeNode) getRoot()).removeAllChildren();
         nodeMap.clear();
         buildTree();
         // A structure change on the root tells the tree to discard all cached rows and expansion
         // state.
         fireTreeStructureChanged(this, new Object[] { getRoot() }, new int[0], new Object[0]);
      }

      public synchronized Document getDocument() {
         return document;
      }

      public synchronized Node getNode(Object treeNode) {
         return (Node) nodeMap.get(treeNode);
      }

      /**
       * Scans every map entry and compares with equals, so the cost grows with the size of the
       * document; a node not in the map gives null.
       */
      public synchronized TreeNode getTreeNodeFor(Node n) {
         if (n == null) { return null; }
         for (Iterator i = nodeMap.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            if (n.equals(entry.getValue())) { return (TreeNode) entry.getKey(); }
         }
         return null;
      }

      /**
       * Only the Document's direct children are walked here; elements recurse further down. Child
       * node types other than element and document, such as comments or processing instructions,
       * produce no tree node.
       */
      private void buildTree() {
         if (document == null) { return; }

         NodeList nodes = document.getChildNodes();
         int len = (nodes != null ? nodes.getLength() : 0);

         MutableTreeNode root = (MutableTreeNode) getRoot();
         // build the tree...
         for (int i = 0; i < len; i++) {
            Node node = nodes.item(i);
            switch (node.getNodeType()) {
               case Node.ELEMENT_NODE:
                  insertElementNode(node, root);
                  break;

               // A document-type child gets its own labelled node, and every later sibling is
               // attached under it rather than under the hidden root.
               case Node.DOCUMENT_NODE:
                  root = insertDocumentNode(node, root);
                  break;
            }
         }
      }

      /**
       * Appends a node with the given label and type code after the existing children;
       * insertNodeInto fires the insert event for the tree. The type codes used here are 1 CDATA,
       * 2 text, 3 element, 4 attribute and 5 document, which the renderer reads to pick icons.
       */
      private MutableTreeNode insertNode(String what, MutableTreeNode where, int type) {
         MutableTreeNode node = new XMLMutableTreeNode(what, type);
         insertNodeInto(node, where, where.getChildCount());
         return node;
      }

      private MutableTreeNode insertDocumentNode(Node what, MutableTreeNode where) {
         MutableTreeNode treeNode;

         // The label wraps the node name in angle brackets, so a node named "doc" shows as
         // "<doc>".
         treeNode = insertNode("<" + what.getNodeName() + '>', where, 5);
         nodeMap.put(treeNode, what);
         return treeNode;
      }

      /**
       * Builds an element's subtree: attributes come first as children of the element, then child
       * nodes in document order. Only element, text and CDATA children are added.
       */
      private MutableTreeNode insertElementNode(Node what, MutableTreeNode where) {
         MutableTreeNode element = insertNode(what.getNodeName(), where, 3);
         nodeMap.put(element, what);

         // do attributes
         NamedNodeMap attrs = what.getAttributes();
         int attrCount = (attrs != null ? attrs.getLength() : 0);
         // Each attribute becomes a leaf labelled name="value", for example id="7", and is mapped
         // to its attribute node.
         for (int i = 0; i < attrCount; i++) {
            Node attr = attrs.item(i);
            StringBuffer name = new StringBuffer();
            name.append(attr.getNodeName());
            name.append("=\"");
            name.append(attr.getNodeValue());
            name.append('"');
            MutableTreeNode attrTN = insertNode(name.toString(), element, 4);
            nodeMap.put(attrTN, attr);
         }

         // create children...
         NodeList children = what.getChildNodes();
         int len = (children != null ? children.getLength() : 0);
         // Child elements recurse through this method; other child types such as comments are
         // skipped.
         for (int i = 0; i < len; i++) {
            Node node = children.item(i);
            switch (node.getNodeType()) {
               case Node.ELEMENT_NODE:
                  insertElementNode(node, element);
                  break;
               case Node.TEXT_NODE:
                  insertTextNode(node, element);
                  break;
               case Node.CDATA_SECTION_NODE:
                  insertCDataSectionNode(node, element);
                  break;
            }
         }
         return element;
      }

      private MutableTreeNode insertTextNode(Node what, MutableTreeNode where) {
         // Whitespace is trimmed from the label only. Text made up entirely of whitespace, such as
         // the line breaks between tags, gives no node and a null return.
         String value = what.getNodeValue().trim();
         if (value.length() > 0) {
            MutableTreeNode treeNode = insertNode(value, where, 2);
            nodeMap.put(treeNode, what);
            return treeNode;
         }
         return null;
      }

      private MutableTreeNode insertCDataSectionNode(Node what, MutableTreeNode where) {
         // CDATA content is not trimmed, so a section holding only spaces still gets a node; only
         // a section with no content at all is skipped.
         StringBuffer CSectionBfr = new StringBuffer();
         CSectionBfr.append(what.getNodeValue());
         if (CSectionBfr.length() > 0) {
            MutableTreeNode treeNode = insertNode(CSectionBfr.toString(), where, 1);
            nodeMap.put(treeNode, what);
            return treeNode;
         } else {
            return null;
         }
      }

      private static final long serialVersionUID = 3203156285782711081L;
   }

   /**
    * Test window: loads the XML file named by the first argument, or a bundled sample, and shows
    * it in a DOMTree. A button reports the DOM node of the current selection.
    */
   @NonNls
   public static void main(String[] args) {
      final JFrame f = new JFrame("Test XMLTree");
      f.setSize(640, 480);
      Document doc = null;
      try {
         if (args.length > 0) {
            doc = XMLUtils.openXMLDoc(args[0]);
         } else {
            doc = XMLUtils.openXMLDoc("com.obvelor.util.xmltree.simpletest.xml");
         }
      } catch (Exception ex) {
         // On a load failure the trace is printed and the frame still opens, showing an empty tree
         // for the null document.
         ex.printStackTrace();
      }
      JPanel p = new JPanel(new BorderLayout());
      final DOMTree dt = new DOMTree(doc);
      p.add(dt, BorderLayout.CENTER);
      JPanel butt = new JPanel(new FlowLayout());
      JButton getCurB = new JButton("CurSel");
      butt.add(getCurB);
      p.add(butt, BorderLayout.SOUTH);
      getCurB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // Converts the selected row to its DOM node through the model map and shows that
            // node's toString.
            MutableTreeNode tn = (MutableTreeNode) dt.getSelectionPath().getLastPathComponent();
            Node n = dt.getNode(tn);
            JOptionPane.showConfirmDialog(f, n.toString(), "toString()", JOptionPane.DEFAULT_OPTION);
         }
      });
      f.setContentPane(p);
      f.setVisible(true);
   }
}
