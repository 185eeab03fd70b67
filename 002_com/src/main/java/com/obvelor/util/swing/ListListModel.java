package com.obvelor.util.swing;

import com.obvelor.util.module.ModuleITKOUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

import javax.swing.AbstractListModel;

/**
 * This class is a ListModel implementation that wraps an underlying List instance
 * and delegates most methods to that implementation, while firing appropriate
 * {@link ListDataEvent}s.  It also implements the List interface.
 * <p><b>Important note:</b>As with all {@link List} implementations, any change
 * made to the elements of the underlying list <i>must</i> go through the facades
 * provided by this implementation (i.e., this List implementation or "wrapped"
 * iterators from this List implementation).  Otherwise, the GUI View will not
 * be updated, resulting in inconsistencies between the View and the underlying
 * List data (Model).  The one exception to this is if the listener registered
 * with the {@link JList} instance is removed, and then {@link #refresh()} is
 * called explicitly.  Use of this method for this purpose can be susceptible to
 * multi-threaded context: <i>someone must reregister as a listener in timely fashion</i>.
 * <p>As with all {@link List} implementations, this class is <i>not</i> multi-thread
 * safe: it is up to clients to synchronize around instances of this class as
 * appropriate.
 * 
 * @param <E> Generic type of this List.
 */
@SuppressWarnings("unchecked")
public class ListListModel<E> extends AbstractListModel<E> implements List<E>, Iterable<E> {

   /**
    * Kept as given, not copied. Direct changes to it reach views only through refresh().
    */
   private List<E> backingList;

   /**
    * Constructor that takes a List instance as backing data for this instance.
    * The backing list must not be <code>null</code>.
    * 
    * @param backingList The non-<code>null</code> backing list for this
    *                    instance.
    */
   public ListListModel(List<E> backingList) {
      // Rejected here so every delegating method can assume a list.
      if (backingList == null) {
         throw new NullPointerException(ModuleITKOUtils.resources.get("autogen.util.swing.ListListModel.str.0"));
      } else {
         this.backingList = backingList;
      }
   }

   @Override
   public int getSize() {
      return backingList.size();
   }

   @Override
   public E getElementAt(int index) {
      return backingList.get(index);
   }

   /**
    * This method can be used instead of {@link #add(Object)},
    * {@link #add(int, Object)}, {@link #remove(Object)}, {@link #remove(int)}, etc.
    * in situations where changes to the underlying List data must occur via the
    * backing list reference directly.
    */
   public void refresh() {
      // Reports every current element as changed. Use it after the backing list was changed
      // directly.
      fireContentsChanged(this, 0, backingList.size() - 1);
   }

   @Override
   public int size() {
      return backingList.size();
   }

   /* (non-Javadoc)
    * @see java.util.List#isEmpty() */
   @Override
   public boolean isEmpty() {
      return backingList.isEmpty();
   }

   /* (non-Javadoc)
    * @see java.util.List#contains(java.lang.Object) */
   @Override
   public boolean contains(Object object) {
      return backingList.contains(object);
   }

   /* (non-Javadoc)
    * @see java.util.List#iterator() */
   @Override
   public Iterator<E> iterator() {
      return new WrappedIterator(0);
   }

   /* (non-Javadoc)
    * @see java.util.List#listIterator() */
   @Override
   public ListIterator<E> listIterator() {
      return new WrappedIterator(0);
   }

   /* (non-Javadoc)
    * @see java.util.List#listIterator(int) */
   @Override
   public ListIterator<E> listIterator(int index) {
      return new WrappedIterator(index);
   }

   /* (non-Javadoc)
    * @see java.util.List#toArray() */
   @Override
   public Object[] toArray() {
      return backingList.toArray();
   }

   /* (non-Javadoc)
    * @see java.util.List#toArray(T[]) */
   @Override
   public <T>T[] toArray(T[] array) {
      return backingList.toArray(array);
   }

   /* (non-Javadoc)
    * @see java.util.List#add(java.lang.Object) */
   @Override
   public boolean add(E element) {
      // Taken before adding, so it is the new element's position. For example, size 3 gives event
      // index 3.
      int index = backingList.size();
      boolean result = backingList.add(element);
      if (result) {
         fireIntervalAdded(this, index, index);
      }
      return result;
   }

