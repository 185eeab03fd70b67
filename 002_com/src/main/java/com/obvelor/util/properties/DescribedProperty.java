/*
 * Lets a property value supply its own display text, which PropertyUtils uses instead of toString.
 */
package com.obvelor.util.properties;

public interface DescribedProperty {
   String getPropertyText();
}
