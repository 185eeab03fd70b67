/*
 * Tests DataItems, which parses a text definition of binary structures and then reads, builds and
 * writes records by it. DEFS has a nested structure, a bit flag on a count, a counted array, a
 * length-driven byte field, a fixed string, a packed decimal, an optional field added at version
 * 2.0 and a switch on a field's value. The tests read DATA whole at version 1.0, feed it to
 * BufferReader in pieces, and walk a 2.0 record with a visitor; each read is checked by writing
 * the items back and comparing the bytes. Bad definitions must fail while parsing.
 */
package com.obvelor.util.versioneddata;

import static com.obvelor.util.BinaryUtil.fromHex;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvelor.util.lex.TokenException;
import com.obvelor.util.versioneddata.visitor.DataItemVisitor;
import com.obvelor.util.versioneddata.visitor.DataItemVisitorPlugin;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DataItemsTest {

    private static final String DEFS = "Header { magic int; flags short; }\n"
            + "Msg { hdr Header; count byte; urgent boolean(count, 0x80); names [count] zstring;\n"
            + "      len short:le; body byte(len); code string(3, 'x'); amt packed(5,2);\n"
            + "      note? zstring +v2.0; kind byte;\n"
            + "      switch (kind) { case 1: i int; case 2: s zstring; default: d byte; } }";

    private static final byte[] DATA = fromHex("CAFEBABE0007" + "02" + "616200636400" + "0300" + "090807"
            + "486978" + "12345D" + "01" + "0000002A");

    /**
     * JUnit makes a new test instance for each test, so every test gets a fresh DataItems parsed
     * from DEFS.
     */
    private final DataItems items = new DataItems(new StringReader(DEFS));

    @Test
    void readsTheDefinitionAndWritesTheSameBytes() throws IOException {
        // The length check keeps DATA in step with the slicing arithmetic in the next test.
        assertEquals(29, DATA.length);
        Structure m = items.readDataItem("Msg", new Version("1.0"), DATA);

        assertEquals(0xCAFEBABE, ((OrdinalField) m.findItem("hdr/magic")).getInt());
        assertEquals(7, ((OrdinalField) m.findItem("hdr/flags")).getInt());
        assertEquals(2, m.getInt("count"));
        assertFalse(((BitFlag) m.getItem("urgent")).get());
        assertEquals("cd", m.getString("names[1]"));
        assertEquals(3, m.getInt("len"));
        assertArrayEquals(new byte[]{9, 8, 7}, m.getData("body"));
        assertEquals("Hi", m.getString("code"));
        assertEquals(new BigDecimal("-123.45"), ((PackedDecimalField) m.getItem("amt")).getNumber());
        // Read as version 1.0, the note that appears in 2.0 is absent altogether.
        assertNull(m.getItem("note"));
        // The fields of the chosen switch case are reached through the path switch_1.
        assertEquals(42, ((OrdinalField) m.findItem("switch_1/i")).getInt());

        assertArrayEquals(DATA, items.toByteArray(m));
    }

    @Test
    void bufferReaderFedInPiecesGivesTheSameItems() {
        Structure m = items.createDataItem("Msg", new Version("1.0"));
        BufferReader reader = new BufferReader(m);
        boolean more = true;
        // Slices of at most 3 bytes: 29 bytes make ten reads, the last one of 2 bytes. readFrom
        // has to keep returning true until that last slice completes the record.
        for (int at = 0; at < DATA.length; at += 3) {
            assertTrue(more);
            more = reader.readFrom(ByteBuffer.wrap(DATA, at, Math.min(3, DATA.length - at)));
        }
        assertFalse(more);
        assertEquals(7, ((OrdinalField) m.findItem("hdr/flags")).getInt());
        assertEquals("cd", m.getString("names[1]"));
        assertArrayEquals(DATA, items.toByteArray(m));
    }

    @Test
    void visitorWalksWithPaths() throws IOException {
        // read as version 2.0, so the optional note is there: flag 01, then "n"
        byte[] data = fromHex("CAFEBABE0007" + "02" + "616200636400" + "0300" + "090807"
                + "486978" + "12345D" + "016E00" + "01" + "0000002A");
        Structure m = items.readDataItem("Msg", new Version("2.0"), data);
        assertEquals("n", m.getString("note"));

        List<String> calls = new ArrayList<String>();
        // The proxy logs each plugin call as its method name followed by its first argument, which
        // prints as the item's path; every call returns null.
        DataItemVisitorPlugin plugin = (DataItemVisitorPlugin) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{DataItemVisitorPlugin.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + " " + args[0]);
                    return null;
                });
        new DataItemVisitor(plugin).visit(m);

        assertEquals("startStructure [Msg]", calls.get(0));
        assertEquals("endStructure [Msg]", calls.get(calls.size() - 1));
        // Only the first and last calls are checked for order; the others need only appear
        // somewhere.
        for (String call : new String[]{"startStructure [Msg, hdr]", "visitInteger [Msg, hdr, magic]",
                "visitBitFlag [Msg, urgent]", "visitZStringField [Msg, names, element0]",
                "visitBoolean [Msg, note, flag]", "visitZStringField [Msg, note, value]", "visitInteger [Msg, i]"})
            assertTrue(calls.contains(call), call);
    }

    @Test
    void bufferReaderReadsSwitchedAndReferencedStructures() {
        // A second definition uses one case that refers to a named structure and one with an
        // inline structure, each followed by a trailing byte.
        DataItems di = new DataItems(new StringReader(
                "H { a short; } M { k byte; switch (k) { case 1: h H; case 2: s { x byte; y byte; } } z byte; }"));
        for (String hex : new String[]{"01" + "0005" + "09", "02" + "0708" + "09"}) {
            byte[] data = fromHex(hex);
            Structure m = di.createDataItem("M");
            BufferReader reader = new BufferReader(m);
            boolean more = true;
            for (byte b : data)
                more = reader.readFrom(ByteBuffer.wrap(new byte[]{b}));
            assertFalse(more, hex);
            assertEquals(9, m.getInt("z"), hex);
            assertArrayEquals(data, di.toByteArray(m), hex);
        }
    }

    @Test
    void packedDigitsAboveNineAndOptionalArrays() throws IOException {
        DataItems di = new DataItems(new StringReader("P { v packed(3); x? [2] byte; }"));
        byte[] data = fromHex("010C" + "01" + "0506");
        Structure p = di.readDataItem("P", data);
        assertEquals(new BigDecimal(10), ((PackedDecimalField) p.getItem("v")).getNumber());
        // The optional array is present here, with both of its elements.
        ArrayedField x = p.getItem("x");
        assertEquals(2, x.getItemCount());
        assertEquals(6, ((OrdinalField) x.getItem(1)).getByte());
        assertArrayEquals(data, di.toByteArray(p));
    }

    @Test
    void badDefinitionsAndNamesAreRejected() {
        // Each definition must throw while it is parsed, before any data is read.
        for (String def : new String[]{
                "M { a nosuch; }",                      // unknown type
                "M { f byte; b boolean(f, 0x3); }",     // mask of two bits
                "M { s zstring; d byte(s); }",          // length from a field that is no number
                "M { a byte; a short; }",               // duplicate name
                "M { a byte }"})                        // missing ';'
            assertThrows(TokenException.class, () -> new DataItems(new StringReader(def)), def);
        // An unknown structure name fails only when a record is created from it.
        assertThrows(IllegalArgumentException.class, () -> items.createDataItem("Nope"));
    }
}
