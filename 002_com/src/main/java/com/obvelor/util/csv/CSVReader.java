/*
 * Splits delimited text into rows of string fields, reading one physical line at a time from a
 * BufferedReader. getLine collects tokens from getNextToken until it returns null, which marks the
 * end of the row. getNextToken runs a character state machine over the unread rest of the current
 * line and cuts the consumed part off, so the next call resumes after the last separator.
 * categorize gives each character the class the machine switches on. getLineIfNeeded refills the
 * line and raises EOFException at end of input, which getLine turns into a null result.
 */
package com.obvelor.util.csv;

import com.obvelor.util.StreamHelp;
import com.obvelor.util.module.ModuleITKOUtils;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CSVReader {
	private static final Log log = LogFactory.getLog("com.obvelor.util.parsers.CSVReader");
	/**
	 * Joins the lines of a quoted field that spans lines; falls back to CRLF when the property is
	 * unset.
	 */
	static String lineSeparator;

	static {
		lineSeparator = System.getProperty("line.separator");
		if (lineSeparator == null)
			lineSeparator = "\r\n";
	}

	private BufferedReader r;
	/**
	 * Unread rest of the current line, ending in the '\n' appended by getLineIfNeeded; null means
	 * a new line must be read first.
	 */
	private String line = null;

	/**
	 * Set once the end-of-line position has produced its final field, so a trailing separator
	 * yields one empty last field before getNextToken returns null: "a," gives "a", then "" and
	 * then null.
	 */
	private boolean allFieldsDone = true;

	private boolean allowMultiLineFields = false;

	private boolean trim = true;

	private char quote = '"';

	private char separator = ',';

	/**
	 * Count of lines read so far, quoted in parse error messages.
	 */
	private int lineNumber = 0;

	public CSVReader(Reader reader, String separator) {
		if (reader == null) {
			throw new IllegalArgumentException(ModuleITKOUtils.resources.get("autogen.util.csv.CSVReader.str.1", new String[0]));
		}

		// readLine is needed, so other readers are wrapped.
		if ((reader instanceof BufferedReader))
			r = ((BufferedReader) reader);
		else {
			r = new BufferedReader(reader);
		}

		setSeparator(separator);
	}

	public CSVReader(InputStream isNotNull) {
		if (isNotNull == null) {
			throw new IllegalArgumentException(ModuleITKOUtils.resources.get("autogen.util.csv.CSVReader.str.2", new String[0]));
		}
		try {
			// The separator stays the default comma on this path.
			r = ((BufferedReader) StreamHelp.toSafeReader(isNotNull, StreamHelp.DEFAULT_READ_ENCODING));
		} catch (IOException e) {
			throw new IllegalArgumentException(ModuleITKOUtils.resources.get("autogen.util.csv.CSVReader.str.11", new String[0]), e);
		}
	}

	public void setSeparator(char sep) {
		separator = sep;
	}

	/**
	 * The two-character strings backslash-t and backslash-f select tab and form feed, null selects
	 * comma, and any other string longer than one char is rejected.
	 */
	public void setSeparator(String sep) {
		if (sep == null)
			separator = ',';
		else if (sep.equals("\\t"))
			separator = '\t';
		else if (sep.equals("\\f"))
			separator = '\f';
		else if (sep.length() == 1) {
			int cp = sep.codePointAt(0);
			if (Character.charCount(cp) == 1)
				separator = sep.charAt(0);
			else
				throw new IllegalArgumentException(ModuleITKOUtils.resources.get("autogen.util.csv.CSVReader.str.12", new String[0]));
		} else
			throw new IllegalArgumentException(ModuleITKOUtils.resources.get("autogen.util.csv.CSVReader.str.5", new String[0]));
	}

	/**
	 * Dropping the reader makes later reads fail in getLineIfNeeded and makes a second close do
	 * nothing.
	 */
	public void close() throws IOException {
		if (r != null) {
			r.close();
			r = null;
		}
	}

	private String tokenCache;

	public String[] getLine() throws IOException {
		try {
			ArrayList<String> v = new ArrayList<>();

			if (tokenCache != null) {
				v.add(tokenCache);
			}

			// For the line "a,b" the list becomes "a" and "b" before the row-ending null arrives.
			while ((tokenCache = getNextToken()) != null) {
				v.add(tokenCache);
			}

			if (v.size() == 0) {
				return null;
			}
			String[] result = new String[v.size()];
			return v.toArray(result);
		} catch (EOFException eof) {
		}
		return null;
	}

	/**
	 * getNextToken's switches use these state numbers as literals: 0 before a field, 1 in an
	 * unquoted field, 2 inside quotes, 3 just after a quote, 4 in whitespace after a closing
	 * quote.
	 */
	private static final int ST_SEEKING_FIELD = 0;

	private static final int ST_NONESCAPED_FIELD = 1;

	private static final int ST_ESCAPED_FIELD = 2;

	private static final int ST_AFTER_END_QUOTE = 3;

	private static final int ST_SKIPPING_TAIL = 4;

	/**
	 * Character classes returned by categorize, also matched as literals.
	 */
	private static final int EOL = 0;

	private static final int ORDINARY = 1;

	private static final int QUOTE = 2;

	private static final int SEPARATOR = 3;

	private static final int WHITESPACE = 4;

	private String getNextToken() throws IOException {
		StringBuilder token = new StringBuilder(allowMultiLineFields ? 512 : 64);

		// State is declared outside the lines loop, so a quoted field keeps state 2 when it
		// continues onto the next line.
		int state = 0;

		lines: for (;;) {
			getLineIfNeeded();

			for (int i = 0; i < line.length(); i++) {
				int cp = line.codePointAt(i);
				int n = Character.charCount(cp);
				// A supplementary character is kept as ordinary text, and i skips its second char.
				if (n != 1) {
					i += n - 1;
					token.appendCodePoint(cp);
					if (state == 0)
						state = 1;
				} else {
					char ch = line.charAt(i);
					int charType = categorize(ch);

					switch (state) {
					case 0:
						switch (charType) {
						// Whitespace before a field is dropped.
						case 4:
							break;
						case 2:
							state = 2;
							break;

						case 1:
							token.append(ch);
							state = 1;
							break;

						case 3:
							line = line.substring(i + 1);
							return "";

						// If a field already ended here, the row is over; otherwise the row ended
						// right after a separator or is blank and yields one empty field, leaving
						// line unchanged so the next call returns null.
						case 0:
							if (allFieldsDone) {
								line = null;
								return null;
							}

							allFieldsDone = true;
							line = line.substring(i);
							return "";
						}
						break;
					case 1:
						switch (charType) {
						case 4:
							token.append(ch);
							break;
						case 1:
							token.append(ch);
							break;

						// A quote inside an unquoted field is an error.
						case 2:
							throw new IOException(ModuleITKOUtils.resources.get("autogen.util.csv.CSVReader.str.6", new Object[] { Integer.valueOf(lineNumber), token }));

						case 3:
							line = line.substring(i + 1);
							// Unquoted fields are trimmed; quoted fields below keep their spaces.
							return maybeTrim(token.toString());

						case 0:
							line = line.substring(i);
							allFieldsDone = true;
							return maybeTrim(token.toString());
						}
						break;

					case 2:
						switch (charType) {
						case 4:
						case 3:
						case 1:
							token.append(ch);
							break;

						case 2:
							// This quote either closes the field or begins a doubled quote; state
							// 3 decides which.
							state = 3;
							break;

						case 0:
							if (allowMultiLineFields) {
								// quoted field continues on the next line
								token.append(lineSeparator);
								line = null;
								continue lines;
							}

							allFieldsDone = true;
							throw new IOException(ModuleITKOUtils.resources.get("autogen.util.csv.CSVReader.str.7", new Object[] { Integer.valueOf(lineNumber), token }));
						}

						break;
					case 3:
						switch (charType) {
						// Whitespace after a closing quote is allowed only before a separator or
						// the end of the line.
						case 4:
							state = 4;
							break;

						case 1:
							throw new IOException(ModuleITKOUtils.resources.get("autogen.util.csv.CSVReader.str.8", new Object[] { Integer.valueOf(lineNumber), token }));

						// A doubled quote stands for one literal quote, so "a""b" yields a"b.
						case 2:
							token.append(ch);
							state = 2;
							break;

						case 3:
							line = line.substring(i + 1);
							return token.toString();

						case 0:
							line = line.substring(i);
							allFieldsDone = true;
							return token.toString();
						}

						break;
					case 4:
						switch (charType) {
						case 1:
						case 2:
							throw new IOException(ModuleITKOUtils.resources.get("autogen.util.csv.CSVReader.str.9", new Object[] { Integer.valueOf(lineNumber), token }));

						case 3:
							line = line.substring(i + 1);
							return token.toString();

						case 0:
							line = line.substring(i);
							allFieldsDone = true;
							return token.toString();
						}
					}
				}
			}
		}
	}

	/**
	 * Order matters: space, '\r' and '\n' are classed before the quote and separator tests, so
	 * they never act as either, while tab is tested before the control-character rule and so can
	 * serve as a separator.
	 */
	private int categorize(char ch) {
		switch (ch) {
		case '\r':
		case ' ':
		case 'ÿ':
			return 4;

		case '\n':
			return 0;
		}

		if (ch == quote) {
			return 2;
		}

		if (ch == separator) {
			return 3;
		}

		if (('!' <= ch) && (ch <= '~')) {
			return 1;
		}

		// Remaining control characters count as whitespace.
		if (('\000' <= ch) && (ch <= ' ')) {
			return 4;
		}

		if (Character.isWhitespace(ch)) {
			return 4;
		}
		return 1;
	}

	private void getLineIfNeeded() throws IOException {
		if (line == null) {
			if (r == null) {
				throw new IllegalArgumentException(ModuleITKOUtils.resources.get("autogen.util.csv.CSVReader.str.10", new String[0]));
			}

			// A freshly read line has not yet produced its final field.
			allFieldsDone = false;
			line = r.readLine();
			if (line == null) {
				throw new EOFException();
			}
			// readLine strips line terminators, so an explicit '\n' gives the state machine an
			// end-of-line char to act on.
			line = (line + '\n');
			lineNumber += 1;
		}
	}

	private String maybeTrim(String s) {
		if (trim) {
			// trim removes chars up to ' ' from both ends.
			s = s.trim();
		}
		if (log.isDebugEnabled()) {
			log.debug("(getNextToken) token=|" + s + "|");
		}
		return s;
	}
}
