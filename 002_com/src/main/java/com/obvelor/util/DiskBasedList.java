/*
 * Keeps list elements outside the heap by wrapping each one in a CollectionsDataFile.Entry, which
 * is pushed when created and freed when removed, and holds only those entries in a LinkedList
 * whose order is the list order. Each read goes through Entry.get(), and each search through
 * Entry.carries() instead of equals(). Range helpers taking start (inclusive) and end (exclusive)
 * do the work for both the full list and its SubList views. modCount counts structural changes;
 * SubList compares it against its own expected count, and EntryIterator updates both the list and
 * any view it walks so the two stay in step.
 */
package com.obvelor.util;

import com.obvelor.util.module.ModuleITKOUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Queue;

/**
 * A replacement for ArrayList and LinkedList.  Unlike LinkedList, this
 * also supports random access by index.  But, unlike ArrayList, this
 * also supports voluntary release of keys.
 * 
 * @param <E> the element type
 */
public class DiskBasedList<E> implements List<E>, Queue<E>, Iterable<E>
{
	/**
	 * Null unless the list was built with usePrivate; only a non-null private file is destroyed by
	 * destroy().
	 */
	private CollectionsDataFile dataFile;
	/**
	 * One entry per element, in list order; every index-based operation delegates to this list's
	 * index.
	 */
	private LinkedList<CollectionsDataFile.Entry> entries;
	/**
	 * Bumped once per structural change call (add, remove, clear), not by set(); SubList views
	 * throw ConcurrentModificationException when it no longer matches their expected count.
	 */
	private transient int modCount;

	/**
	 * Creates an empty <code>DiskBasedList</code>.
	 */
	public DiskBasedList()
	{
		this(false);
	}

	/**
	 * Creates an empty <code>DiskBasedList</code>, which stores its keys
	 * in the private <code>CollectionsDataFile</code> if <i>usePrivate</i>
	 * is true, and in the temporary <code>CollectionsDataFile</code> managed
	 * by <code>CollectionsDataFile</code> otherwise.
	 * 
	 * @param usePrivate whether to create a private <code>CollectionsDataFile </code>
	 */
	public DiskBasedList(boolean usePrivate)
	{
		dataFile = usePrivate ? CollectionsDataFile.create() : null;
		entries = new LinkedList<CollectionsDataFile.Entry>();
		modCount = 0;
	}

	/**
	 * Creates a <code>DiskBasedList</code> containing the elements of
	 * the supplied collection.
	 * 
	 * @param collection the collection to add to the list
	 */
	public DiskBasedList(Collection<? extends E> collection)
	{
		this(collection, false);
	}

	/**
	 * Creates a <code>DiskBasedList</code> containing the elements of
	 * the supplied collection, and which stores its keys in the private
	 * <code>CollectionsDataFile</code> if <i>usePrivate</i> is true, and in
	 * the temporary <code>CollectionsDataFile</code> managed by <code>CollectionsDataFile</code> otherwise.
	 * 
	 * @param collection the collection to add to the list
	 * @param usePrivate whether to create a private <code>CollectionsDataFile</code>
	 */
	public DiskBasedList(Collection<? extends E> collection, boolean usePrivate)
	{
		this(usePrivate);
		addAll(collection);
	}

	/**
	 * Creates and pushes out an entry in the data file
	 */
	protected CollectionsDataFile.Entry createEntry(E e)
	{
		// The entry is built against dataFile, which may be null here, and pushed before the
		// caller stores it, so every entry in the list has already been pushed.
		CollectionsDataFile.Entry obj = new CollectionsDataFile.Entry(dataFile, e);
		obj.push();
		return(obj);
	}

	/**
	 * Calls carries() on all of the entries in the list from a start index
	 * to end index, returning the entry that carries the object
	 */
	private CollectionsDataFile.Entry findEntry(Object e, int start, int end)
	{
		// Starts the scan at start and stops before end, so a view only matches elements inside
		// its own range.
		ListIterator<CollectionsDataFile.Entry> itEntries = entries.listIterator(start);
		int i = start;
		while(itEntries.hasNext() && i < end)
		{
			CollectionsDataFile.Entry obj = itEntries.next();
			// Matching uses carries(), so the entry decides equality against its stored value.
			if (obj.carries(e))
			{
				return(obj);
			}

			i++;
		}

		return(null);
	}

