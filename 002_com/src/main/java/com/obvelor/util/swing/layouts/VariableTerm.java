package com.obvelor.util.swing.layouts;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.module.ModuleITKOUtils;

import java.awt.Component;
import java.awt.Rectangle;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A dot separated name, in which the first part is the name of a component or "this" or "parent" and the
 * second part the related coordinate. For example, <code>btnPsw.x</code>
 */
@SuppressWarnings(
    { "HardCodedStringLiteral" })
final class VariableTerm extends Term
{
  // Maps each attribute suffix to the Rectangle getter it reads. The key set is also the list of
  // names the constructor accepts.
  @NonNls
  private static final Map<String, Method> METHODS = new HashMap<String, Method>();
  /**
   * name of the component
   */
  @NonNls
  private String componentName;
  /**
   * name of the coordinate of rectangle
   */
  @NonNls
  private String attributeName;

  static
  {
    final Class[] methodArgs = new Class[] {};
    METHODS.put("x",  JavaUtils.getMethod(Rectangle.class, "getX",  methodArgs));
    METHODS.put("y",  JavaUtils.getMethod(Rectangle.class, "getY",  methodArgs));
    METHODS.put("w",  JavaUtils.getMethod(Rectangle.class, "getWidth",  methodArgs));
    METHODS.put("h",  JavaUtils.getMethod(Rectangle.class, "getHeight",  methodArgs));
    // rx and by are the right and bottom edges, x + width and y + height: x = 10 with w = 30 gives
    // rx = 40.
    METHODS.put("rx", JavaUtils.getMethod(Rectangle.class, "getMaxX",  methodArgs));
    METHODS.put("by", JavaUtils.getMethod(Rectangle.class, "getMaxY",  methodArgs));
  }

  /**
   * Constructor.
   * 
   * 
   * @param componentName name of component
   * @param attr name of the coordinate of rectangle
   * @param parent parent term
   */
  VariableTerm(Term parent, String componentName, String attr)
  {
    super(parent);
    // Unknown attributes are rejected here, so evaluate always finds a Method.
    if (! METHODS.containsKey(attr))
      throw new IllegalArgumentException(ModuleITKOUtils.resources.get("autogen.util.swing.layouts.Assignment.str.8", new String[] { attr }));
    this.componentName = componentName;
    this.attributeName = attr;
  }

  @Override
  void gatherDependentNames(ContainerInfo context, Set<String> dependentNames)
  {
    Component thisComponent = context.getComponent("this");
    String thisName = thisComponent == null ? null : thisComponent.getName();
    // Ignore a reference to parent, this or the name of the component being laid out
    if ("parent".equals(componentName) || "this".equals(componentName) || componentName.equals(thisName))
      return;
    // Ignore a reference to get the width or height of any component - this does not matter for the layout order
    // Note: if this causes problems then the algorithm needs to be revisited
    if ("w".equals(attributeName) || "h".equals(attributeName))
      return;
    // Only care about visible components
    if (isVisible(context))
      dependentNames.add(componentName);
  }

  @Override
  boolean isVisible(ContainerInfo context)
  {
    // "parent" is never looked up as a component and always counts as visible.
    if ("parent".equals(componentName))
      return true;
    Component baseComp = context.getComponent(componentName);
    // throwException does not return, so a missing component never reaches getComponentInfo.
    if (baseComp == null)
      throwException(context, ModuleITKOUtils.resources.get("autogen.util.swing.layouts.VariableTerm.str.6", new String[0]), null);
    ComponentInfo cinf = context.getComponentInfo(baseComp);
    // A hidden component still counts as visible when its info says it occupies space.
    return cinf.isOccupySpace() || baseComp.isVisible();
  }

  /**
   * name of component
   * 
   * @return name of the component
   */
  String getComponentName()
  {
    return componentName;
  }

  @Override
  void renameComponentReference(String oldName, String newName)
  {
    // Only the component part is renamed, and only on an exact match.
    if (componentName.equals(oldName))
      componentName = newName;
  }

  @Override
  double evaluate(ContainerInfo context, Map<String, Rectangle> componentBoundsMap)
  {
    Method method = METHODS.get(attributeName);
    Rectangle rectBounds = componentBoundsMap.get(componentName);
    // Only components whose bounds are already in the map can be referenced.
    if (rectBounds == null)
      throwException(context, ModuleITKOUtils.resources.get("autogen.util.swing.layouts.VariableTerm.str.7", new String[0]), null);
    try
    {
      // The Rectangle getters return double, which invoke boxes, so the cast unboxes it.
      return (Double) method.invoke(rectBounds);
    }
    catch (Exception e)
    {
      throwException(context, ModuleITKOUtils.resources.get("autogen.util.swing.layouts.VariableTerm.str.8", new Object[] { method }), e);
      // Never reached, since throwException always throws; the compiler still needs a return.
      return 0;
    }
  }

  @Override
  public String toString()
  {
    // Source form such as "btnPsw.x", which shows up in error messages.
    return componentName+"."+attributeName;
  }
}
