/*
 * Turns a counter-listing XML document into a Swing tree. The root holds the machine name, with
 * category nodes below it, counter nodes below those, and instance nodes below any counter that
 * has an Instances element. While building the tree it fills two description maps, which the
 * description lookups read, so those lookups return null until setCounterDocument has run. A
 * TreePath picked in a JTree can be mapped back to a description or to a CounterInfo, where each
 * node's position on the path supplies the machine, category, counter or instance. The static
 * getPerformanceCategories returns the category map alone, without building a tree.
 */
package com.obvelor.util.win32.wperfmon;

import com.obvelor.util.StrUtil;
import com.obvelor.util.XMLUtils;
import com.obvelor.util.module.ModuleITKOUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * stores the Tree of counters from the Win32 world.
 */
public class CounterTreeModel extends DefaultTreeModel {

    private static final long serialVersionUID = 3567204048796731467L;

    /**
     * Maps category name to category description; filled by setCounterDocument.
     */
    private HashMap<String, String> catDescriptions = new HashMap<String, String>();

    /**
     * Keyed by the category name joined directly to the counter name, so Memory and Available
     * Bytes give the key MemoryAvailable Bytes.
     */
    private HashMap<String, String> catCounterDescriptions = new HashMap<String, String>();

    /**
     * Indexes into the TreePath.getPath() array: the root machine node is at 0 and instance nodes
     * are at 3.
     */
    private static final int MACHINE = 0;

    private static final int CATEGORY = 1;

    private static final int COUNTER = 2;

    private static final int INSTANCE = 3;

    public CounterTreeModel() {
        // asksAllowsChildren is true, so whether a node is a leaf comes from its allowsChildren
        // flag, not its child count; a counter with no Instances element is therefore a leaf.
        super(new DefaultMutableTreeNode(), true);
    }

    /**
     * the description (text) for the portion of the tree path
     */
    public String getDescriptionForPath(TreePath path) {
        if (path == null)
            return ModuleITKOUtils.resources.get("autogen.util.win32.wperfmon.CounterTreeModel.str.0");
        // path count is one more than the depth index of the last node
        switch (path.getPathCount()) {
            // Only the root machine node is on the path.
            case 1:
                return ModuleITKOUtils.resources.get("autogen.util.win32.wperfmon.CounterTreeModel.str.1");
            case 2:
                String name = path.getLastPathComponent().toString();
                return StrUtil.safeString(getCategoryDescription(name));
            case 3:
                // A counter node; its parent's text is the category name used in the lookup key.
                DefaultMutableTreeNode countNode = (DefaultMutableTreeNode) path.getLastPathComponent();
                String catName = countNode.getParent().toString();
                String counterName = countNode.toString();
                return StrUtil.safeString(getCounterDescription(catName, counterName));
            case 4:
                // Instances have no descriptions of their own, so the description of the owning
                // counter is returned.
                DefaultMutableTreeNode instNode = (DefaultMutableTreeNode) path.getLastPathComponent();
                countNode = (DefaultMutableTreeNode) instNode.getParent();
                catName = countNode.getParent().toString();
                counterName = countNode.toString();
                return StrUtil.safeString(getCounterDescription(catName, counterName));
        }
        // Any other path length gives an empty string.
        return "";
    }

    /**
     * get the CounterInfo object from the path, return null if there is not
     * enough information
     */
    public CounterInfo makeCounterInfoFrom(TreePath path) {
        if (path == null)
            return null;
        // Nodes that allow children (the root, categories, and counters with instances) cannot
        // name a single counter, so null is returned for them.
        DefaultMutableTreeNode last = (DefaultMutableTreeNode) path.getLastPathComponent();
        if (last.getAllowsChildren()) {
            return null;
        }
        // At least machine, category and counter are needed, meaning a path count of 3 or more.
        if (path.getPathCount() <= COUNTER)
            return null;
        Object nodes[] = path.getPath();
        CounterInfo ci = new CounterInfo();
        ci.setMachineName(nodes[MACHINE].toString());
        ci.setPerformanceCategory(nodes[CATEGORY].toString());
        ci.setCounterName(nodes[COUNTER].toString());
        // A four-node path ends in an instance. A three-node path ends at a counter without
        // instances and gets an empty instance name; for example, [host, Memory, Available Bytes]
        // gives an instance of "".
        if (nodes.length > INSTANCE) {
            ci.setInstanceName(nodes[INSTANCE].toString());
        } else {
            ci.setInstanceName("");
        }
        return ci;
    }

    /**
     * get the description of a category given the name of the category
     */
    public String getCategoryDescription(String category) {
        return catDescriptions.get(category);
    }