	/**
	 * Frees a file entry
	 */
	protected E freeEntry(CollectionsDataFile.Entry ent)
	{
		// The value is read before free() so it can still be returned to callers such as remove()
		// and set().
		E e = (E)ent.get();
		ent.free();
		return(e);
	}

	public E get(int index)
	{
		return((E)entries.get(index).get());
	}
	
	public E getFirst()
	{
		return((E)entries.getFirst().get());
	}
	
	public E getLast()
	{
		return((E)entries.getLast().get());
	}
	
	public E set(int index, E element)
	{
		// The old entry is freed and replaced by a new one rather than updated, and modCount is
		// left unchanged because the size does not change.
		CollectionsDataFile.Entry oldObj = entries.get(index);
		E oldVal = freeEntry(oldObj);
		entries.set(index, createEntry(element));
		return(oldVal);
	}

	public boolean add(E element)
	{
		CollectionsDataFile.Entry obj = createEntry(element);
		boolean success = entries.add(obj);
		// If the backing list rejects the entry, the already pushed entry is freed so nothing is
		// left behind in the data file.
		if (success)
		{
			modCount++;
		}
		else
		{
			freeEntry(obj);
		}

		return(success);
	}

	public void add(int index, E element)
	{
		// Counted before the insert; an out-of-range index makes LinkedList.add throw.
		modCount++;
		entries.add(index, createEntry(element));
	}

	public boolean addAll(Collection<? extends E> c)
	{
		boolean modified = false;
		E e;
		Iterator<? extends E> it = c.iterator();
		while(it.hasNext())
		{
			e = it.next();
			CollectionsDataFile.Entry obj = createEntry(e);
			// Each element gets its own pushed entry, but modCount rises only once for the whole
			// call.
			if (entries.add(obj))
			{
				modified = true;
			}
			else
			{
				freeEntry(obj);
			}
		}

		if (modified)
		{
			modCount++;
		}

		return(modified);
	}

	public boolean addAll(int index, Collection<? extends E> c)
	{
		boolean modified = false;
		E e;
		Iterator<? extends E> it = c.iterator();
		while(it.hasNext())
		{
			e = it.next();

			// Post-incrementing index keeps the inserted elements in their source order: adding
			// [x, y] at 1 to [a, b] gives [a, x, y, b].
			entries.add(index++, createEntry(e));
			modified = true;
		}

		if (modified)
		{
			modCount++;
		}

		return(modified);
	}
	
	public void addFirst(E element)
	{
		entries.addFirst(createEntry(element));
		modCount++;
	}

	public void addLast(E element)
	{
		entries.addLast(createEntry(element));
		modCount++;
	}

	public boolean retainAll(Collection<?> c)
	{
		return(retainAll(c, 0, size()) > 0);
	}

	/**
	 * Keeps only the elements in this list between start and end index that
	 * are in <code>c</code>. 
	 * 
	 * @param c a collection of elements to retain
	 * @return the number of items removed
	 */
	int retainAll(Collection<?> c, int start, int end)
	{
		int modified = 0;
		// Entries are freed and removed through the iterator so the walk continues without
		// reindexing; the count returned lets a SubList shrink its end by the same amount.
		ListIterator<CollectionsDataFile.Entry> it = entries.listIterator(start);
		CollectionsDataFile.Entry obj;
		int i = start;
		while(it.hasNext() && i < end)
		{
			obj = it.next();
			if (!c.contains(obj.get()))
			{
				freeEntry(obj);
				it.remove();
				modified++;
			}

			i++;
		}

		if (modified > 0)
		{
			modCount++;
		}

		return(modified);
	}

	public boolean remove(Object element)
	{
		return(remove(element, 0, size()));
	}

