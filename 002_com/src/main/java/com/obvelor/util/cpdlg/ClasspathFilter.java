package com.obvelor.util.cpdlg;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.cpdlg.scan.ClassPathReference;
import com.obvelor.util.cpdlg.scan.ClassReference;
import com.obvelor.util.cpdlg.scan.PackageReference;
import com.obvelor.util.module.ModuleITKOUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Filter specification to be used with a ClasspathTree.
 */
public class ClasspathFilter
{
    protected static final Log cat = LogFactory.getLog(ClasspathFilter.class.getName());

    /**
     * These are lazy shared instances for the no-argument factories. The overloads that take a
     * PackageBrowser return a new filter on every call.
     */
    private static ClasspathFilter classFilter  = null;
    private static ClasspathFilter xmlFilter    = null;
    private static ClasspathFilter noFilter     = null;

    /**
     * The defaults are the package view, nested rather than flat.
     */
    private boolean              view_packages    = true;
    private boolean              isFlat           = false;
    private String               pkgFilter        = null;
    private String               nameFilter       = null;
    @NonNls private String               extFilter        = ClasspathDlg.CLASSES_ONLY;
    private Class                compatClass      = null;
    /**
     * The number of entries added by the last render, reset at its start.
     */
    private int                  entryCount       = 0;
    private DefaultMutableTreeNode    root;
    private boolean              interfaceRequired;

    private PackageBrowser packageBrowser;
    
// -------------------------

    /**
     * Returns a filter that only shows classes.
     * @param packageBrowser PackageBrowser
     * @return Filter
     */
    public static synchronized ClasspathFilter getClassFilter(PackageBrowser packageBrowser)
    {
        return new ClasspathFilter(ClasspathDlg.NO_FILTER, ClasspathDlg.CLASSES_ONLY, null, null, false, packageBrowser);
    }

    /**
     * Returns a filter that only shows classes.
     * @return Filter
     */
    public static synchronized ClasspathFilter getClassFilter()
    {
        // Callers share this instance, so a setter called by one caller changes the tree for all
        // of them. The synchronized method creates it at most once.
        if (classFilter == null)
        {
            classFilter = new ClasspathFilter(ClasspathDlg.NO_FILTER, ClasspathDlg.CLASSES_ONLY, null, null, false, PackageBrowser.getDefaultInstance());
        }
        return classFilter;
    }

    /**
     * Returns a filter that only shows XML files.
     * @param packageBrowser PackageBrowser
     * @return Filter
     */
    public static synchronized ClasspathFilter getXMLFilter(PackageBrowser packageBrowser)
    {
        return new ClasspathFilter(ClasspathDlg.NO_FILTER, "xml", null, null, false, packageBrowser);
    }

    /**
     * Returns a filter that only shows XML files.
     * @return Filter
     */
    public static synchronized ClasspathFilter getXMLFilter()
    {
        if (xmlFilter == null)
        {
            xmlFilter = new ClasspathFilter(ClasspathDlg.NO_FILTER, "xml", null, null, false, PackageBrowser.getDefaultInstance());
        }
        return xmlFilter;
    }

    /**
     * Returns a filter that doesn't filter anything.
     * @return filter
     */
    public static synchronized ClasspathFilter getNoFilter()
    {
        if (noFilter == null)
        {
            // Null filters let every extension through, but entries with no extension are still
            // dropped in addPackages.
            noFilter = new ClasspathFilter(null, null, null, null, false, PackageBrowser.getDefaultInstance());
        }
        return noFilter;
    }

    /**
     * Returns a filter that doesn't filter anything.
     * @param packageBrowser PackageBrowser
     * @return filter
     */
    public static synchronized ClasspathFilter getNoFilter(PackageBrowser packageBrowser)
    {
        return new ClasspathFilter(null, null, null, null, false, packageBrowser);
    }

// -------------------------

