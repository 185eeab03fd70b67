package com.obvelor.util.versioneddata;

interface Referenceable {

	/**
	 * Supplies the extent used to look up the referenced field.
	 */
	void setReference(ReferencedExtent extent);
	
}
