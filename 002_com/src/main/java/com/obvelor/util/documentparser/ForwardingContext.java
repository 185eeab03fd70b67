/*
 * Skips over elements until one matches a tag name and a set of attribute values, then hands that
 * element to the given context; unmatched elements keep this context.
 */
package com.obvelor.util.documentparser;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.DocumentParser;

import java.util.Map;

import org.xml.sax.Attributes;

public class ForwardingContext extends DocumentParser.Context {
	@NonNls
	public static final String copyrightNotice = "Copyright 2013 Sample Vendor.  All rights reserved";
	private final String tagToMatch;
	private final Map<String, String> attributesToMatch;
	private final DocumentParser.Context nextContext;

	public ForwardingContext(String tagToMatch, Map<String, String> attributesToMatch,
			DocumentParser.Context nextContext) {
		this.tagToMatch = tagToMatch;
		this.attributesToMatch = attributesToMatch;
		this.nextContext = nextContext;
	}

	@Override
	protected DocumentParser.Context getNextContext(String tag, Attributes attributes)
			throws Exception {
		if ((tagMatches(tag)) && (attributesMatch(attributes))) {
			return nextContext;
		}

		return this;
	}

	private boolean tagMatches(String tag) {
		// A null tag matches every tag.
		return (tagToMatch == null) || (tagToMatch.equals(tag));
	}

	/**
	 * A null map matches any element. For each key, a null expected value requires the attribute
	 * to be absent; otherwise the values must be equal, so {type: x} fails for type="y" or for a
	 * missing type.
	 */
	private boolean attributesMatch(Attributes attributes) {
		if (attributesToMatch == null) {
			return true;
		}
		for (String key : attributesToMatch.keySet()) {
			String valueToMatch = attributesToMatch.get(key);
			String value = attributes.getValue(key);
			if ((valueToMatch == null) && (value == null))
				continue;
			if ((valueToMatch == null) || (!valueToMatch.equals(value)))
				return false;
		}
		return true;
	}
}
