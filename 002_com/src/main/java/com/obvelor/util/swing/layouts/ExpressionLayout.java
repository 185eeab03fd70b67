package com.obvelor.util.swing.layouts;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.Dependencies;
import com.obvelor.util.module.ModuleITKOUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * A layout manager whose constraints are strings. A constraint is either:
 * <ul>
 * <li>an expression given directly in the add statement, parsed by <code>ConstraintsParser</code>:
 *   <code>
 *   myCont.add(myComponent, expression);
 *   </code></li>
 * <li>a name looked up in a library of constraints loaded from a <code>.layout</code> resource
 *   passed to the constructor:
 *   <code>
 *   myCont.add(component1, "mapEntry1");
 *   myCont.add(component2, "mapEntry2");
 *   </code>
 *   When the name is found in the library, the component's name is set to it.</li>
 * </ul>
 *
 * The names in the loaded library can be listed with <code>getNamesInLibrary()</code>.
 */
public class ExpressionLayout implements LayoutManager2
{
    /**
     * Per-container constraint state, created on first use and dropped when removeComponent
     * reports true.
     */
    private Map<Container,ContainerInfo> cache = new HashMap<Container,ContainerInfo>();
    private Map<String,ComponentInfo>    library = null;
    /**
     * Static, so it is shared by every instance and affects only constructions made after it is
     * set.
     */
    private static String                resourcePrefix=null;

    /**
     * Set prefix for classpath resources; a trailing "/" is appended if missing.
     * @param prefix the prefix, or null for none
     * @see ClassLoader#getResource
     **/
    public static final void setResourcePrefix(String prefix) {
      if (prefix != null) {
        if (!prefix.endsWith("/")) prefix += "/";
      }
      resourcePrefix = prefix;
    }

    public ExpressionLayout()
    {}

    /**
     * Construct the object with a Java resource loaded from the dependencies classloader.
     * The resource prefix is prepended and ".layout" appended when missing.
     *
     * @throws java.lang.RuntimeException if the resource cannot be read or parsed
     *
     * @param resourceName The name of the resource to load from the classloader
     */
    public ExpressionLayout(@NonNls String resourceName)
    {
      this();
      String text=null;
      // The prefix goes on before the extension check: prefix "layouts/" and name "main" give
      // "layouts/main.layout".
      if (resourcePrefix != null) resourceName = resourcePrefix+resourceName;

      if (!resourceName.endsWith(".layout")) {
          resourceName += ".layout";
      }
      // getResourceAsStream returns null for a missing resource; whatever parsing then throws is
      // wrapped with this name by loadLibrary.
      loadLibrary(resourceName, Dependencies.getClassLoader().getResourceAsStream(resourceName));
    }

    /**
     * Take a name for a resource plus an already opened InputStream. The  name will be used in
     * error messages
     *
     * @throws java.lang.RuntimeException if the stream cannot be read or parsed
     *
     * @param name The name of the resource
     * @param in Where to read from
     */
    public ExpressionLayout(@NonNls String name, InputStream in)
    {
      this();
      loadLibrary(name, in);
    }

    private void loadLibrary(@NonNls String name, InputStream in) {
      try
      {
        library = ConstraintsParser.parseResourceFile(name, in);
      }
      catch(Throwable problem)
      {
        // Catches Throwable, so Errors from parsing also surface as a RuntimeException carrying
        // the resource name.
        throw new RuntimeException(ModuleITKOUtils.resources.get("autogen.util.swing.layouts.ExpressionLayout.str.1",
                                      new String[] { name }),
                                   problem);
      }
    }

    /**
     * Gets all layout constraint names in the loaded dictionary
     *
     * @return A set of layout constraint names, or null if no library was loaded; the Set is not copied
     */
    @NonNls public Set<String> getNamesInLibrary()
    {
        return (library == null) ? null : library.keySet();
    }

    public void addLayoutComponent(Component comp, Object constraints)
    {
        // A null constraint passes this check and is forwarded as a null name.
        if(constraints != null && constraints instanceof String == false) {
          throw new IllegalArgumentException(ModuleITKOUtils.resources.get("autogen.util.swing.layouts.ExpressionLayout.str.2",
                                      new String[0]));
        }

        addLayoutComponent((String) constraints, comp);
    }

    /**
     Add a layout component either by using the given constraint as an argument to
     <code>ConstraintsParser</code> or as a ID in the constraints dictionary, which when
     loaded from the resource passed to the constructor. When a name is found in the dictionary,
     <code>setName</code> is set for you.
     *
     * @param name either expression or ID
     * @param component to add
     **/
    public void addLayoutComponent(@NonNls String name, Component component)
    {
        // getContainerInfo creates the parent's entry if needed, so the first add registers the
        // container.
        ContainerInfo cInfo = getContainerInfo(component.getParent());
        ComponentInfo cmpInfo = null;

        // A library name wins over parsing, so an expression whose text equals a library key is
        // treated as that name.
        if (library != null)
        {
            cmpInfo = library.get(name);
        }
        if (cmpInfo == null)
        {
            cmpInfo = ConstraintsParser.parseConstraint(component, name);
        }
        else
        {
            // Rectangles are keyed by component name, so the library name must become the
            // component's name for lookups to find it.
            component.setName(name);
        }
        cInfo.addComponent(component, cmpInfo);
    }

