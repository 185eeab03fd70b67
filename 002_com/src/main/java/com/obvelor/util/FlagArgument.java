/*
 * Defines a command-line argument with short and long tags that never turns text into a value.
 */
package com.obvelor.util;

public class FlagArgument extends CmdLineArgument<Object> {

	public FlagArgument(char shortTag, String longTag, String description) {
		super(shortTag, longTag, null, description);
	}

	@Override
	public Object asObject(String text) {
		// Every call fails, so callers must not ask this argument to convert text.
		throw new UnsupportedOperationException();
	}
}
