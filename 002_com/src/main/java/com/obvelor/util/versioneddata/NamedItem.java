package com.obvelor.util.versioneddata;

/**
 * Base of everything that carries a name in a data definition: the data items and their factories.
 */
public abstract class NamedItem {

    private String name;

    protected NamedItem(String name) {
	this.name = name;
    }
    /**
     * Returns the name of this item.
     * @return the name.
     */
    public String getName() {
	return name;
    }
    void setName(String name) {
	this.name = name;
    }
}
