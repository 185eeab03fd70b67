package com.obvelor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvelor.util.swing.controls.CronInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.math.IntRange;

import org.junit.jupiter.api.Test;

class XStreamRoundTripTest {

    private static final String WEEKLY = "3|1700000000000|0|0|2,4| | ";

    /** Boxed objects travel through Java serialization as compressed XML and come back, also one with its own readObject. */
    @Test
    void serialBoxRevivesTheBoxedObjects() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new SerialBox<>(new CompilerError("A.java", 3, 7, "cannot find symbol", "x")));
            out.writeObject(new SerialBox<>(new CronInfo(WEEKLY)));
            out.writeObject(new SerialBox<>(new IntRange(2, 5))); // a class of the caller's, outside this library
            out.writeObject(new SerialBox<>(null));
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            assertEquals("A.java:3: cannot find symbol\nx", in.readObject().toString());
            assertEquals(WEEKLY, ((CronInfo) in.readObject()).toRecord());
            assertEquals(new IntRange(2, 5), in.readObject());
            assertNull(in.readObject());
        }
    }

    /** Objects written to XML, also under a nice class name, are read back from that XML. */
    @Test
    void xmlObjectSerializationReadsBackWhatItWrote() {
        CompilerError error = new CompilerError("B.java", 1, 2, "m", "d");
        String xml = XMLObjectSerialization.safeObjectToXML(error);
        assertEquals(error.toString(), XMLObjectSerialization.xmlToObject(xml).toString());
        assertEquals(new IntRange(2, 5), XMLObjectSerialization.xmlToObject(XMLObjectSerialization.safeObjectToXML(new IntRange(2, 5))));

        XMLObjectSerialization.setNiceClassName("cron", CronInfo.class);
        try {
            xml = XMLObjectSerialization.safeObjectToXML(new CronInfo(WEEKLY));
            assertTrue(xml.startsWith("<cron"), xml);
            assertEquals(WEEKLY, ((CronInfo) XMLObjectSerialization.xmlToObject(xml)).toRecord());
        } finally {
            XMLObjectSerialization.removeNiceClassName("cron");
        }

        // A circular object is written with references, but later objects are written as before, without them.
        List<Object> self = new ArrayList<>();
        self.add(self);
        assertTrue(XMLObjectSerialization.safeObjectToXML(self).contains("reference="));
        IntRange shared = new IntRange(2, 5);
        xml = XMLObjectSerialization.safeObjectToXML(new ArrayList<>(List.of(shared, shared)));
        assertFalse(xml.contains("reference="), xml);
    }
}
