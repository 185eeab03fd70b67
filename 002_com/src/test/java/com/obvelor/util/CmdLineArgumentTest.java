/*
 * Exercises the command-line argument types. For each one, validate returns null for acceptable
 * text and the user-facing message otherwise, and asObject turns the text into its value.
 * Integers, ports, files, dates, choices and flags each get checks of range, existence, format or
 * case.
 */
package com.obvelor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CmdLineArgumentTest {

    /** Integers and ports: good text converts, bad or out-of-range text gets the message for the limits set. */
    @Test
    void integerAndPortArgumentsCheckTheirRange() {
        IntegerArgument n = new IntegerArgument('n', "num", "count", 1, 10, "how many");
        assertNull(n.validate("10"));
        assertEquals(Integer.valueOf(7), n.asObject("7"));
        // An out-of-range number and non-numeric text both give the same message, which names the
        // configured range.
        assertEquals("count must be a whole number from 1 to 10.", n.validate("0"));
        assertEquals("count must be a whole number from 1 to 10.", n.validate("x"));
        // With no limits the message leaves out the range, and with only a lower bound (upper at
        // Integer.MAX_VALUE) it says at least.
        assertEquals("count must be a whole number.", new IntegerArgument('n', "num", "count", "d").validate("1.5"));
        assertEquals("count must be a whole number of at least 1.", new IntegerArgument('n', "num", "count", 1, Integer.MAX_VALUE, "d").validate("0"));

        PortArgument port = new PortArgument("listen port");
        assertNull(port.validate("8080"));
        assertEquals(Integer.valueOf(8080), port.asObject("8080"));
        // The message uses the name port-number, not the description passed in; 65536 is one above
        // the allowed top.
        assertEquals("port-number must be a whole number from 1 to 65535.", port.validate("65536"));
    }

    /** Files: missing ones and ones of the wrong kind are named in the message; good text becomes the canonical file. */
    @Test
    void fileArgumentChecksExistenceAndKind(@TempDir Path dir) throws Exception {
        File file = Files.writeString(dir.resolve("a.txt"), "x").toFile();
        FileArgument mustExist = new FileArgument('f', "file", FileArgument.FILE_MUST_EXIST, "input");
        assertNull(mustExist.validate(file.getPath()));
        // The dot segment disappears because asObject returns the canonical file.
        assertEquals(file.getCanonicalFile(), mustExist.asObject(dir + "/./a.txt"));
        File missing = new File(dir.toFile().getCanonicalFile(), "none.txt");
        // missing is built on the canonical folder so that its path matches the one the message
        // names.
        assertEquals(missing + " does not exist.", mustExist.validate(missing.getPath()));
        assertEquals(file.getCanonicalFile() + " is not a folder.",
                new FileArgument('d', "dir", FileArgument.FILE_MUST_EXIST_AS_DIR, "out").validate(file.getPath()));
        // This mode checks only the parent folder, so b.txt fails because the folder holding it is
        // missing.
        assertEquals("The folder of " + new File(missing, "b.txt") + " does not exist.",
                new FileArgument('o', "out", FileArgument.PARENT_FILE_MUST_EXIST, "out").validate(missing + "/b.txt"));
    }

    /** Dates take the first listed format that parses; choices match in any case and come back in lower case; flags carry no value. */
    @Test
    void dateEnumAndFlagArguments() throws Exception {
        DateTimeArgument when = new DateTimeArgument('t', "time", "start",
                DateTimeArgument.Format.DATE_TIME, DateTimeArgument.Format.DATE_ONLY);
        assertNull(when.validate("2020-01-02"));
        // DATE_TIME is listed first and accepts the T separator; a date alone falls through to
        // DATE_ONLY and comes back at midnight.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2020-01-02 03:04:05"), when.asObject("2020-01-02T03:04:05"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2020-01-02"), when.asObject("2020-01-02"));
        assertEquals("soon is not a valid date and time.", when.validate("soon"));

        EnumArgument mode = new EnumArgument('m', "mode", "run mode", "Choose one or two.", "One", "Two");
        // The argument word joins the choices in lower case, separated by bars.
        assertEquals("one|two", mode.getArgumentWord());
        assertNull(mode.validate("ONE"));
        assertEquals("two", mode.asObject("TwO"));
        assertEquals("Choose one or two.", mode.validate("three"));

        FlagArgument verbose = new FlagArgument('v', "verbose", "talk more");
        assertNull(verbose.getArgumentWord());
        assertNull(verbose.validate(null));
        // A flag carries no value, so converting one is unsupported.
        assertThrows(UnsupportedOperationException.class, () -> verbose.asObject(""));
    }
}
