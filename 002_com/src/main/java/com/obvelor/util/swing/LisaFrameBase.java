/*
 * Abstract frame base whose getInstance returns whatever a subclass stored in me, and whose
 * compiler classpath defaults to the JVM's java.class.path property.
 */
package com.obvelor.util.swing;

import javax.swing.JFrame;

public abstract class LisaFrameBase extends JFrame {
   
   /** For serialization. */
   private static final long serialVersionUID = -1638211092050488866L;
   protected static LisaFrameBase me;
   
   abstract public boolean isEclipsePlugin();
   abstract public Object  getPersistentPref(String i);

   public static LisaFrameBase getInstance() {
      return me;
   }
   
   public String getCompilerClasspath(){
      return System.getProperty("java.class.path");
   }
}
