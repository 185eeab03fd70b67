/*
 * Fixed-length byte field whose buffer size never changes after construction.
 */
package com.obvelor.util.versioneddata;

import com.obvelor.lisa.annotations.NonNls;

import java.util.Arrays;

public class FixedField extends SimpleField
{
	@NonNls
	public static final String copyrightNotice = "Copyright 2013 Example Corp.  All rights reserved";

	public FixedField(String name, int len)
	{
		super(name);
		data = new byte[len];
	}

	public void setData(byte[] newData)
	{
		setData(newData, (byte)0);
	}

	public void setData(byte[] newData, byte padder)
	{
		// setData pads the whole buffer and then copies as much as fits: with length 4, {1,2}
		// gives {1,2,0,0}, while longer input is cut off.
		Arrays.fill(data, padder);
		if (newData != null)
		{
			int bytesToCopy = StrictMath.min(data.length, newData.length);
			System.arraycopy(newData, 0, data, 0, bytesToCopy);
		}
	}
}
