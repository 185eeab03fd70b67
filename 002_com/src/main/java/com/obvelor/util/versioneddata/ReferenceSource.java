package com.obvelor.util.versioneddata;

/**
 * Implemented by factories whose item can depend on another named item.
 */
interface ReferenceSource {

	// Name of the referenced item, or null when there is no reference.
	String getReferenceName();
	
}
