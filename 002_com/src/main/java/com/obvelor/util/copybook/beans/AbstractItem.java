/*
 * Declares the item tree shared by copybook items, plus a name search over it. findChild and
 * findLastChildBefore each build a fresh ItemSearcher, which walks the tree depth first, either in
 * list order or with every child list reversed. The search descends into each grouping item and
 * compares names only on non-grouping items, case-insensitively. Its bound flags are shared across
 * the recursion and cleared after each search.
 */
package com.obvelor.util.copybook.beans;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.List;

public abstract class AbstractItem<T extends AbstractItem<T>>
{
	public abstract String getName();

	public abstract List<T> getChildren();

	public abstract void addChild(T child);

	public abstract void removeChild(T child);

	public abstract boolean isGrouping();

	public abstract AbstractItem<T> getCopybookOwner();

	public T findChild(String itemName)
	{
		return new ItemSearcher<T>(this).findEarliest().searchFor(itemName);
	}

	/**
	 * Walks the tree backwards and starts accepting matches only once the before item is met,
	 * compared by identity, so the result is the nearest preceding item with that name. If before
	 * is never met, the result is null.
	 */
	public T findLastChildBefore(String itemName, AbstractItem<T> before)
	{
		return new ItemSearcher<T>(this).setEndingBound(before).findLatest().searchFor(itemName);
	}

	private static class ItemSearcher<T extends AbstractItem<T>>
	{
		AbstractItem<T> startingBound;
		AbstractItem<T> endingBound;
		AbstractItem<T> root;
		private boolean findEarliest = true;
		/**
		 * Shared by every recursion level: once endBoundReached is set, each enclosing loop in
		 * doSearch breaks too.
		 */
		private boolean startBoundReached = false, endBoundReached = false;

		ItemSearcher(AbstractItem<T> root)
		{
			this.root = root;
		}

		ItemSearcher<T> setStartingBound(AbstractItem<T> after)
		{
			this.startingBound = after;
			return this;
		}

		ItemSearcher<T> setEndingBound(AbstractItem<T> before)
		{
			this.endingBound = before;
			return this;
		}

		ItemSearcher<T> findEarliest()
		{
			this.findEarliest = true;
			return this;
		}

		ItemSearcher<T> findLatest()
		{
			this.findEarliest = false;
			return this;
		}

		ItemSearcher<T> reset()
		{
			this.startBoundReached = false;
			this.endBoundReached = false;

			return this;
		}

		T searchFor(String targetItemName)
		{
			T found = doSearch(root, targetItemName);

			reset();

			return found;
		}

		private T doSearch(AbstractItem<T> root, String targetItemName)
		{
			T found = null;

			for (T child : getIterationList(root))
			{
				checkBounds(child);

				found = checkChildForMatch(child, targetItemName);

				if (found != null || endBoundReached)
				{
					break;
				}
			}

			return found;
		}

		private T checkChildForMatch(T child, String targetItemName)
		{
			// Groups are entered even before the start bound is reached, because the bound may sit
			// at any depth; a group's own name is never compared.
			if (child.isGrouping() && !endBoundReached)
			{
				return doSearch(child, targetItemName);
			}
			else if (startBoundReached && Strings.nullToEmpty(child.getName()).equalsIgnoreCase(targetItemName))
			{
				return child;
			}

			return null;
		}

		private void checkBounds(T child)
		{
			if (!startBoundReached && (getStartBound() == child || getStartBound() == null))
			{
				startBoundReached = true;
			}
			else if (startBoundReached && !endBoundReached)
			{
				if (getEndBound() == child)
				{
					endBoundReached = true;
				}
			}
		}

		private AbstractItem<T> getStartBound()
		{
			// In reverse mode the roles swap, so the ending bound is the first one met.
			return findEarliest ? startingBound : endingBound;
		}

		private AbstractItem<T> getEndBound()
		{
			return findEarliest ? endingBound : startingBound;
		}

		private List<T> getIterationList(AbstractItem<T> tmpRoot)
		{
			return findEarliest ? tmpRoot.getChildren() : Lists.reverse(tmpRoot.getChildren());
		}
	}
}
