/*
 * Describes an extent either as a constant count or as a reference text naming one or more
 * integral fields.
 */
package com.obvelor.util.versioneddata;

import com.obvelor.lisa.annotations.NonNls;

final class ExtentInfo
{
	@NonNls
	public static final String copyrightNotice = "Copyright 2013 Example Corp.  All rights reserved";

	private int extent;
	private String reference;

	ExtentInfo(int extent)
	{
		this.extent = extent;
		reference = null;
	}

	ExtentInfo(String reference)
	{
		// MIN_VALUE keeps isConstant false for every reference-based extent.
		extent = Integer.MIN_VALUE;
		this.reference = reference;
	}

	boolean isConstant()
	{
		// Positive only; parseExtentInfo rejects constants below 1.
		return extent > 0;
	}

	int getExtent()
	{
		return extent;
	}

	String getReference()
	{
		return reference;
	}

	@Override
	public String toString()
	{
		return (isConstant() ? Integer.toString(extent) : reference);
	}
}
