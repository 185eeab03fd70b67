/*
 * Holds one copybook entry of a mapping in mutable fields that are filled one by one through
 * setters; only file and order have getters, and toString reports every field, with order and
 * maxTimes at 0 until set.
 */
package com.obvelor.util.copybook.beans.mapping;

import com.google.common.base.Objects;
import com.obvelor.lisa.annotations.NonNls;

/**
 * One copybook of a section mapping: the copybook file, its place in the section and how it is recognised.
 */
public class CopybookMapping {
    private String file;
    private String key;
    /**
     * Stays 0 until setOrder is called; nothing here checks its range or whether two mappings
     * share a value.
     */
    private int order = 0;
    private int maxTimes = 0;
    private String name;
    private String lengthField;

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setMaxTimes(int maxTimes) {
        this.maxTimes = maxTimes;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLengthField(String lengthField) {
        this.lengthField = lengthField;
    }

    @Override
    @NonNls
	public String toString()
	{
		// Gives CopybookMapping{name=..., file=..., ...} in the order the fields are added, with
		// an unset text field shown as null.
		return Objects.toStringHelper(this)
			.add("name", name)
			.add("file", file)
			.add("key", key)
			.add("order", order)
			.add("maxTimes", maxTimes)
			.add("lengthField", lengthField)
			.toString();
    }
}
