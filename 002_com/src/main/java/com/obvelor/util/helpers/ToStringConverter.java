/*
 * Formats values through a chain of converters: each one checks isHandler and either formats the
 * value itself or passes it to its successor. A converter with no successor formats every value it
 * receives, so a chain always produces text, by default the value wrapped in parentheses.
 */
package com.obvelor.util.helpers;

import com.obvelor.lisa.annotations.NonNls;

public abstract class ToStringConverter {
	@NonNls
	public static final String copyrightNotice = "Copyright 2013 Sample Vendor.  All rights reserved"; //$NON-NLS-1$

	private final ToStringConverter successor;

	protected ToStringConverter(ToStringConverter successor) {
		super();
		this.successor = successor;
	}

	protected abstract boolean isHandler(Object obj);

	protected final StringBuilder handle(Object obj, StringBuilder builder) {
		// The successor == null test lets the last link format values that no earlier link
		// claimed.
		if (isHandler(obj) || successor == null) {
			return toStringBuilder(obj, builder);
		} else {
			return successor.handle(obj, builder);
		}
	}

	protected StringBuilder toStringBuilder(Object obj, StringBuilder builder) {
		builder.append("("); //$NON-NLS-1$
		builder.append(obj);
		builder.append(")"); //$NON-NLS-1$
		return builder;
	}

	public String toString(Object obj) {
		if (isHandler(obj) || successor == null) {
			return toStringBuilder(obj, new StringBuilder()).toString();
		} else {
			return successor.toString(obj);
		}
	}
}