    public void renameComponentReferences(Component aComp, @NonNls String srcName, @NonNls String dstName)
    {
        getComponentInfo(aComp.getParent(),aComp).renameComponentReference(srcName, dstName);
    }

    /**
     * Copy the constraints from one component to another
     *
     * @param source Where to get the constraints
     * @param target Where to set the constraints
     **/
    public void copyConstraint(Component source, Component target)
    {
        if(!source.getParent().equals(target.getParent()))
          throw new IllegalArgumentException(ModuleITKOUtils.resources.get("autogen.util.swing.layouts.ExpressionLayout.str.3",
                                             new String[0]));

        // Copy, swap and replace need a container that already has components added; an unknown
        // one throws instead of creating an empty entry.
        ContainerInfo cInfo = getContainerInfoNoCacheUpdate(source.getParent());
        cInfo.addComponent(target, getComponentInfo(source.getParent(), source));
    }

    public void swapConstraints(Component c1, Component c2)
    {
        if(!c1.getParent().equals(c2.getParent()))
          throw new IllegalArgumentException(ModuleITKOUtils.resources.get("autogen.util.swing.layouts.ExpressionLayout.str.4",
                                             new String[0]));

        ContainerInfo cInfo = getContainerInfoNoCacheUpdate(c1.getParent());

        // Both constraints are read before either is overwritten; otherwise c2 would get back its
        // own constraint.
        ComponentInfo cmpInfo1 = getComponentInfo(c1.getParent(), c1);
        ComponentInfo cmpInfo2 = getComponentInfo(c2.getParent(), c2);

        cInfo.addComponent(c1, cmpInfo2);
        cInfo.addComponent(c2, cmpInfo1);
    }

    public void replaceConstraint(Component component, @NonNls String constraints)
    {
        ContainerInfo cInfo = getContainerInfoNoCacheUpdate(component.getParent());

        ComponentInfo cmpInfo = ConstraintsParser.parseConstraint(component, constraints);

        cInfo.addComponent(component, cmpInfo);
    }

    public void removeLayoutComponent(Component component)
    {
        ContainerInfo cInfo = getContainerInfo(component.getParent());

        // removeComponent's result decides whether the whole container entry is discarded.
        if(cInfo.removeComponent(component))
          cache.remove(component.getParent());
    }

    public float getLayoutAlignmentX(Container container)
    {
        // Anchors to the left for left-to-right orientation, to the right otherwise.
        return container.getComponentOrientation().isLeftToRight() ? 0.0f : 1.0f;
    }

    public float getLayoutAlignmentY(Container container)
    {
        return 0.0f;
    }

    public Dimension minimumLayoutSize(Container parent)
    {
        // whichSize is 0 for minimum, 1 for preferred, 2 for maximum; getSize rejects any other
        // value.
        return getLayoutSize(parent, 0);
    }

    public Dimension preferredLayoutSize(Container parent)
    {
        return getLayoutSize(parent, 1);
    }

    public Dimension maximumLayoutSize(Container parent)
    {
        return getLayoutSize(parent, 2);
    }

    private Dimension getLayoutSize(Container container, int whichSize)
    {
        ContainerInfo cInfo = getContainerInfo(container);

        Dimension size = cInfo.getSize(whichSize);
        // A computed size stays cached per kind until invalidateLayout clears the container info.
        if(size == null)
        {
            cInfo.setSize(whichSize, size = determineLayoutSize(container, whichSize));
        }

        return size;
    }

    private Dimension determineLayoutSize(Container parent, int whichSize)
    {
        Insets parentInsets = parent.getInsets();

        Map<String, Rectangle> rects = buildChildRectangles(parent, LayoutContext.SIZE, whichSize);

        // Starting from an empty rectangle at the origin makes the union include (0,0), so the
        // left and top insets are already counted.
        Rectangle rect = new Rectangle();
        for(Rectangle r : rects.values()) {
          rect.add(r);
        }

        // Only the far-side insets are added: a child ending at x=105 with right inset 5 gives
        // width 110.
        rect.width  += parentInsets.right;
        rect.height += parentInsets.bottom;

        return rect.getSize();
    }

    @NonNls
    private Map<String, Rectangle> buildChildRectangles(Container parent,
                                             LayoutContext context, int whichSize)
    {
        Map<String, Rectangle> rects = createRectangleMap(parent, context, whichSize);

        // componentLoop is the current dependency path, for cycle detection; completed holds names
        // already placed, so each is computed once.
        LinkedList<String> componentLoop = new LinkedList<String>();
        Set<String> completed = new HashSet<String>();

        for(Component component : parent.getComponents())
        {
            String compName = component.getName();
            // Hidden components without occupy-space have no rectangle and are skipped.
            if(completed.contains(compName) == false && rects.containsKey(compName))
            {
                buildChildRectangle(parent, component, context, rects, componentLoop, completed);
            }
        }
        return rects;
    }

