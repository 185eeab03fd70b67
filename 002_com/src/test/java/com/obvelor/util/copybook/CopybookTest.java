/*
 * Tests the copybook support end to end with one small fixed-format COBOL record layout.
 * CachingCopybookParser turns the text into a CopybookDef of items with positions and storage
 * lengths. PayloadHelper cuts a raw record into a Copybook of items and writes it back to the same
 * bytes. XStreamer stores payloads and definitions as XML, reading attribute names in any letter
 * case. The record helper builds matching bytes for any phone count, so the OCCURS DEPENDING ON
 * table is tried empty, partly filled, full and overfull.
 */
package com.obvelor.util.copybook;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.primitives.Bytes;
import com.obvelor.util.copybook.beans.definition.CopybookDef;
import com.obvelor.util.copybook.beans.definition.ItemDef;
import com.obvelor.util.copybook.beans.mapping.PayloadMapping;
import com.obvelor.util.copybook.beans.mapping.PayloadMappingDoc;
import com.obvelor.util.copybook.beans.payload.Copybook;
import com.obvelor.util.copybook.beans.payload.Item;
import com.obvelor.util.copybook.beans.payload.Payload;
import com.obvelor.util.copybook.beans.payload.Section;
import com.obvelor.util.copybook.xstream.XStreamer;
import com.obvelor.util.copybook.xstream.converters.payload.PayloadConverter;
import com.obvelor.util.module.ModuleITKOUtils;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.AnyTypePermission;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CopybookTest {

    /** A fixed-format copybook: sequence numbers in columns 1-6, code from column 8. */
    static final String COPYBOOK = String.join("\n",
        "000100* CUSTOMER RECORD",
        "000200 01  CUST-REC.",
        "000300     05  CUST-ID         PIC 9(4).",
        "000400     05  CUST-NAME       PIC X(10).",
        "000500     05  N               PIC 9.",
        "000600     05  PH              PIC X(2) OCCURS 0 TO 3 TIMES",
        "000700                         DEPENDING ON N.",
        "000800     05  BAL             PIC S9(3) COMP-3.",
        "000900     05  BAL-X REDEFINES BAL PIC X(2).",
        "001000     05  LN OCCURS 2.",
        "001100         10  QTY         PIC 9(2).",
        "001200         10  CD          PIC X.",
        "001300             88  CD-OK   VALUE 'Y'.");

    /**
     * JUnit injects a new temporary folder for each test, so copybook() writes cust.cpy anew every
     * time.
     */
    @TempDir Path dir;

    Path copybook() throws Exception {
        return Files.write(dir.resolve("cust.cpy"), COPYBOOK.getBytes(StandardCharsets.US_ASCII));
    }

    /** A record of the copybook with n phone numbers (at most 3) and a balance of +12 packed. */
    static byte[] record(int n) {
        // Two characters per phone are taken from A1B2C3, capped at three. The count n is still
        // written as given, so record(4) claims 4 but holds only three phones.
        String phones = "A1B2C3".substring(0, 2 * Math.min(n, 3));
        // The name field has two leading spaces. 0x01 0x2C is the packed balance, digits 0 1 2
        // with sign nibble C, and then come the two LN occurrences, 07 Y and 12 N. record(2) is 15
        // + 4 + 2 + 6 = 27 bytes.
        return Bytes.concat(("0042  ALICE   " + n + phones).getBytes(StandardCharsets.US_ASCII),
                            new byte[]{0x01, 0x2C}, "07Y12N".getBytes(StandardCharsets.US_ASCII));
    }

    static PayloadHelper helper(boolean validateLengths) {
        // The length-check flag is set on the current thread, so it applies only to calls made on
        // the test thread; the other ThreadLocal is passed empty.
        ThreadLocal<Boolean> validate = new ThreadLocal<>();
        validate.set(validateLengths);
        return new PayloadHelper(new ThreadLocal<>(), validate);
    }

    static String tree(ItemDef item) {
        // Writes name:position:storage-length for each item, depth first, and wraps groups in
        // parentheses, so a whole layout compares as one string.
        StringBuilder sb = new StringBuilder(item.getName() + ":" + item.getAttribute("position") + ":"
                                             + item.getAttribute("storage-length"));
        for (ItemDef child : item.getChildren()) {
            sb.append(' ').append(tree(child));
        }
        return item.isGrouping() ? "(" + sb + ")" : sb.toString();
    }

    @Test
    void mainParsesCopybookAndReportsAnUnreadableFile() throws Exception {
        // Standard error is swapped for a buffer and restored in finally, because main reports
        // problems there; no exception reaches the test.
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true));
        try {
            CachingCopybookParser.main(new String[]{copybook().toString()});
            // A readable copybook must leave no exception text on standard error.
            assertFalse(captured.toString().contains("Exception"), captured.toString());

            Path missing = dir.resolve("missing.cpy");
            CachingCopybookParser.main(new String[]{missing.toString()});
            // The expected text comes from the same resource key with the path as its argument, so
            // the test keeps up with message changes.
            assertTrue(captured.toString().contains(ModuleITKOUtils.resources.get(
                "util.copybook.CachingCopybookParser.EX_cb2xml_parse_error", new Object[]{missing})), captured.toString());
        } finally {
            System.setErr(err);
        }
    }

    @Test
    void copybookDefHasTheNamesPositionsAndLengths() throws Exception {
        // The second call for the same path returns the identical object, so definitions are
        // cached.
        CachingCopybookParser parser = new CachingCopybookParser(60, true);
        CopybookDef def = parser.getCopybookDef(copybook());
        assertSame(def, parser.getCopybookDef(copybook()));
        assertEquals("cust.cpy", def.getFilename());
        // PH keeps one occurrence of 2 bytes at 16, but BAL starts at 22 = 16 + 3 x 2, so later
        // fields are placed after the largest table. BAL-X shares BAL's position 22, and the LN
        // group counts one occurrence of 3 bytes.
        assertEquals("(CUST-REC:1:29 CUST-ID:1:4 CUST-NAME:5:10 N:15:1 PH:16:2 BAL:22:2 BAL-X:22:2 (LN:24:3 QTY:24:2 CD:26:1))",
                     tree(def.getRootNode()));
        ItemDef ph = def.getRootNode().findChild("PH");
        // OCCURS 0 TO 3 DEPENDING ON N gives a maximum of 3, a minimum of 0 and the name of the
        // counter.
        assertEquals("3/0/N", ph.getAttribute("occurs") + "/" + ph.getAttribute("occurs-min") + "/" + ph.getAttribute("depending-on"));
        assertEquals("computational-3", def.getRootNode().findChild("BAL").getAttribute("usage"));
        assertEquals("BAL", def.getRootNode().findChild("BAL-X").getAttribute("redefines"));

        // A file already converted to XML is read as it is.
        Path xml = Files.write(dir.resolve("cust.xml"), parser.convertCopybookFileDefinitionToXml(copybook()).getBytes(StandardCharsets.UTF_8));
        // The same definition in XML, read by a parser built with 0 and false, yields the same
        // tree.
        assertEquals(tree(def.getRootNode()), tree(new CachingCopybookParser(0, false).getCopybookDef(xml).getRootNode()));
    }

    @Test
    void rawRecordToItemsToXmlAndBackToTheSameBytes() throws Exception {
        CopybookDef def = new CachingCopybookParser(0, true).getCopybookDef(copybook());
        PayloadHelper helper = helper(false);
        AtomicInteger lengthAdj = new AtomicInteger();
        // lengthAdj receives the difference from the full layout: with 2 of 3 phones the record is
        // 27 bytes, 29 - 2.
        Copybook copybook = helper.convertRawCopybookPayloadToObject(record(2), def, lengthAdj);

        assertEquals(-2, lengthAdj.get());
        assertEquals("CUST-REC", copybook.getName());
        assertEquals("ALICE", copybook.findChild("CUST-NAME").getValue());
        // The name is kept trimmed with its left pad of 2, so the bytes can be rebuilt.
        assertEquals(2, copybook.findChild("CUST-NAME").getLeftPadLength());
        // Table occurrences are named with an underscore and a one-based index, so PH_2 is the
        // second phone, B2.
        assertEquals("B2", copybook.findChild("PH_2").getValue());
        assertTrue(copybook.findChild("BAL").isBinary());
        // Packed fields are kept as hex text of their two bytes, 01 and 2C.
        assertEquals("012c", copybook.findChild("BAL").getValue().toLowerCase());
        // Converting back yields exactly the original 27 bytes, padding and packed bytes included.
        assertArrayEquals(record(2), Bytes.toArray(helper.convertCopybookObjectToRawPayload(copybook, def)));

        Payload payload = new Payload();
        Section body = new Section();
        body.setName("Body");
        body.addCopybook(copybook);
        payload.addSection(body);
        // A payload with one section named Body is written by XStreamer and parsed back. Bytes
        // rebuilt from the parsed copybook still match, so the XML keeps every value, flag and pad
        // length needed.
        String xml = XStreamer.getInstance().toXML(payload);
        assertTrue(xml.contains("<copybook-payload>"), xml);
        Payload read = (Payload)XStreamer.getInstance().fromXML(xml);
        Copybook readBack = read.getSections().get(0).getCopybooks().get(0);
        assertEquals("Body", read.getSections().get(0).getName());
        assertArrayEquals(record(2), Bytes.toArray(helper.convertCopybookObjectToRawPayload(readBack, def)));

        // Payloads kept as unknown text, inside a list: each one is read back.
        XStream xs = new XStream();
        // A plain XStream with just the alias and PayloadConverter checks unknown payloads nested
        // in a list. AnyTypePermission is added because XStream refuses to read types it has not
        // been permitted.
        xs.addPermission(AnyTypePermission.ANY);
        xs.alias("copybook-payload", Payload.class);
        xs.registerConverter(new PayloadConverter());
        List<Payload> unknown = new ArrayList<>();
        for (String text : new String[]{"one", "two"}) {
            Payload p = new Payload();
            p.setUnknown(true);
            p.setBody(text);
            unknown.add(p);
        }
        List<?> back = (List<?>) xs.fromXML(xs.toXML(unknown));
        assertEquals(2, back.size());
        assertEquals("two", ((Payload) back.get(1)).getBody());
    }

    @Test
    void attributesAreReadInAnyLetterCase() {
        XStreamer xs = XStreamer.getInstance();
        // FileName, Name, HeaderBytes, Binary and Left-Pad-Length appear in mixed case below, and
        // each is still read.
        assertEquals("a.cpy", ((CopybookDef) xs.fromXML("<copybook FileName=\"a.cpy\"><item name=\"R\"/></copybook>")).getFilename());

        PayloadMapping mapping = ((PayloadMappingDoc) xs.fromXML("<payloads><payload Name=\"P\" type=\"request\" key=\"K\""
            + " HeaderBytes=\"4\" FooterBytes=\"2\"><section name=\"Body\"><copybook>a.cpy</copybook></section></payload></payloads>"))
            .getPayloadMappings().get(0);
        assertEquals("P/4/2", mapping.getName() + "/" + mapping.getHeaderLength() + "/" + mapping.getFooterLength());

        // This payload exists only as XML: section Body, copybook REC, and a BAL that keeps its
        // binary flag and pad length.
        Payload payload = (Payload) xs.fromXML("<copybook-payload><Body><REC><BAL Binary=\"true\" Left-Pad-Length=\"2\">012c</BAL></REC></Body></copybook-payload>");
        Item bal = payload.getSections().get(0).getCopybooks().get(0).findChild("BAL");
        assertTrue(bal.isBinary());
        assertEquals(2, bal.getLeftPadLength());
    }

    @Test
    void dependingOnCountsDecideTheTable() throws Exception {
        CopybookDef def = new CachingCopybookParser(0, true).getCopybookDef(copybook());
        // helper(true) turns the length check on for the whole test.
        PayloadHelper helper = helper(true);
        AtomicInteger lengthAdj = new AtomicInteger();

        // No occurrences: the empty table writes nothing, even with the field lengths checked.
        Copybook empty = helper.convertRawCopybookPayloadToObject(record(0), def, lengthAdj);
        // With no phones the record is 23 bytes, so the adjustment is -6, three missing
        // occurrences of 2 bytes.
        assertEquals(-6, lengthAdj.get());
        assertArrayEquals(record(0), Bytes.toArray(helper.convertCopybookObjectToRawPayload(empty, def)));

        // The full table.
        assertArrayEquals(record(3), Bytes.toArray(helper.convertCopybookObjectToRawPayload(
            helper.convertRawCopybookPayloadToObject(record(3), def, lengthAdj), def)));

        // A count past OCCURS ... TO 3.
        assertThrows(RuntimeException.class, () -> helper.convertRawCopybookPayloadToObject(record(4), def, lengthAdj));

        // One occurrence too many for the counter.
        Copybook two = helper.convertRawCopybookPayloadToObject(record(2), def, lengthAdj);
        // The copybook still holds two phone items while the counter now says 1, so writing it
        // fails.
        two.findChild("N").setValue("1");
        assertThrows(RuntimeException.class, () -> helper.convertCopybookObjectToRawPayload(two, def));
    }
}