	/**
	 * Removes the object element, looking only between index start (inclusive) and end (exclusive)
	 * 
	 * @param element the element to remove
	 * @param start the start index
	 * @param end the end index
	 */
	boolean remove(Object element, int start, int end)
	{
		CollectionsDataFile.Entry obj = findEntry(element, start, end);
		// Only the entry found inside the range is freed, and modCount is bumped only when the
		// backing list reports a removal.
		boolean success = obj == null ? false : entries.remove(obj);
		if (obj != null)
		{
			freeEntry(obj);
		}

		if (success)
		{
			modCount++;
		}

		return(success);
	}

	public E remove(int index)
	{
		// LinkedList.remove throws on a bad index before anything is freed.
		CollectionsDataFile.Entry obj = entries.remove(index);
		E val = freeEntry(obj);
		modCount++;
		return(val);
	}

	public E removeFirst()
	{
		CollectionsDataFile.Entry obj = entries.removeFirst();
		E val = freeEntry(obj);
		modCount++;
		return(val);
	}
	
	public E removeLast()
	{
		CollectionsDataFile.Entry obj = entries.removeLast();
		E val = freeEntry(obj);
		modCount++;
		return(val);
	}
			
	public boolean removeAll(Collection<?> c)
	{
		return(removeAll(c, 0, size()) > 0);
	}

	/**
	 * Removes the supplied list of objects from between index start (inclusive) and end (exclusive).
	 * 
	 * @param c a collection of elements to remove
	 * 
	 * @return the number of items removed
	 */
	int removeAll(Collection<?> c, int start, int end)
	{
		int modified = 0;
		// Same walk as retainAll with the test inverted: entries whose value is in c are freed and
		// dropped.
		ListIterator<CollectionsDataFile.Entry> it = entries.listIterator(start);
		CollectionsDataFile.Entry obj;
		int i = start;
		while(it.hasNext() && i < end)
		{
			obj = it.next();
			if (c.contains(obj.get()))
			{
				freeEntry(obj);
				it.remove();
				modified++;
			}

			i++;
		}

		if (modified > 0)
		{
			modCount++;
		}

		return(modified);
	}

	/** 
	 * Removes the elements from index start (inclusive) to end (exclusive)
	 */
	void removeRange(int start, int end)
	{
		int modified = 0;
		// Removing through the iterator shifts later items down, so end is decremented instead of
		// start being advanced; removeRange(1, 4) on five items runs three times and leaves items
		// 0 and 4.
		ListIterator<CollectionsDataFile.Entry> it = entries.listIterator(start);
		CollectionsDataFile.Entry obj;
		while(it.hasNext() && start < end)
		{
			obj = it.next();
			freeEntry(obj);
			it.remove();
			end--;
			modified++;
		}

		if (modified > 0)
		{
			modCount++;
		}
	}

	public boolean isEmpty()
	{
		return(entries.isEmpty());
	}

	public int size()
	{
		return(entries.size());
	}

	public boolean contains(Object element)
	{
		return(findEntry(element, 0, size()) != null);
	}

	public boolean containsAll(Collection<?> c)
	{
		return(containsAll(c, 0, size()));
	}

	boolean containsAll(Collection<?> c, int start, int end)
	{
		// A working copy of c is whittled down as matches are found, and the scan ends early once
		// it is empty; an empty c returns true even on an empty list.
		List<Object> lstWork = new ArrayList<Object>(c);
		Object objWork;
		ListIterator<CollectionsDataFile.Entry> itEntry = entries.listIterator(start);
		CollectionsDataFile.Entry entry;
		int i = start;
		while(itEntry.hasNext() && i < end)
		{
			entry = itEntry.next();
			// Walks backwards so removing at ii doesn't shift the elements still to be checked,
			// and one entry can match several duplicates in c.
			for (int ii = lstWork.size() - 1; ii >= 0; ii--)
			{
				objWork = lstWork.get(ii);
				if (entry.carries(objWork))
				{
					lstWork.remove(ii);
				}
			}

			if (lstWork.isEmpty())
			{
				return(true);
			}

			i++;
		}

		return(lstWork.isEmpty());
	}

	public int indexOf(Object element)
	{
		return(indexOf(element, 0, size()));
	}