    /**
     * Constrcutor.
     * @param nameMatch Name Filter
     * @param extMatch Extension Filter
     * @param pkgMatch Package Filter
     * @param compatClass Compatible Class filter
     * @param interfaceRequired Whether the Interface Required flag is set
     * @param packageBrowser PackageBrowser
     */
    public ClasspathFilter(String nameMatch,
                           String extMatch,
                           String pkgMatch,
                           Class compatClass,
                           boolean interfaceRequired,
                           PackageBrowser packageBrowser)
    {
        this.packageBrowser = packageBrowser;
        // The packages are parsed before render reads them. A null browser gives an empty tree.
        if (packageBrowser != null)
        {
            packageBrowser.parse();
        }
        // store filter vars
        nameFilter = nameMatch;
        extFilter = extMatch;
        pkgFilter = pkgMatch;
        this.compatClass = compatClass;
        this.interfaceRequired = interfaceRequired;

        // Construction renders at once, so building a filter costs a full tree build.
        render();
    }

    /**
     * Change name and extension filters.
     * @param nameMatch name filter
     * @param extMatch extension filter.
     */
    public void setNameFilter(String nameMatch, String extMatch)
    {
        // ensure something changed
        boolean changed = false;

        // check the name filter
        if (nameFilter == null && nameMatch != null)
        {
            changed = true;
        }
        else if (nameFilter != null && nameMatch == null)
        {
            changed = true;
        }
        else if (nameFilter != null && !nameFilter.equals(nameMatch))
        {
            changed = true;
        }
        // The new value is always stored. Two nulls or two equal strings count as unchanged; any
        // other pair marks a change.
        nameFilter = nameMatch;

        // check ext filter
        if (extFilter == null && extMatch != null)
        {
            changed = true;
        }
        else if (extFilter != null && extMatch == null)
        {
            changed = true;
        }
        else if (extFilter != null && !extFilter.equals(extMatch))
        {
            changed = true;
        }
        // Both filters are compared before a single render, so changing both costs one rebuild.
        extFilter = extMatch;

        // only refresh if something changed
        if (changed)
        {
            render();
        }
    }

    /**
     * Change the package filter.
     * @param pkgName Package
     */
    public void setPackageFilter(String pkgName)
    {
        // ensure something changed
        boolean changed = false;

        if (pkgFilter == null && pkgName != null)
        {
            changed = true;
        }
        else if (pkgFilter != null && pkgName == null)
        {
            changed = true;
        }
        else if (pkgFilter != null && !pkgFilter.equals(pkgName))
        {
            changed = true;
        }
        // Two nulls or two equal strings count as unchanged, so no render happens.
        pkgFilter = pkgName;

        // only refresh if something changed
        if (changed)
        {
            render();
        }
    }

    /**
     * Changes the compatible class filter.
     * @param compatClass Class
     */
    public void setCompatibleClass(Class compatClass)
    {
        this.compatClass = compatClass;
        // This renders on every call, even when the class is the same.
        render();
    }

    /**
     * Returns the Tree's root.
     * @return root
     */
    public DefaultMutableTreeNode getTreeRoot()
    {
        return root;
    }

    /**
     * Changes the view_packages flag.
     * @param view_packages If true shows packages otherwise shows the classpath
     */
    public void setViewPackages(boolean view_packages)
    {
        this.view_packages = view_packages;
        render();
    }

    /**
     * Sets the flat property.
     * @param on Determines whether the View Flat flag is set
     */
    public void setFlat(boolean on)
    {
        isFlat = on;
        render();
    }

    /**
     * Toggles the flat view.
     */
    public void toggleFlatView()
    {
        isFlat = !isFlat;
        render();
    }

// -------------------------------

    /**
     * Forces the classpath/package list to rerun, and then rerenders it after all filters are applied.
     */
    public void refresh()
    {
        PackageBrowser packageBrowser = getPackageBrowser();
        // With no browser, nothing is rescanned, but the tree is still rendered, and it is empty.
        if (packageBrowser != null) packageBrowser.refresh();
        render();
    }

