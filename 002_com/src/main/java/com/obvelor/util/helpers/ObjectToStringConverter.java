/*
 * Claims every value, so it ends any chain it is placed in; the inherited format turns 42 into
 * "(42)".
 */
package com.obvelor.util.helpers;

import com.obvelor.lisa.annotations.NonNls;

public class ObjectToStringConverter extends ToStringConverter {
	@NonNls
	public static final String copyrightNotice = "Copyright 2013 Sample Vendor.  All rights reserved"; //$NON-NLS-1$

	public ObjectToStringConverter(ToStringConverter successor) {
		super(successor);
	}

	@Override
	public boolean isHandler(Object obj) {
		return true;
	}

}
