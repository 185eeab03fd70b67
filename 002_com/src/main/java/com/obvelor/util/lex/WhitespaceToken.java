package com.obvelor.util.lex;

import com.obvelor.util.module.ModuleITKOUtils;

/**
 * Represents a series of whitespace characters.
 */
public class WhitespaceToken extends Token {

    /**
     * Returns a string presentation of this whitespace.
     *
     * @return a String
     */
    public String toString() {
        // Shows only the character count: three spaces display as 3.
        return ModuleITKOUtils.resources.get("autogen.util.lex.WhitespaceToken.str.0",
                new Object[]{getText().length()});
    }
}
