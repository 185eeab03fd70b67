/*
 * Turns arbitrary property values into display strings. It checks in order for null, String,
 * DescribedProperty and AbstractCollection, and otherwise falls back to toString.
 */
package com.obvelor.util.properties;

import com.obvelor.lisa.annotations.NonNls;

import java.util.AbstractCollection;
import java.util.Iterator;

public class PropertyUtils {
   @NonNls
   public static final String NULL_STR = "<<null>>";
   @NonNls
   private static final String THIS_STR = "<<this>>";

   public PropertyUtils() {
   }

   public static String getStringForProperty(Object value) {
      if (value == null) {
         return "<<null>>";
      } else if (value instanceof String) {
         return (String)value;
      } else if (value instanceof DescribedProperty) {
         return ((DescribedProperty)value).getPropertyText();
      } else {
         return value instanceof AbstractCollection ? propertyCollectionToString((AbstractCollection)value) : getDefaultStringForPropObject(value);
      }
   }

   @NonNls
   private static String propertyCollectionToString(AbstractCollection value) {
      if (value == null) {
         return "<<null>>";
      } else {
         StringBuilder sb = new StringBuilder();
         Iterator iter = value.iterator();
   
         sb.append("[");
         while(iter.hasNext()) {
            Object obj = iter.next();
            // An element that is the collection itself prints as "<<this>>" to stop direct
            // self-recursion. For example, a list holding 1, null and itself gives "[1, <<null>>,
            // <<this>>]".
            sb.append(obj == value ? "<<this>>" : getStringForProperty(obj));
            if (iter.hasNext()) {
               sb.append(", ");
            }
         }
   
         sb.append("]");
         return sb.toString();
      }
   }

   private static String getDefaultStringForPropObject(Object value) {
      try {
         return value.toString();
      } catch (Throwable t) {
         return value.getClass().getName();
      }
   }
}
