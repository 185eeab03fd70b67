package com.obvelor.util;

import java.io.Serializable;

/**
 * A named string-generator pattern kept in the application's preferences; PrefillCombo offers it
 * as <code>:name: pattern</code> in its pattern menu.
 */
public class StringGeneratorPattern implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String name;
	private String pattern;

	public StringGeneratorPattern(String name, String pattern)
	{
		this.name = name;
		this.pattern = pattern;
	}

	public String getName()
	{
		return name;
	}

	public String getPattern()
	{
		return pattern;
	}
}
