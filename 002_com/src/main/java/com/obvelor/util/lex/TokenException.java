package com.obvelor.util.lex;

import com.obvelor.util.module.ModuleITKOUtils;

/**
 * Exception caused by an exception in the parsing process.
 */
public final class TokenException extends RuntimeException {

    /** The line number where the exception occurred. */
    private int line;

    /** The column number where the exception occurred. */
    private int column;

    /**
     * Creates a new TokenException.
     *
     * @param message the exception message
     * @param line the line number
     * @param column the column number
     * @param parent the parent exception
     */
    TokenException(String message, int line, int column, Throwable parent) {
        // Line and column are formatted into the message and also kept as fields for callers.
        super(ModuleITKOUtils.resources.get("autogen.util.lex.TokenException.str.0",
                new Object[]{message,line,column}), parent);
        // Only classes in this package can construct this exception.
        this.line = line;
        this.column = column;
    }

    /**
     * Returns the line number of this exception.
     *
     * @return an int
     */
    public int getLineNumber() {
        return line;
    }

    /**
     * Returns the column number of this exception.
     *
     * @return an int
     */
    public int getColumnNumber() {
        return column;
    }
}