    /**
     * get the counter description given the category and counter names
     */
    public String getCounterDescription(String category, String counter) {
        // Uses the same joined key that setCounterDocument builds; an unknown category and counter
        // pair returns null.
        return catCounterDescriptions.get(category + counter);
    }

    /**
     * set the counter document model
     */
    public void setCounterDocument(Document doc) {
        // The whole tree is built under a new, detached root and installed by setRoot at the end,
        // so tree listeners are notified once, with the finished structure.
        Element docEl = doc.getDocumentElement();
        String machineName = StrUtil.safeString(docEl.getAttribute(CounterInfo.MACHINE_NAME));
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(machineName);
        Element elCategories = XMLUtils.findChildElement(docEl, CounterInfo.CATEGORY_PARENT);
        List<Element> cats = new ArrayList<Element>();
        List<Element> counters = new ArrayList<Element>();
        List<Element> instances = new ArrayList<Element>();
        // With no PerformanceCategories element, the model still gets a root that holds only the
        // machine name.
        if (elCategories == null) {
            setRoot(root);
            return;
        }
        XMLUtils.getChildNodeList(cats, elCategories, CounterInfo.CATEGORY, false);
        for (int cati = 0; cati < cats.size(); cati++) {
            Element elCategory = cats.get(cati);
            String catName = elCategory.getAttribute(CounterInfo.NAME);
            String catDescription =
                    StrUtil.safeString(elCategory.getAttribute(CounterInfo.DESCRIPTION));
            catDescriptions.put(catName, catDescription);
            Element elCounters = XMLUtils.findChildElement(elCategory, CounterInfo.COUNTER_PARENT);
            DefaultMutableTreeNode catNode = new DefaultMutableTreeNode(catName, true);
            root.add(catNode);
            if (elCounters != null) {
                // The list is reused across categories, so it is cleared before each refill to
                // start empty.
                counters.clear();
                XMLUtils.getChildNodeList(counters, elCounters, CounterInfo.COUNTER, false);
                for (int counti = 0; counti < counters.size(); counti++) {
                    Element elCounter = counters.get(counti);
                    String countName = elCounter.getAttribute(CounterInfo.NAME);
                    String countDescription =
                            StrUtil.safeString(elCounter.getAttribute(CounterInfo.DESCRIPTION));
                    catCounterDescriptions.put(catName + countName, countDescription);
                    Element elInstances =
                            XMLUtils.findChildElement(elCounter, CounterInfo.INSTANCES_PARENT);
                    // allowsChildren follows whether an Instances element exists, so a counter
                    // with an empty Instances element is still not a leaf.
                    DefaultMutableTreeNode countNode =
                            new DefaultMutableTreeNode(countName, elInstances != null);
                    catNode.add(countNode);
                    if (elInstances != null) {
                        instances.clear();
                        XMLUtils.getChildNodeList(instances, elInstances, CounterInfo.INSTANCE,
                                false);
                        for (int insti = 0; insti < instances.size(); insti++) {
                            Element elInstance = instances.get(insti);
                            String instName = elInstance.getAttribute(CounterInfo.NAME);
                            // Instance nodes never allow children, which makes them leaves and so
                            // valid end points for makeCounterInfoFrom.
                            DefaultMutableTreeNode instNode =
                                    new DefaultMutableTreeNode(instName, false);
                            countNode.add(instNode);
                        }
                    }
                }
            }
        }
        setRoot(root);
    }

    /**
     * get the performance categories from the document
     *
     * @param doc the counter xml document
     * @return the map of the performance category names to their descriptions
     */
    public static Map getPerformanceCategories(Document doc) {
        // Repeats the category pass of setCounterDocument without building a tree; a later
        // category with the same name replaces the earlier description. WPerfmon.getCategories
        // returns this map to its caller.
        Element docEl = doc.getDocumentElement();
        Element elCategories = XMLUtils.findChildElement(docEl, CounterInfo.CATEGORY_PARENT);
        List<Element> cats = new ArrayList<Element>();
        Map<String, String> catDescriptions = new HashMap<String, String>();
        // A document with no PerformanceCategories element yields an empty map, not null.
        if (elCategories == null) {
            return catDescriptions;
        }
        XMLUtils.getChildNodeList(cats, elCategories, CounterInfo.CATEGORY, false);
        for (int cati = 0; cati < cats.size(); cati++) {
            Element elCategory = cats.get(cati);
            String catName = elCategory.getAttribute(CounterInfo.NAME);
            String catDescription =
                    StrUtil.safeString(elCategory.getAttribute(CounterInfo.DESCRIPTION));
            catDescriptions.put(catName, catDescription);
        }
        return catDescriptions;
    }
}
