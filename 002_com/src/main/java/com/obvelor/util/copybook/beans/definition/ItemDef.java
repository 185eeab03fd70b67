/*
 * Implements the copybook item tree with definition items whose properties live in a string
 * attribute map. The name and occurs count are read from the "name" and "occurs" keys. The
 * grouping flag follows the child list: adding a child sets it and removing the last one clears
 * it. setChildren sets it only for a non-empty list and otherwise leaves it unchanged.
 */
package com.obvelor.util.copybook.beans.definition;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.obvelor.util.copybook.beans.AbstractItem;

import java.util.List;
import java.util.Map;

public class ItemDef extends AbstractItem<ItemDef>
{
	private Map<String, String> attributes = Maps.newHashMap();
	private boolean isGrouping = false;
	private List<ItemDef> children = Lists.newArrayList();
	private ItemDef copybookOwner;

	@Override
	public String getName()
	{
		return getAttribute("name");
	}

	public boolean hasAttribute(String attrName)
	{
		return getAttributes().containsKey(attrName);
	}

	public Map<String, String> getAttributes()
	{
		return attributes;
	}

	public String getAttribute(String attrName)
	{
		return getAttributes().get(attrName);
	}

	/**
	 * Stores the given map itself, so later setAttribute calls write into the caller's map.
	 */
	public void setAttributes(Map<String, String> attributes)
	{
		this.attributes = attributes;
	}

	public void setAttribute(String attrName, String attrValue)
	{
		getAttributes().put(attrName, attrValue);
	}

	public List<ItemDef> getChildren()
	{
		return children;
	}

	public void setChildren(List<ItemDef> children)
	{
		this.children = children;

		if(children.size() > 0)
		{
			setGrouping(true);
		}
	}

	@Override
	public void addChild(ItemDef child)
	{
		getChildren().add(child);
		setGrouping(true);
	}

	@Override
	public void removeChild(ItemDef child)
	{
		getChildren().remove(child);

		if(getChildren().size() == 0)
		{
			setGrouping(false);
		}
	}

	@Override
	public boolean isGrouping()
	{
		return isGrouping;
	}

	public void setGrouping(boolean grouping)
	{
		isGrouping = grouping;
	}

	public boolean hasOccurs()
	{
		return hasAttribute("occurs");
	}

	/**
	 * Defaults to 1 when the attribute is absent; a present but non-numeric value makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public int getOccurs()
	{
		int occurs = 1;

		if (hasAttribute("occurs"))
		{
			occurs = Integer.parseInt(getAttribute("occurs"));
		}

		return occurs;
	}

	@Override
	public ItemDef getCopybookOwner()
	{
		return copybookOwner;
	}

	public void setCopybookOwner(ItemDef copybookOwner)
	{
		this.copybookOwner = copybookOwner;
	}
}
