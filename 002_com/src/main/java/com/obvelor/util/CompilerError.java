/*
 * Holds one compiler diagnostic (source file, start line and column, headline message and detail
 * text) as a Serializable value, and renders it as "file:line: message" with the detail on the
 * next line.
 */
package com.obvelor.util;

import java.io.Serializable;

/**
 * Container for information about a compiler error.
 */
public class CompilerError implements Serializable
{
	private static final long serialVersionUID = 6353710313601594488L;

	private int startline;
	private String file, message, detailedMessage;

	private int startcolumn;

	public CompilerError( String file, int startline, int startcolumn, String message, String detailedMessage )
	{
		this.file = file;
		this.startline = startline;
		this.startcolumn = startcolumn;
		this.message = message;
		this.detailedMessage = detailedMessage;
	}
	/**
	 * Message-only form: file and detailedMessage stay null and both positions stay 0.
	 */
	public CompilerError( String message )
	{
		this.message = message;
	}

	public String getFile()
	{
		return file;
	}

	public int getStartLine()
	{
		return startline;
	}

	public int getStartColumn()
	{
		return startcolumn;
	}

	public String getMessage()
	{
		return message;
	}

	public String getDetailedMessage()
	{
		return detailedMessage;
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append( file ).append( ":" ).append( startline );
		buf.append( ": " ).append( message ).append( "\n" ).append( detailedMessage );
		return buf.toString();
	}
}
