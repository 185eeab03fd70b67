/*
 * Chain step that claims only null and prints it as "(null)"; any other value goes to the
 * successor, or is printed as "(value)" if there is none.
 */
package com.obvelor.util.helpers;

import com.obvelor.lisa.annotations.NonNls;

public class NullToStringConverter extends ToStringConverter {
	@NonNls
	public static final String copyrightNotice = "Copyright 2013 Sample Vendor.  All rights reserved"; //$NON-NLS-1$

	public NullToStringConverter(ToStringConverter successor) {
		super(successor);
	}

	@Override
	protected boolean isHandler(Object obj) {
		return obj == null;
	}

	@Override
	@NonNls
	protected StringBuilder toStringBuilder(Object obj, StringBuilder sb) {
		sb.append("(null)"); //$NON-NLS-1$
		return sb;
	}

}