   /* (non-Javadoc)
    * @see java.util.List#add(int, java.lang.Object) */
   @Override
   public void add(int index, E element) {
      backingList.add(index, element);
      fireIntervalAdded(this, index, index);
   }

   /* (non-Javadoc)
    * @see java.util.List#remove(java.lang.Object) */
   @Override
   public boolean remove(Object element) {
      // The index must be found before removal, because afterwards indexOf finds a later duplicate
      // or -1. Only the first equal element is removed.
      int index = backingList.indexOf(element);
      boolean result = backingList.remove(element);
      if (result) {
         fireIntervalRemoved(this, index, index);
      }
      return result;
   }

   /* (non-Javadoc)
    * @see java.util.List#remove(int) */
   @Override
   public E remove(int index) {
      E result = backingList.remove(index);
      fireIntervalRemoved(this, index, index);
      return result;
   }

   /* (non-Javadoc)
    * @see java.util.List#containsAll(java.util.Collection) */
   @Override
   public boolean containsAll(Collection<?> collection) {
      return backingList.containsAll(collection);
   }

   /* (non-Javadoc)
    * @see java.util.List#addAll(java.util.Collection) */
   @Override
   public boolean addAll(Collection<? extends E> collection) {
      // No event is fired when the collection adds nothing. Adding 2 to a list of size 3 reports
      // interval 3 to 4.
      int index = backingList.size();
      boolean result = backingList.addAll(collection);
      if (result) {
         fireIntervalAdded(this, index, backingList.size() - 1);
      }
      return result;
   }

   /* (non-Javadoc)
    * @see java.util.List#addAll(int, java.util.Collection) */
   @Override
   public boolean addAll(int index, Collection<? extends E> collection) {
      int oldSize = backingList.size();
      boolean result = backingList.addAll(index, collection);
      // The count comes from the size change. For example, 3 added at index 1 reports interval 1
      // to 3.
      int addedCount = backingList.size() - oldSize;
      if (result) {
         fireIntervalAdded(this, index, index + addedCount - 1);
      }
      return result;
   }

   /* (non-Javadoc)
    * @see java.util.List#removeAll(java.util.Collection) */
   @Override
   public boolean removeAll(Collection<?> collection) {
      // Survivors shift, so the remaining range is reported as changed and the vacated tail as
      // removed. For example, 5 elements minus 2 gives changed 0 to 2 and removed 3 to 4.
      int oldSize = backingList.size();
      boolean result = backingList.removeAll(collection);
      int removedCount = oldSize - backingList.size();
      if (result) {
         fireContentsChanged(this, 0, backingList.size() - 1);
         fireIntervalRemoved(this, backingList.size(), backingList.size() + removedCount - 1);
      }
      return result;
   }

   /* (non-Javadoc)
    * @see java.util.List#retainAll(java.util.Collection) */
   @Override
   public boolean retainAll(Collection<?> collection) {
      // Reported like removeAll: remaining range changed, vacated tail removed.
      int oldSize = backingList.size();
      boolean result = backingList.retainAll(collection);
      int removedCount = oldSize - backingList.size();
      if (result) {
         fireContentsChanged(this, 0, backingList.size() - 1);
         fireIntervalRemoved(this, backingList.size(), backingList.size() + removedCount - 1);
      }
      return result;
   }

   /* (non-Javadoc)
    * @see java.util.List#clear() */
   @Override
   public void clear() {
      // Taken before clearing. An already empty list fires no event.
      int lastIndex = backingList.size() - 1;
      backingList.clear();
      if (lastIndex >= 0) fireIntervalRemoved(this, 0, lastIndex);
   }

   /* (non-Javadoc)
    * @see java.util.List#get(int) */
   @Override
   public E get(int index) {
      return backingList.get(index);
   }

   /* (non-Javadoc)
    * @see java.util.List#set(int, java.lang.Object) */
   @Override
   public E set(int index, E element) {
      E result = backingList.set(index, element);
      fireContentsChanged(this, index, index);
      return result;
   }

   /* (non-Javadoc)
    * @see java.util.List#indexOf(java.lang.Object) */
   @Override
   public int indexOf(Object object) {
      return backingList.indexOf(object);
   }

