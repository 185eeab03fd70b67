package com.obvelor.util;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.module.ModuleITKOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Manages dependencies, tokens for values used from
 * package to package.
 */
public class Dependencies {
  
  /**
   * the classloader if any has been set
   */
  private static ClassLoader cl = null;
  /**
   * any session object
   */
  private static ISessionState stateObj = null;

  @NonNls private static String lastPathKey = "itko.gui.lastPath"; //$NON-NLS-1$
  @NonNls private static String preferredDir = "itko.gui.preferredDir"; //$NON-NLS-1$
  @NonNls private static String lastCPKey = "itko.gui.lastCP"; //$NON-NLS-1$
  @NonNls private static String lastURLKey = "itko.gui.lastURL";  //$NON-NLS-1$
    
  private static Logger logger = Logger.getLogger("com.obvelor.util.Dependencies"); //$NON-NLS-1$
  
  /**
   * Return the ClassLoader instance current in use.
   * @return the ClassLoader, if none has been set,
   * the ClassLoader that used to load the Dependencies class
   * is return (usually the system classloader)
   */
  public static ClassLoader getClassLoader() {
    logger.trace("getClassLoader() - enter"); //$NON-NLS-1$
    if (cl == null) {
      logger.trace("getClassLoader() - returning dependencies.class.classloader"); //$NON-NLS-1$
      return Dependencies.class.getClassLoader();
    } else {
      if (cl instanceof HotDeployClassLoader) { //hdcl
        logger.trace("getClassLoader() - returning HDCL"); //$NON-NLS-1$
        HotDeployClassLoader hdcl = (HotDeployClassLoader) cl;
        cl = hdcl.getLatest();
      }
      return cl;
    }

  }
  /**
   * Set the class loader that this instances wants to use
   * for it's class resolutions.
   * @param cl The ClassLoader to use
   */
  public static void setClassLoader(ClassLoader cl) {
    Dependencies.cl = cl;
  }
  /**
   * This allows me to provide a seamless object stream using the 
   * correct VERSION of a class/interface.
   * 
   * @param is the InputStream
   * @return A seamless ObjectInputStream.
   * @throws IOException if an IO error occurs
   */
  public static ObjectInputStream makeObjectInputStream(InputStream is) throws IOException {
    ObjectInputStream ois = new ObjectInputStream(is) {
      /**
       * Resolves the proxy interfaces through the current Dependencies class loader.
       */
      @Override
      protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
        ClassLoader latestLoader = Dependencies.getClassLoader();

        ClassLoader nonPublicLoader = null;
        boolean hasNonPublicInterface = false;

        // define proxy in class loader of non-public interface(s), if any
        Class<?>[] classObjs = new Class[interfaces.length];
        for (int i = 0; i < interfaces.length; i++) {
          Class<?> cl = Class.forName(interfaces[i], false, latestLoader); // force use of the latest loader
          if ((cl.getModifiers() & Modifier.PUBLIC) == 0) {
            if (hasNonPublicInterface) {
              if (nonPublicLoader != cl.getClassLoader()) {
                throw new IllegalAccessError(ModuleITKOUtils.resources.get("autogen.util.Dependencies.str.4", new String[0])); //$NON-NLS-1$
              }
            } else {
              nonPublicLoader = cl.getClassLoader();
              hasNonPublicInterface = true;
            }
          }
          classObjs[i] = cl;
        }
        try {
          return Proxy.getProxyClass(
              hasNonPublicInterface ? nonPublicLoader : latestLoader,
              classObjs);
        } catch (IllegalArgumentException e) {
          throw new ClassNotFoundException(null, e);
        }
      }
      
      @Override
      protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        String name = desc.getName();
        try {
          return Class.forName(name, true, Dependencies.getClassLoader());
        } catch (ClassNotFoundException ex) {
          return super.resolveClass(desc);
        }
      }
    };

    return ois;
  }
  
  private static ISessionState forgetful = new ISessionState() {
    private Map<String, Serializable> map = new HashMap<String, Serializable>();
    @Override
    public Serializable getObjectFromState(String tok) {
      return map.get(tok);
    }
    @Override
    public void putObjectInState(String tok, Serializable obj) {
      map.put(tok, obj);
    }
  };
  /**
   * Set the ISessionState.
   */
  public static void setSessionStateObj(ISessionState ss) {
    Dependencies.stateObj = ss;
  }
  /**
   * Using SessionState one class can share info with another.
   * @return The ISessionState to use
   */
  public static ISessionState getSessionStateObj() {
    if (stateObj == null)
      return forgetful;
    else
      return Dependencies.stateObj;
  }
  
  public static String getLastPathKey() {
    return lastPathKey;
  }
  public static void setLastPathKey(String lastPathKey) {
    Dependencies.lastPathKey = lastPathKey;
  }

  public static String getPreferredDirKey() {
    return preferredDir;
  }
  public static void setPreferredDirKey(String prefferedDir) {
    Dependencies.preferredDir = prefferedDir;
  }

  public static String getLastCPKey() {
    return lastCPKey;
  }
  public static void setLastCPKey(String lastCPKey) {
    Dependencies.lastCPKey = lastCPKey;
  }

  public static String getLastURLKey() {
    return lastURLKey;
  }
  public static void setLastURLKey(String lastURLKey) {
    Dependencies.lastURLKey = lastURLKey;
  }

}
