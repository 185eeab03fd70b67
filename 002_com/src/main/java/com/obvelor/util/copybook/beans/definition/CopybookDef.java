/*
 * Pairs a copybook file name with the root ItemDef of its item tree.
 */
package com.obvelor.util.copybook.beans.definition;

public class CopybookDef {
	private String filename;
	private ItemDef rootNode;




	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public ItemDef getRootNode() {
		return rootNode;
	}
	public void setRootNode(ItemDef rootNode) {
		this.rootNode = rootNode;
	}
}
