/*
 * Gathers the text of child elements with the given tag names. For those tags, getNextContext
 * hands off to one shared TextContext, and any other tag stays here. When an element completes,
 * its text is appended to that tag's list in document order and then cleared.
 */
package com.obvelor.util.documentparser;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.DocumentParser;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;

public class ChildTextContext extends DocumentParser.Context {
	@NonNls
	public static final String copyrightNotice = "Copyright 2013 Sample Vendor.  All rights reserved";
	private final Map<String, List<String>> textMap = new HashMap<>();

	private final TextContext textContext = new TextContext();

	public ChildTextContext(String[] tags) {
		for (String tag : tags)
			textMap.put(tag, new LinkedList<>());
	}

	@Override
	protected DocumentParser.Context getNextContext(String tag, Attributes attributes)
			throws Exception {
		if (textMap.containsKey(tag)) {
			return textContext;
		}
		return this;
	}

	@Override
	protected void childElementComplete(String tag) {
		List<String> texts = textMap.get(tag);
		if (texts != null) {
			texts.add(textContext.getElementValue());
		}

		textContext.setElementValue(null);
	}

	public Set<String> getTags() {
		return textMap.keySet();
	}

	/**
	 * Returns the live list, or null for a tag not given.
	 */
	public List<String> getTexts(String tag) {
		return textMap.get(tag);
	}
}