	int indexOf(Object element, int start, int end)
	{
		ListIterator<CollectionsDataFile.Entry> it = entries.listIterator(start);
		CollectionsDataFile.Entry obj;
		int i = start;
		while(it.hasNext() && i < end)
		{
			obj = it.next();
			if (obj.carries(element))
			{
				// The result is relative to start, so a SubList gets an index inside its own view.
				return(i - start);
			}

			i++;
		}

		return(-1);
	}

	public int lastIndexOf(Object element)
	{
		return(lastIndexOf(element, 0, size()));
	}

	int lastIndexOf(Object element, int start, int end)
	{
		// Starts past the last element of the range and walks backwards; for [a, b, a] searching a
		// over 0..3, the first entry seen is index 2, which is returned.
		ListIterator<CollectionsDataFile.Entry> it = entries.listIterator(end);
		CollectionsDataFile.Entry obj;
		int i = end - 1;
		while(it.hasPrevious() && i >= start)
		{
			obj = it.previous();
			if (obj.carries(element))
			{
				return(i - start);
			}

			i--;
		}

		return(-1);
	}

	public E peek()
	{
		// The emptiness test comes first because peek() on an empty LinkedList returns null, which
		// can't be dereferenced.
		return(isEmpty() ? null : (E)entries.peek().get());
	}

	public E element()
	{
		//this throws the proper exception for free
		return((E)entries.element().get());
	}

	public E poll()
	{
		boolean isEmpty = isEmpty();
		// poll() is only called when the list is non-empty, so freeEntry never receives null and
		// modCount only moves when something was taken.
		E val = isEmpty ? null : freeEntry(entries.poll());
		if (!isEmpty)
		{
			modCount++;
		}

		return(val);
	}

	public E remove()
	{
		// LinkedList.remove() throws NoSuchElementException on an empty list before freeEntry
		// runs.
		E val = freeEntry(entries.remove());
		modCount++;
		return(val);
	}

	public boolean offer(E o)
	{
		CollectionsDataFile.Entry obj = createEntry(o);
		boolean success = entries.offer(obj);
		if (success)
		{
			modCount++;
		}
		else
		{
			freeEntry(obj);
		}

		return(success);
	}

	public List<E> subList(int fromIndex, int toIndex)
	{
		// A bad range throws IllegalArgumentException rather than IndexOutOfBoundsException;
		// fromIndex equal to toIndex gives an empty view.
		if (fromIndex < 0 || fromIndex > toIndex || toIndex > size())
		{
			throw(new IllegalArgumentException(ModuleITKOUtils.resources.get("autogen.util.DiskBasedList.str.0", new String[0])));
		}

		// A null parent marks a top-level view, which takes its expected count straight from this
		// list.
		return(new SubList<E>(this, null, fromIndex, toIndex));
	}

	public Iterator<E> iterator()
	{
		return(listIterator());
	}

	public ListIterator<E> listIterator()
	{
		return(listIterator(0));
	}

	public ListIterator<E> listIterator(int index)
	{
		// index may equal size, which places the cursor after the last element.
		if (index < 0 || index > entries.size())
		{
			throw(new IndexOutOfBoundsException(ModuleITKOUtils.resources.get("autogen.util.DiskBasedList.str.1", new Object[]{Integer.valueOf(index)})));
		}

		// The full list is walked with bounds 0 and size and no SubList to update.
		return(new EntryIterator<E>(this, null, 0, entries.size(), index));
	}

	public Object[] toArray()
	{
		return(toArray(0, size()));
	}

	Object[] toArray(int start, int end)
	{
		// The array is sized from the range, not from the current size of entries.
		int size = end - start;
		Object[] val = new Object[size];
		int cursor = 0;
		ListIterator<CollectionsDataFile.Entry> it = entries.listIterator(start);
		while(it.hasNext() && cursor < size)
		{
			val[cursor++] = (it.next().get());
		}

		return(val);
	}

	@SuppressWarnings("unchecked")
	public <T> T[] toArray(T[] a)
	{
		return(toArray(a, 0, size()));
	}

