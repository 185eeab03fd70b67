/*
 * Keeps a static, per-window registry of resize listeners and notifies the live listeners of the
 * window that contains a given component. Windows are weak keys and listeners are held through
 * weak references, so registering keeps neither alive. A listener not referenced elsewhere can
 * stop receiving calls.
 */
package com.obvelor.util.swing;

import com.google.common.collect.MapMaker;
import com.obvelor.util.swing.controls.WindowDragListener;

import java.awt.Component;
import java.awt.Window;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentMap;

public class AutoResizeNotifier {
   private static ConcurrentMap<Window, List<WeakReference<ResizeListener>>> listeners =
           new MapMaker().concurrencyLevel(1).weakKeys().makeMap();

   public static void addListener(Window scope, ResizeListener listener) {
      if (!listeners.containsKey(scope)) {
         listeners.put(scope, new ArrayList<WeakReference<ResizeListener>>());
      }

      List<WeakReference<ResizeListener>> referenceList = listeners.get(scope);
      referenceList.add(new WeakReference<ResizeListener>(listener));
   }

   public static void fireResize(Component c, boolean shrink, boolean expand) {
      // A component outside any window, or in a window with no registrations, causes no calls.
      Window window = WindowDragListener.getWindowAncestor(c);
      if (window != null) {
         List<WeakReference<ResizeListener>> referenceList = listeners.get(window);
         if (referenceList != null) {
            for (WeakReference<ResizeListener> reference : referenceList) {
               ResizeListener resizeListener = reference.get();
               if (resizeListener != null) {
                  resizeListener.resize(shrink, expand);
               }
            }

            // Clean up any weak references that are now defunct.
            for (int i = referenceList.size() - 1; i >= 0; i--) {
               // Walking backward keeps the indexes still to be checked stable while cleared
               // references are removed.
               WeakReference<ResizeListener> reference = referenceList.get(i);
               if (reference.get() == null) {
                  referenceList.remove(reference);
               }
            }
         }
      }
   }

   public static interface ResizeListener {
      public void resize(boolean shrink, boolean expand);
   }
}
