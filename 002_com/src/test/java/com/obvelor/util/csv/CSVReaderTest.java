/*
 * Tests CSVReader record by record through getLine, which returns one array of field values per
 * line and null at the end of the input. The cases cover quoted fields containing commas and
 * doubled quotes, trimming, empty fields, a blank line, a tab separator given as an escape, and
 * malformed input or separators that must be refused.
 */
package com.obvelor.util.csv;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class CSVReaderTest {

    @Test
    void readsQuotedCommaDoubledQuoteAndEmptyFields() throws Exception {
        // Unquoted fields are trimmed (" age " gives "age"), while the quoted " say ..." keeps its
        // leading space. The trailing blank line reads as a single empty field, and "x," gives an
        // empty second field.
        String text = "name, age ,city\n\"Smith, J\",42,\" say \"\"hi\"\"\"\na,,b\nx,\n\n";
        CSVReader reader = new CSVReader(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        assertArrayEquals(new String[]{"name", "age", "city"}, reader.getLine());
        assertArrayEquals(new String[]{"Smith, J", "42", " say \"hi\""}, reader.getLine());
        assertArrayEquals(new String[]{"a", "", "b"}, reader.getLine());
        assertArrayEquals(new String[]{"x", ""}, reader.getLine());
        assertArrayEquals(new String[]{""}, reader.getLine());
        assertNull(reader.getLine());
        // a character outside the BMP starts a field like any other
        assertArrayEquals(new String[]{"\uD83D\uDE00", "b"}, new CSVReader(new StringReader("\uD83D\uDE00,b\n"), ",").getLine());
    }

    @Test
    void readsTabSeparatedFields() throws Exception {
        // The separator is passed as the two characters backslash and t, and the reader takes it
        // as a tab. The spaces around d are trimmed.
        CSVReader reader = new CSVReader(new StringReader("a\t\"b,c\"\t d \n"), "\\t");
        assertArrayEquals(new String[]{"a", "b,c", "d"}, reader.getLine());
        assertNull(reader.getLine());
    }

    @Test
    void badQuotingAndSeparatorsAreRefused() {
        // Three malformed lines are tried: a quote inside an unquoted field, an unclosed quote,
        // and text after a closing quote. Each must raise IOException.
        for (String line : new String[]{"a\"b\n", "\"open\n", "\"a\"b\n"}) {
            assertThrows(IOException.class, () -> new CSVReader(new StringReader(line), null).getLine(), line);
        }
        // The two-character separator ";;" is refused in the constructor, unlike the \t escape
        // used above.
        assertThrows(IllegalArgumentException.class, () -> new CSVReader(new StringReader(""), ";;"));
    }
}