	@SuppressWarnings("unchecked")
	<T> T[] toArray(T[] a, int start, int end)
	{
		int cursor = 0;
		int size = end - start;
		// A too-small array is replaced by a new one of the same component type; any slots past
		// the copied elements are set to null.
		if (a.length < size)
		{
			a = (T[])Array.newInstance(a.getClass().getComponentType(), size);
		}

		ListIterator<CollectionsDataFile.Entry> it = entries.listIterator(start);
		while(it.hasNext() && cursor < size)
		{
			a[cursor++] = (T)it.next().get();
		}

		for ( ; cursor < a.length; cursor++)
		{
			a[cursor] = null;
		}

		return(a);
	}

	public void clear()
	{
		// Goes through removeRange so every entry is freed and not just dropped from the list.
		removeRange(0, size());
	}

	public void destroy()
	{
		// Only a private data file is destroyed here; a list using null leaves its entries to
		// free() alone.
		if (dataFile != null)
		{
			dataFile.destroy();
		}
	}

	/**
	 * Returns a toString, which will not cause the keys to come into memory, but
	 * a toString of the objects will.
	 * 
	 * @return a string of the objects
	 */
	public String toString()
	{
		StringBuilder buf = new StringBuilder();
		buf.append('[');
		for (CollectionsDataFile.Entry obj : entries)
		{
			// Entries are compared by identity with the first one, so the separator goes before
			// every entry but the first.
			if (obj != entries.getFirst())
			{
				buf.append(", ");
			}

			// get() is called on each entry, so printing brings every value into memory.
			buf.append(obj.get());
		}

		buf.append(']');
		return(buf.toString());
	}

	/**
	 * Remove potential data file keys
	 */
	protected void finalize()
	{
		// Frees every entry when the list is collected, so its keys are released even if clear()
		// was never called.
		clear();
	}

	/**
	 * An iterator which implements ListIterator
	 *
	 * @param <E> the element type
	 */
	private static final class EntryIterator<E> implements ListIterator<E>
	{
		/**
		 * The iterator keeps absolute positions in the full entry list; start and end bound the
		 * range it may walk.
		 */
		private DiskBasedList<E> list;
		private ListIterator<CollectionsDataFile.Entry> control;
		private int start;
		private int end;
		/**
		 * The entry last returned by next() or previous(); null after remove() or add(), which
		 * makes a following remove() or set() throw IllegalStateException.
		 */
		private CollectionsDataFile.Entry mostRecent;
		private SubList<E> sublist;

		EntryIterator(DiskBasedList<E> list, SubList<E> sublist, int start, int end, int pos)
		{
			// control runs over the whole backing list, starting at the absolute position pos.
			this.control = list.entries.listIterator(pos);
			this.list = list;
			this.sublist = sublist;
			this.start = start;
			this.end = end;
			this.mostRecent = null;
		}

		public boolean hasNext()
		{
			// Bounded by end rather than by the backing list, so a SubList iterator stops at its
			// view's edge.
			return(control.nextIndex() < end);
		}

		public E next()
		{
			if (hasNext())
			{
				mostRecent = control.next();
				return((E)mostRecent.get());
			}

			throw(new NoSuchElementException(ModuleITKOUtils.resources.get("autogen.util.DiskBasedList.EntryIterator.str.0", new String[0])));
		}

		public int nextIndex()
		{
			// Subtracting start turns the absolute position into an index inside the view.
			return(control.nextIndex() - start);
		}

		public boolean hasPrevious()
		{
			return(control.previousIndex() >= start);
		}

		public E previous()
		{
			if (hasPrevious())
			{
				mostRecent = control.previous();
				return((E)mostRecent.get());
			}

			throw(new NoSuchElementException(ModuleITKOUtils.resources.get("autogen.util.DiskBasedList.EntryIterator.str.1", new String[0])));
		}

		public int previousIndex()
		{
			return(control.previousIndex() - start);
		}