    /**
     * Does a rendering of tree based upon the current filters.
     */
    protected void render()
    {
        // clean out old tree
        if (root != null)
        {
            // Anyone still holding the old root sees it emptied, so callers must fetch getTreeRoot
            // again after any setter or refresh.
            root.removeAllChildren();
            root = null;
        }
        entryCount = 0;

        // add items
        if (view_packages)
        {
            // create root node
            root = new DefaultMutableTreeNode(ModuleITKOUtils.resources.get(
                    "autogen.util.cpdlg.ClasspathFilter.str.1"));

            // A null browser gives an empty array, leaving the root with no children.
            PackageReference[] packages = packageBrowser != null ? packageBrowser.getPackages() : new PackageReference[]{};
            addPackages(root, packages, isFlat);
        }
        else
        {
            // create root node
            root = new DefaultMutableTreeNode(ModuleITKOUtils.resources.get(
                    "autogen.util.cpdlg.ClasspathFilter.str.2"));

            ClassPathReference[] classpath = packageBrowser != null ? packageBrowser.getPackagesAsClasspath() : new ClassPathReference[]{};
            for (int i = 0; i < classpath.length; i++)
            {
                // In classpath view, each classpath entry gets its own node and its packages go
                // beneath it.
                DefaultMutableTreeNode classpathNode = new DefaultMutableTreeNode(classpath[i]);
                root.add(classpathNode);

                PackageReference[] packages = classpath[i].getPackages();
                addPackages(classpathNode, packages, isFlat);
            }
        }

    }

    /**
     * Adds packages to the tree.
     * The isFlat flag determines if each package gets a single node, or the package path is nested.
     * True means each package gets one node with its full name holding its classes (i.e. my.company: { MyClass })
     * False means each package is nested, with the classname at the end (i.e. my: { company: { MyClass }})
     * @param node root
     * @param packages Packages
     * @param isFlat Whether the flat flag is set
     */
    private void addPackages(DefaultMutableTreeNode node, PackageReference[] packages, boolean isFlat)
    {
        // This sorts the given array in place.
        Arrays.sort(packages, PackageReference.COMPARATOR);
        // parse all package entries
        for (int i = 0; i < packages.length; i++)
        {
            // try to apply package filter
            PackageReference pkg = packages[i];
            // This is a prefix test on the dotted name, so "com.a" admits "com.a.b" and also
            // "com.ab".
            if (pkgFilter != null && !pkg.getName().startsWith(pkgFilter)) continue;

            // process package entries
            DefaultMutableTreeNode packageNode = null;
            ClassReference[] classes = pkg.getClasses();
            Arrays.sort(classes, ClassReference.COMPARATOR);
            for (int j = 0; j < classes.length; j++)
            {
                // try to apply filter
                ClassReference pe = classes[j];
                String nm = pe.getName();
                String ext = pe.getExtension();
                // The name filter is a substring match anywhere in the name; for example, "Dlg"
                // matches "ClasspathDlg".
                if (nameFilter != null && nm.indexOf(nameFilter) <= -1) continue;
                // Entries with no extension are always skipped, even when there is no extension
                // filter.
                if (ext == null || ext.length() <= 0) continue;
                // This checks whether the filter string contains the entry's extension. "classxml"
                // therefore admits both "class" and "xml", as well as any other extension it
                // contains.
                if (extFilter != null && extFilter.indexOf(ext) <= -1) continue;
                // The compatibility test comes last because it loads the class.
                if (compatClass != null && !isCompatible(pe)) continue;

                // add node
                if (packageNode == null)
                {
                    // The package node is made lazily on the first match, so packages with no
                    // matching entries get no node.
                    if (isFlat)
                    {   // add directly to root
                        packageNode = new DefaultMutableTreeNode(pkg);
                        node.add(packageNode);
                    }
                    else
                    {   // nest package path
                        packageNode = getPackageNode(node, pkg);
                    }
                }
                // Added as a leaf that does not allow children.
                packageNode.add(new DefaultMutableTreeNode(classes[j], false));
                entryCount++;
            }
        }
    }

    /**
     * Is the package's class file compatible?
     * Filters based upon 'compatClass' and 'interfaceRequired'
     * @param pe class file info
     * @return true if instances of entry are assignable to
     */
    private boolean isCompatible(ClassReference pe)
    {
        try
        {
            // The class is loaded through compatClass's loader, so isAssignableFrom compares types
            // from that loader.
            Class<?> tc = pe.getRepresentedClass(compatClass.getClassLoader());

            if (tc == null)
            {
                cat.debug("Could not check " + pe.getName());
                return false;
            }

            // With interfaceRequired, only interfaces pass. For example, with compatClass
            // Runnable, a class implementing Runnable is rejected while a subinterface is
            // accepted.
            return (!interfaceRequired || tc.isInterface()) &&
                    (compatClass.isAssignableFrom(tc));
        }
        catch (Throwable e)
        {
            // Loading failures are often Errors rather than Exceptions, so Throwable is caught;
            // one bad entry is then just excluded instead of aborting the render.
            cat.debug("Error checking compatibility of class " + pe.getName(), e);
            return false;
        }
    }