    @NonNls
    private Map<String, Rectangle> createRectangleMap(Container parent, LayoutContext context, int whichSize)
    {
        Map<String, Rectangle> rects = new HashMap<String, Rectangle>();
        ContainerInfo cInfo = getContainerInfo(parent);
        Insets insets = parent.getInsets();

        // "parent" exists only when placing; during sizing the parent's size is what is being
        // computed.
        if(context == LayoutContext.PLACE)
        {
            Rectangle parentRect = parent.getBounds();

            parentRect.x = insets.left;
            parentRect.y = insets.top;

            // Content area in the parent's own coordinates: bounds 200x100 with insets of 5 give
            // (5,5,190,90).
            parentRect.width  -= insets.left + insets.right;
            parentRect.height -= insets.top + insets.bottom;

            rects.put("parent", parentRect);
        }

        for(Component component : parent.getComponents())
        {
            ComponentInfo cmpInfo = cInfo.getComponentInfo(component);

            if(component.isVisible() || cmpInfo.isOccupySpace())
            {
                Dimension size = getSize(component, whichSize);
                // Every child starts at the top-left of the content area at its chosen size,
                // before assignments move or resize it.
                Rectangle rect = new Rectangle(insets.left, insets.top, size.width, size.height);
                rects.put(component.getName(), rect);
            }
        }

        return rects;
    }

    private Dimension getSize(Component component, int whichSize)
    {
        switch(whichSize)
        {
        case 0:
            return component.getMinimumSize();
        case 1:
            return component.getPreferredSize();
        case 2:
            return component.getMaximumSize();
        }
        throw new InternalError();
    }

    private void buildChildRectangle(Container parent, Component component,
                                      LayoutContext context, @NonNls Map<String, Rectangle> rects,
                                      @NonNls LinkedList<String> componentLoop, @NonNls Set<String> completed)
    {
        ContainerInfo cInfo = getContainerInfo(parent);
        ComponentInfo cmpInfo = cInfo.getComponentInfo(component);

        String name = component.getName();
        Rectangle rect = rects.get(name);

        Set<String> dependents = cmpInfo.getDependentNames(cInfo, context);
        // The check comes before the name is pushed, so reaching a name already on the path means
        // a cycle.
        doCircularCheck(name, componentLoop);
        componentLoop.addLast(name);
        // Dependencies are placed first, depth first, so their rectangles are final when this
        // component's assignments read them.
        for(String comp : dependents)
        {
            if(!completed.contains(comp))
            {
                buildChildRectangle(parent, cInfo.getComponent(comp), context, rects, componentLoop, completed);
            }
        }

        // "this" is bound only while this component's assignments run, and is removed so later
        // components never see a stale entry.
        rects.put("this", rect);
        cInfo.setCurrentComponent(component);
        cmpInfo.applyAssignments(cInfo, context, rects, rect);
        cInfo.setCurrentComponent(null);
        rects.remove("this");

        componentLoop.removeLast();
        completed.add(name);
    }

    private void doCircularCheck(@NonNls String compName, @NonNls LinkedList<String> componentLoop)
    {
        if(componentLoop.contains(compName))
        {
            StringBuilder msg = new StringBuilder();
            for(String comp : componentLoop)
              msg.append(comp).append(" --> ");
            msg.append(compName);
            msg.insert(0, ModuleITKOUtils.resources.get("autogen.util.swing.layouts.ExpressionLayout.str.7", new String[0]));

            // The message lists the cycle, e.g. "a --> b --> a".
            throw new RuntimeException(msg.toString());
        }
    }

    public void invalidateLayout(Container target)
    {
        getContainerInfo(target).invalidate();
    }

    public void layoutContainer(Container parent)
    {
        // Placement always uses preferred sizes as starting rectangles.
        Map<String, Rectangle> rects = buildChildRectangles(parent, LayoutContext.PLACE, 1);

        for(Component component : parent.getComponents())
        {
            String compName = component.getName();
            Rectangle rect = rects.get(compName);

            // Components without a rectangle keep their previous bounds.
            if(rect != null)
            {
              component.setBounds(rect);
            }
        }
    }

    private ContainerInfo getContainerInfo(Container container)
    {
        if(!cache.containsKey(container))
            cache.put(container, new ContainerInfo());
        return cache.get(container);
    }

    private ContainerInfo getContainerInfoNoCacheUpdate(Container container)
    {
        ContainerInfo cInfo = cache.get(container);
        if(cInfo == null)
          throw new IllegalArgumentException(ModuleITKOUtils.resources.get("autogen.util.swing.layouts.ExpressionLayout.str.8",
                                             new Object[] { container }));

        return cInfo;
    }

    private ComponentInfo getComponentInfo(Container container, Component component)
    {
        ContainerInfo cInfo = getContainerInfoNoCacheUpdate(container);
        ComponentInfo cmpInfo = cInfo.getComponentInfo(component);
        if(cmpInfo == null)
          throw new IllegalArgumentException(ModuleITKOUtils.resources.get("autogen.util.swing.layouts.ExpressionLayout.str.9",
                                         new Object[] { component }));

        return cmpInfo;
    }
}
