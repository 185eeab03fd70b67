/*
 * Holds the text of a leaf element: it stores whatever value the parser sets and rejects any child
 * element with IllegalArgumentException.
 */
package com.obvelor.util.documentparser;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.DocumentParser;

import org.xml.sax.Attributes;

public class TextContext extends DocumentParser.Context {
	@NonNls
	public static final String copyrightNotice = "Copyright 2013 Sample Vendor.  All rights reserved";
	/**
	 * Null until set; ChildTextContext resets it after each element.
	 */
	private String text;

	@Override
	protected DocumentParser.Context getNextContext(String tag, Attributes attributes)
			throws Exception {
		throw new IllegalArgumentException("No child elements allowed here");
	}

	@Override
	protected void setElementValue(String text) {
		this.text = text;
	}

	public String getElementValue() {
		return this.text;
	}
}
