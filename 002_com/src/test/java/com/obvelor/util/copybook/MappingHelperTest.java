/*
 * Tests MappingHelper, which reads an XML payload mapping file and looks up payload definitions in
 * it. Each test writes its mapping into a JUnit temporary directory and loads it through
 * getInstance by path. The first test then checks lookups by data key, by operation name and by
 * payload name, the order of copybooks within a section and the total copybook count. The second
 * test checks that a payload declared without any key is refused while the file is being loaded.
 */
package com.obvelor.util.copybook;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.obvelor.util.copybook.beans.mapping.CopybookMapping;
import com.obvelor.util.copybook.beans.mapping.PayloadMapping;
import com.thoughtworks.xstream.XStreamException;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MappingHelperTest {

    /**
     * The three payloads cover a request with a key and keyStart/keyEnd bounds, a response with
     * the same key and no bounds, and a request keyed by operation name. CustResp lists its
     * copybooks out of order so that the sort by the order attribute can be seen.
     */
    static final String MAPPING = String.join("\n",
        "<payloads>",
        "  <payload name=\"CustReq\" type=\"request\" key=\"CUST\" keyStart=\"1\" keyEnd=\"5\">",
        "    <section name=\"Body\"><copybook order=\"1\" name=\"CUST-REC\">cust.cpy</copybook></section>",
        "  </payload>",
        "  <payload name=\"CustResp\" type=\"response\" key=\"CUST\">",
        "    <section name=\"Body\"><copybook order=\"2\">trailer.cpy</copybook><copybook order=\"1\">cust.cpy</copybook></section>",
        "  </payload>",
        "  <payload name=\"Orders\" type=\"request\">",
        "    <key matchType=\"operation\">getOrders</key>",
        "    <section name=\"Body\"><copybook>order.cpy</copybook></section>",
        "  </payload>",
        "</payloads>");

    @TempDir Path dir;

    @Test
    void findsThePayloadDefinitionByItsKey() throws Exception {
        String path = Files.write(dir.resolve("mapping.xml"), MAPPING.getBytes(StandardCharsets.UTF_8)).toString();
        MappingHelper helper = MappingHelper.getInstance(path);
        // getInstance caches by path, so a second call with the same path must return the very
        // same helper.
        assertSame(helper, MappingHelper.getInstance(path));

        assertEquals("CustReq", helper.findPayloadDefinition("CUST0042  ALICE").getName());
        // The key must lie in columns 1-4.
        assertNull(helper.findPayloadDefinition("0042CUST"));
        assertEquals("Orders", helper.findPayloadDefinition("0042", "getOrders").getName());

        // CustReq and CustResp share the key CUST, so the true flag, which asks for a response, is
        // what selects CustResp.
        PayloadMapping response = helper.findPayloadDefinition("CUST0042", true);
        assertEquals("CustResp", response.getName());
        // Lookup by name ignores case, since custresp finds CustResp.
        assertSame(response, helper.getPayloadDefinitionByName("custresp", true));
        // The copybooks of a section come in the order of their order attribute.
        assertEquals("cust.cpy", response.getSectionMappings().get(0).getCopybookGroups().get(0).get(0).getFile());
        // The payloads hold four copybook entries together (cust.cpy twice, trailer.cpy and
        // order.cpy), so the expected 4 means the same file named in two payloads is counted
        // twice.
        assertEquals(4, helper.getAllCopybooks().size());
    }

    @Test
    void aPayloadWithoutKeyIsRefused() throws Exception {
        Path path = Files.write(dir.resolve("nokey.xml"),
            "<payloads><payload name=\"P\" type=\"request\"/></payloads>".getBytes(StandardCharsets.UTF_8));
        // The refusal comes as an XStreamException from getInstance itself, so the check happens
        // while the file is read and not at lookup time.
        assertThrows(XStreamException.class, () -> MappingHelper.getInstance(path.toString()));
    }
}