    /**
     * Gets a package node for nesting things.
     * @param node NODE
     * @param pkg Package
     * @return PKG
     */
    private DefaultMutableTreeNode getPackageNode(DefaultMutableTreeNode node, PackageReference pkg)
    {
        // walk package to base leaf
        StringTokenizer st = new StringTokenizer(pkg.toString(), ".");
        // Walks the dotted name one segment at a time; for example, "a.b.c" gives nodes a, then b,
        // then c, reusing segment nodes that already exist.
        DefaultMutableTreeNode lastNode = node;
        while (st.hasMoreTokens())
        {
            String part = st.nextToken();

            // find this part in children
            boolean foundChild = false;
            Enumeration e = lastNode.children();
            while (e.hasMoreElements())
            {
                DefaultMutableTreeNode child = (DefaultMutableTreeNode) e.nextElement();
                Object obj = child.getUserObject();
                // Only String user objects are matched, so class or package reference nodes are
                // never taken as path segments.
                if (obj instanceof String && obj.toString().equals(part))
                {
                    if (!st.hasMoreTokens())
                    {
                        return child;
                    } else
                    {
                        lastNode = child;
                        foundChild = true;
                        break;
                    }
                }
            }

            // Once a segment is created, the new node has no children, so every later segment is
            // created too.
            if (!foundChild)
            {
                DefaultMutableTreeNode child = new DefaultMutableTreeNode(part);
                lastNode.add(child);
                lastNode = child;
            }
        }

        // For a name with no segments, the given node itself is returned.
        return lastNode;
    }

// ---------------------

    /**
     * Returns the classes of the filtered tree in a list.
     * @param withExtensions true if want extensions
     * @return list
     */
    @SuppressWarnings({"unchecked"})
    public List<String> makeList(boolean withExtensions)
    {
        // The walk is breadth-first over the whole tree, so entries come out by depth, not in one
        // overall alphabetical order.
        Enumeration e = root.breadthFirstEnumeration();
        List<String> l = new ArrayList<String>(1024);
        while (e.hasMoreElements())
        {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
            if (n.getUserObject() != null &&
                    n.getUserObject() instanceof ClassReference)
            {
                ClassReference pe = (ClassReference) n.getUserObject();
                if (withExtensions)
                {
                    // For example, name "Foo" with extension "class" gives "Foo.class".
                    l.add(pe.getName() + "." + pe.getExtension());
                }
                else
                {
                    l.add(pe.getName());
                }
            }
        }
        return l;
    }

    /**
     * Gets the current size.
     * @return size
     */
    public int size()
    {
        // This counts entries added by the last render, which matches the size of makeList.
        return entryCount;
    }

    public PackageBrowser getPackageBrowser()
    {
        return packageBrowser;
    }

    /**
     * This follows the same order as the constructor: parse, then render. A null browser renders
     * an empty tree.
     */
    public void setPackageBrowser(PackageBrowser packageBrowser)
    {
        this.packageBrowser = packageBrowser;
        if (packageBrowser != null)
        {
            packageBrowser.parse();
        }
        render();
    }
    
// ---------------

    /**
     * Test driver.
     *
     * @param args args
     */
    @NonNls
    public static void main(String[] args)
    {
        try
        {
            // Manual check that prints the list size beside size(); the two should agree.
            ClasspathFilter cf = new ClasspathFilter(null, null, "com.obvelor.util", null, false, PackageBrowser.getDefaultInstance());
            List l = cf.makeList(true);
            System.out.println("List of " + l.size() + " elements.");
            System.out.println("Size says " + cf.size() + " elements.");
            for(Iterator iterator = l.iterator(); iterator.hasNext();)
            {
                String s = (String) iterator.next();
                System.out.println(s);
            }
            System.out.println("Done.");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