   /* (non-Javadoc)
    * @see java.util.List#lastIndexOf(java.lang.Object) */
   @Override
   public int lastIndexOf(Object object) {
      return backingList.lastIndexOf(object);
   }

   /* (non-Javadoc)
    * @see java.util.List#equals(java.lang.Object) */
   @Override
   public boolean equals(Object object) {
      // Equal only to another List holding equal elements in order.
      return (object instanceof List) && backingList.equals(object);
   }

   /* (non-Javadoc)
    * @see java.util.List#hashCode() */
   @Override
   public int hashCode() {
      return backingList.hashCode();
   }

   /* (non-Javadoc)
    * @see java.util.List#subList(int, int) */
   @Override
   public List<E> subList(int fromIndex, int toIndex) {
      // No views are offered. Changes through them would bypass this model's events.
      throw new UnsupportedOperationException();
   }

   /**
    * A wrapped ListIterator implementation that delegates calls to this
    * ListListModel instance for calls to the ListIterator implementation methods
    * that cause the List contents to change.
    */
   private final class WrappedIterator implements ListIterator<E> {

      /**
       * Cursor position: the index next() will return.
       */
      private int index;
      /**
       * Index of the element last returned by next() or previous(). It is -1 before either call
       * and after set or remove, so only one set or remove is allowed per move.
       */
      private int servedIndex;

      WrappedIterator(int index) {
         this.index = index;
         servedIndex = -1;
      }

      /* (non-Javadoc)
       * @see java.util.Iterator#hasNext() */
      @Override
      public boolean hasNext() {
         // Size is read live, so elements added through the model during iteration are seen.
         return index < backingList.size();
      }

      /* (non-Javadoc)
       * @see java.util.ListIterator#nextIndex() */
      @Override
      public int nextIndex() {
         return index;
      }

      /* (non-Javadoc)
       * @see java.util.ListIterator#next() */
      @Override
      public E next() {
         if (index < backingList.size()) {
            servedIndex = index;
            return backingList.get(index++);
         } else {
            throw new NoSuchElementException(ModuleITKOUtils.resources.get("autogen.util.swing.ListListModel.WrappedIterator.str.0"));
         }
      }

      /* (non-Javadoc)
       * @see java.util.ListIterator#hasPrevious() */
      @Override
      public boolean hasPrevious() {
         return index > 0;
      }

      /* (non-Javadoc)
       * @see java.util.ListIterator#previousIndex() */
      @Override
      public int previousIndex() {
         return (index - 1);
      }

      /* (non-Javadoc)
       * @see java.util.ListIterator#previous() */
      @Override
      public E previous() {
         if (index > 0) {
            // After previous(), the served element sits at the cursor, so a later remove leaves
            // the cursor in place.
            servedIndex = index - 1;
            return backingList.get(--index);
         } else {
            throw new NoSuchElementException(ModuleITKOUtils.resources.get("autogen.util.swing.ListListModel.WrappedIterator.str.0"));
         }
      }

      /* (non-Javadoc)
       * @see java.util.ListIterator#add(java.lang.Object) */
      @Override
      public void add(E element) {
         // Goes through the model so listeners get the insertion. The cursor moves past the new
         // element, so next() returns the one after it.
         ListListModel.this.add(index++, element);
      }

      /* (non-Javadoc)
       * @see java.util.ListIterator#set(java.lang.Object) */
      @Override
      public void set(E element) {
         if (servedIndex >= 0) {
            // Goes through the model so listeners see the change.
            ListListModel.this.set(servedIndex, element);
            servedIndex = -1;
         } else {
            throw new IllegalStateException(ModuleITKOUtils.resources.get("autogen.util.swing.ListListModel.WrappedIterator.str.1"));
         }
      }

      /* (non-Javadoc)
       * @see java.util.ListIterator#remove() */
      @Override
      public void remove() {
         if (servedIndex >= 0) {
            // Goes through the model so listeners get the removal event.
            ListListModel.this.remove(servedIndex);
            // the element served by next() lay before the cursor, so the cursor moves back
            if (servedIndex < index) {
               index--;
            }
            servedIndex = -1;
         } else {
            throw new IllegalStateException(ModuleITKOUtils.resources.get("autogen.util.swing.ListListModel.WrappedIterator.str.2"));
         }
      }
   }
}

// end of ListListModel.java
