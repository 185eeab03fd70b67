package com.obvelor.util;

import com.obvelor.util.module.ModuleITKOUtils;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

/**
 * Utility class that provides automatic mapping of name/value property
 * strings to fields acessible via a bean's write methods.
 * 
 */
public class PropertySetter {

  /**
   * Defining object
   */
  protected Object m_obj;

  /**
   * Equivalent properties in the defining object
   */
  protected PropertyDescriptor[] m_props;

  /**
   * Constructor for the PropertySetter object
   * 
   * @param obj
   *          the object to bind to
   */
  public PropertySetter(Object obj) {
    // Properties are introspected lazily on the first lookup and then cached.
    m_obj = obj;
  }

  /**
   * Gets properties for the target object.
   */
  protected void introspect() {
    try {
      // Covers inherited bean properties. On failure an empty array is cached, so later lookups
      // return null without retrying.
      BeanInfo bi = Introspector.getBeanInfo(m_obj.getClass());
      m_props = bi.getPropertyDescriptors();
    } catch (IntrospectionException ex) {
      // no problem, we'll just have no properties
      m_props = new PropertyDescriptor[0];
    }
  }

  /**
   * Sets the property value only if it is valid.
   * 
   * Errors are reported on stderr.
   * 
   * @param name
   *          the property name
   * @param value
   *          the new value for the property
   */
  public void setProperty(String name, String value) {
    // A null value leaves the property unchanged without reporting anything.
    if (value == null) {
      return;
    }

    // Lets "Port" match "port"; names starting with two capitals such as "URL" stay unchanged.
    name = Introspector.decapitalize(name);

    // try to find a descriptor for the field ending in "name"
    PropertyDescriptor prop = getPropertyDescriptor(name);

    // if it exists we can set it, otherwise we have to ignore it
    if (prop != null) {
      try {
        setProperty(prop, name, value);
      } catch (IntrospectionException ex) {
        // Failures are printed, never thrown, so callers can't detect them.
        System.err.println(ModuleITKOUtils.resources.get("autogen.util.PropertySetter.str.0", name, value, ex.getMessage()));//$NON-NLS-1$
      }
    }
  }

  /**
   * Sets a property on the object
   * 
   * @param prop
   *          the property to set
   * @param name
   *          the property name
   * @param value
   *          the property's new value
   * @throws IntrospectionException
   *           if unable to set the property
   */
  public void setProperty(PropertyDescriptor prop, String name, String value) throws IntrospectionException {
    // get the setter method
    Method setter = prop.getWriteMethod();
    // complain if it doesn't have one
    if (setter == null) {
      throw new IntrospectionException(ModuleITKOUtils.resources.get("autogen.util.PropertySetter.str.1")); //$NON-NLS-1$
    }
    // Only single-argument setters can be driven from a string.
    Class[] paramTypes = setter.getParameterTypes();

    // complain unless it has only 1 parameter
    if (paramTypes.length != 1) {
      throw new IntrospectionException(ModuleITKOUtils.resources.get("autogen.util.PropertySetter.str.2")); //$NON-NLS-1$
    }

    Object arg = null;
    // try to convert the argument and and complain if we can't
    try {
      arg = convertArg(value, paramTypes[0]);
    } catch (Throwable t) {
      // Parse failures such as "12a" for an int land here with the cause in the message.
      throw new IntrospectionException(ModuleITKOUtils.resources.get("autogen.util.PropertySetter.str.3", paramTypes[0], t)); //$NON-NLS-1$
    }

    // complain if we couldn't convert it and we didn't throw an exception
    if (arg == null) {
      // Reached for unsupported types, including wrapper classes, or booleans other than
      // true/false such as "yes".
      throw new IntrospectionException(ModuleITKOUtils.resources.get("autogen.util.PropertySetter.str.4", paramTypes[0])); //$NON-NLS-1$
    }

    try {
      // this is where the magic happens
      setter.invoke(m_obj, arg);
    } catch (Exception ex) {
      // Only the message survives; the underlying exception is dropped.
      throw new IntrospectionException(ex.getMessage());
    }
  }

  /**
   * Converts a String into an Object of the specified type.
   * 
   * @param val
   *          the String to convert
   * @param type
   *          the type the String is to be converted into
   * @return a parsed Object of the specified type or null if unable to parse
   */
  protected Object convertArg(String val, Class type) {
    if (val == null) {
      return null;
    }

    // Numbers and booleans are parsed from the trimmed text, e.g. " 42 " gives 42, but strings are
    // passed untrimmed.
    String v = val.trim();
    if (String.class.isAssignableFrom(type)) {
      return val;
    } else if (int.class.isAssignableFrom(type)) {
      return new Integer(v);
    } else if (long.class.isAssignableFrom(type)) {
      return new Long(v);
    } else if (boolean.class.isAssignableFrom(type)) {
      if ("true".equalsIgnoreCase(v)) { //$NON-NLS-1$
        return Boolean.TRUE;
      } else if ("false".equalsIgnoreCase(v)) { //$NON-NLS-1$
        return Boolean.FALSE;
      }
    }
    return null;
  }

  /**
   * Gets a property descriptor of a property field in the target object.
   * 
   * @param name
   *          the name of the property field
   * @return the PropertyDescriptor or null
   */
  protected PropertyDescriptor getPropertyDescriptor(String name) {
    if (m_props == null) {
      introspect();
    }

    for (int i = 0; i < m_props.length; i++) {
      // Case-sensitive match against the decapitalized name.
      if (name.equals(m_props[i].getName())) {
        return m_props[i];
      }
    }
    return null;
  }
}