		public void remove()
		{
			if (mostRecent == null)
			{
				throw(new IllegalStateException(ModuleITKOUtils.resources.get("autogen.util.DiskBasedList.EntryIterator.str.2", new String[0])));
			}

			// The entry is freed before being unlinked, and end shrinks so hasNext() keeps the
			// same upper bound relative to the remaining items.
			list.freeEntry(mostRecent);
			control.remove();
			mostRecent = null;
			end--;
			if (sublist != null)
			{
				// The owning view, and through moveEnd every enclosing view, must shrink too or it
				// would overlap the next element.
				sublist.moveEnd(-1);
			}
			// Bumping the list's count and syncing the view together keeps the view usable after a
			// change made through its own iterator.
			bumpModCount();
		}

		public void set(E e)
		{
			if (mostRecent == null)
			{
				throw(new IllegalStateException(ModuleITKOUtils.resources.get("autogen.util.DiskBasedList.EntryIterator.str.3", new String[0])));
			}

			list.freeEntry(mostRecent);
			// The old entry is freed and a new pushed entry takes its slot; set() leaves modCount
			// unchanged, as the size stays the same.
			control.set(mostRecent = list.createEntry(e));
		}

		public void add(E e)
		{
			// The new entry goes in before the cursor, so a later next() returns the element that
			// followed it.
			control.add(list.createEntry(e));
			mostRecent = null;
			end++;
			if (sublist != null)
			{
				sublist.moveEnd(1);
			}
			bumpModCount();
		}

		private void bumpModCount()
		{
			list.modCount++;
			if (sublist != null)
			{
				// Syncing the view, and through it every parent view, keeps their checks from
				// failing on this iterator's own change.
				sublist.syncModCount();
			}
		}
	}

	/**
	 * A view of a range of the list, backed by the list itself
	 *
	 * @param <E> the element type
	 */
	private static final class SubList<E> implements List<E>
	{
		/**
		 * The root list; every index sent to it is offset by start.
		 */
		private DiskBasedList<E> list;
		/**
		 * The enclosing view, or null; every size change and mod count sync is passed up to it.
		 */
		private SubList<E> parent;
		private int start;
		private int end;
		private int expectedModCount;

		SubList(DiskBasedList<E> list, SubList<E> parent, int start, int end)
		{
			this.list = list;
			this.parent = parent;
			this.start = start;
			this.end = end;
			// A nested view copies its parent's expected count, so it is valid exactly when the
			// parent is.
			this.expectedModCount = (parent == null ? list.modCount : parent.expectedModCount);
		}

		public boolean add(E e)
		{
			checkForComodification();
			// Appending at the view's end inserts into the root list just before the element that
			// follows the view.
			list.add(end, e);
			syncModCount();
			// The view grows by one; moveEnd also widens every parent, whose range contains this
			// one.
			moveEnd(1);
			return(true);
		}

		public void add(int index, E element)
		{
			checkRange(index, true);
			checkForComodification();
			list.add(index + start, element);
			syncModCount();
			moveEnd(1);
		}

		public boolean addAll(Collection<? extends E> c)
		{
			return(addAll(size(), c));
		}

		public boolean addAll(int index, Collection<? extends E> c)
		{
			int oldSize = list.size();
			checkRange(index, true);
			checkForComodification();
			boolean result = list.addAll(index + start, c);
			if (result)
			{
				// The growth of the root list is the number actually inserted, so the end moves by
				// that amount.
				moveEnd(list.size() - oldSize);
				syncModCount();
			}

			return(result);
		}

		public E get(int index)
		{
			checkRange(index, false);
			checkForComodification();
			return(list.get(index + start));
		}

		public E set(int index, E e)
		{
			checkRange(index, false);
			checkForComodification();
			E result = list.set(index + start, e);
			syncModCount();
			return(result);
		}

		public E remove(int index)
		{
			checkRange(index, false);
			checkForComodification();
			E result = list.remove(index + start);
			syncModCount();
			moveEnd(-1);
			return(result);
		}

		public boolean remove(Object o)
		{
			checkForComodification();
			// The search is limited to the view's range, so an equal element outside it is left
			// alone.
			boolean result = list.remove(o, start, end);
			if (result)
			{
				syncModCount();
				moveEnd(-1);
			}

			return(result);
		}

