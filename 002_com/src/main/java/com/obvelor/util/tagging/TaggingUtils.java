package com.obvelor.util.tagging;

import com.obvelor.lisa.annotations.NonNls;

import java.util.regex.Pattern;

/**
 * Tag names are checked against one precompiled pattern shared by all callers.
 */
public class TaggingUtils {

	static final public @NonNls String copyrightNotice = "Copyright 2014 Example Corp.  All rights reserved";

	private static final @NonNls String VALID_TAG_REGEX = "[\\p{IsAlphabetic}\\p{Digit}][\\p{IsAlphabetic}\\p{Digit}\\.\\$\\-\\_]*";
	private static final Pattern VALID_TAG_PATTERN = Pattern.compile(VALID_TAG_REGEX);

	/**
	 * <p>
	 * Validate that given tag name is OK acording to rules we would like to
	 * have and return true if things are OK and false if we get bad tagName.
	 * Allowed characters are alphabetical and digital or following special symbols:
	 * <ul>
	 *   <li>.</li>
	 *   <li>$</li>
	 *   <li>-</li>
	 *   <li>_</li>
	 * </ul>
	 * And it shall begin with alphabetical or digital character.
	 * </p>
	 * @param tagName to validate
	 * @return true if name is valid, otherwise - false.
	 */
	static public boolean isValid(String tagName)
	{
		// matches() must cover the whole name, so an empty name fails on the required first
		// character and a null name throws. IsAlphabetic accepts any Unicode letter, not only
		// ASCII.
		return VALID_TAG_PATTERN.matcher(tagName).matches();
	}

}
