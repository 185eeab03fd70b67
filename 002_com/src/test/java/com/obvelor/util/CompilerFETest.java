/*
 * Runs CompilerFE.main on a folder of sources and checks what it prints and the class files it
 * leaves. A good folder must end stdout with Done. and leave each class beside its source. A
 * broken one must list each compile error on stderr with path and line, and then report a
 * CompilerErrorException.
 */
package com.obvelor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CompilerFETest {

    /** Runs the program and returns what it printed: [stdout, stderr]. */
    private static String[] run(String dir) {
        // System.out and System.err are process-wide, so the originals are put back in finally
        // even when main throws.
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
        System.setOut(new PrintStream(o, true));
        System.setErr(new PrintStream(e, true));
        try {
            CompilerFE.main(new String[] {dir});
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return new String[] {o.toString(), e.toString()};
    }

    /** The program compiles every source under the folder next to its source, even given a relative path. */
    @Test
    void compilesAFolderOfSources(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("pkg"));
        // A refers to B, so A builds only if both files are compiled together.
        Files.writeString(dir.resolve("pkg/A.java"), "package pkg; public class A { B b; }");
        Files.writeString(dir.resolve("pkg/B.java"), "package pkg; public class B { }");
        // The folder is passed relative to the working directory, to check that relative input is
        // resolved.
        String relative = Path.of("").toAbsolutePath().relativize(dir.toAbsolutePath()).toString();
        String[] printed = run(relative);
        assertTrue(printed[0].endsWith("Done." + System.lineSeparator()), printed[0] + printed[1]);
        assertTrue(Files.exists(dir.resolve("pkg/A.class")));
        assertTrue(Files.exists(dir.resolve("pkg/B.class")));
    }

    /** A broken folder is reported error by error, with file and line, and nothing else counted as an error. */
    @Test
    void reportsEachCompileErrorOfABrokenFolder(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("pkg"));
        Path c = Files.writeString(dir.resolve("pkg/C.java"),
                "package pkg;\npublic class C { int f() { return Missing.X; }\n int g() { return Other.Y; } }\n");
        String[] printed = run(dir.toString());
        assertFalse(printed[0].contains("Done."));
        String err = printed[1];
        String file = c.toFile().getCanonicalPath();
        assertTrue(err.contains(file + ":2:  error: cannot find symbol"), err);
        assertTrue(err.contains(file + ":3:  error: cannot find symbol"), err);
        // Splitting with limit -1 keeps trailing empty parts, so the piece count minus one is
        // exactly the number of occurrences, two here.
        assertEquals(2, err.split("error: cannot find symbol", -1).length - 1, err);
        assertFalse(err.contains("null:0:"), err);
        assertTrue(err.contains("CompilerErrorException: Compilation failed."), err);
    }
}