		public int indexOf(Object o)
		{
			checkForComodification();
			return(list.indexOf(o, start, end));
		}

		public int lastIndexOf(Object o)
		{
			checkForComodification();
			return(list.lastIndexOf(o, start, end));
		}

		public void clear()
		{
			if (start < end)
			{
				checkForComodification();
				list.removeRange(start, end);
				// start - end is negative, so the view and its parents shrink to an empty range at
				// start.
				moveEnd(start - end);
				syncModCount();
			}
		}

		public boolean contains(Object o)
		{
			checkForComodification();
			return(list.findEntry(o, start, end) != null);
		}

		public boolean containsAll(Collection<?> c)
		{
			checkForComodification();
			return(list.containsAll(c, start, end));
		}

		public boolean retainAll(Collection<?> c)
		{
			checkForComodification();
			// Every entry outside c in the view is freed; the returned count shrinks this view and
			// its parents by that many.
			int result = list.retainAll(c, start, end);
			syncModCount();
			moveEnd(-result);
			return(result > 0);
		}

		public boolean removeAll(Collection<?> c)
		{
			checkForComodification();
			int result = list.removeAll(c, start, end);
			syncModCount();
			moveEnd(-result);
			return(result > 0);
		}

		public List<E> subList(int fromIndex, int toIndex)
		{
			if (fromIndex < 0 || fromIndex > toIndex || toIndex > size())
			{
				throw(new IllegalArgumentException(ModuleITKOUtils.resources.get("autogen.util.DiskBasedList.str.0", new String[0])));
			}
			checkForComodification();
			// The nested view's bounds are converted to absolute positions in the root list, and
			// it is linked to this view so its changes move this view's end too.
			return(new SubList<E>(list, this, fromIndex + start, toIndex + start));
		}

		public Iterator<E> iterator()
		{
			return(listIterator());
		}

		public ListIterator<E> listIterator()
		{
			return(listIterator(0));
		}

		public ListIterator<E> listIterator(int index)
		{
			if (index < 0 || index > size())
			{
				throw(new IndexOutOfBoundsException(ModuleITKOUtils.resources.get("autogen.util.DiskBasedList.str.1", new Object[]{Integer.valueOf(index)})));
			}
			checkForComodification();
			// The iterator gets this view's absolute bounds and a link back, so its add() and
			// remove() move the view's end.
			return(new EntryIterator<E>(list, this, start, end, index + start));
		}

		public boolean isEmpty()
		{
			checkForComodification();
			return(start == end);
		}

		public int size()
		{	
			checkForComodification();
			return(end - start);
		}

		public Object[] toArray()
		{
			checkForComodification();
			return(list.toArray(start, end));
		}

		public <T> T[] toArray(T[] a)
		{
			checkForComodification();
			return(list.toArray(a, start, end));
		}

		private void checkRange(int index, boolean insert)
		{
			// Inserts may use index == size(), reads may not: with three elements, add accepts 0
			// to 3 and get accepts 0 to 2.
			int max = size() + (insert ? 1 : 0);
			if (index < 0 || index >= max)
			{
				throw(new IndexOutOfBoundsException(ModuleITKOUtils.resources.get("autogen.util.DiskBasedList.SubList.str.0", new String[0])));
			}
		}

		private void checkForComodification()
		{
			// Any structural change to the root list made outside this view, or outside a child
			// view that syncs upward, invalidates the view.
			if (expectedModCount != list.modCount)
			{
				throw(new ConcurrentModificationException(ModuleITKOUtils.resources.get("autogen.util.DiskBasedList.SubList.str.1", new String[0])));
			}
		}

		private void syncModCount()
		{
			// Called after each change made through this view so its own edits don't trip the
			// check; it runs up the parent chain.
			expectedModCount = list.modCount;
			if (parent != null)
			{
				parent.syncModCount();
			}
		}

		/**
		 * Moves the end of this view and of every enclosing view by delta.
		 */
		private void moveEnd(int delta)
		{
			// Parents hold this range inside their own, so each one's end moves by the same delta.
			end += delta;
			if (parent != null)
			{
				parent.moveEnd(delta);
			}
		}
	}
}
