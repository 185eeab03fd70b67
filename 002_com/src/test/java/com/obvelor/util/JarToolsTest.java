/*
 * Runs the jar helpers end to end on temporary folders. JarMaker builds a jar from a directory
 * tree, JarBreaker unpacks a JarInputStream into a folder, and Dircmp.equals compares a jar stream
 * with a folder. Each check opens a fresh stream through open, because a JarInputStream can be
 * read only once. Further tests check how getAllFiles names entries for a relative base, and that
 * extraction refuses an entry whose name climbs out of the target folder.
 */
package com.obvelor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JarToolsTest {

    /**
     * The caller owns and closes the returned stream; every use here is in try-with-resources.
     */
    private static JarInputStream open(Path jar) throws IOException {
        return new JarInputStream(new FileInputStream(jar.toFile()));
    }

    /** A folder jarred by JarMaker and extracted by JarBreaker matches the jar, and so does the folder itself. */
    @Test
    void jarsAFolderExtractsItAndComparesTheContents(@TempDir Path tmp) throws Exception {
        // createDirectories returns the deepest folder, src/a/b, so x.txt lands two levels down
        // while y.bin sits one level down in src/a.
        Path src = Files.createDirectories(tmp.resolve("src/a/b"));
        Files.writeString(src.resolve("x.txt"), "x");
        Files.write(tmp.resolve("src/a/y.bin"), new byte[] {0, 1, 2});
        Path jar = tmp.resolve("out.jar");
        new JarMaker(tmp.resolve("src").toString()).jarToFile(jar.toString());

        Path out = tmp.resolve("out");
        try (JarInputStream in = open(jar)) {
            JarBreaker.extractEntries(in, out.toString());
        }
        assertTrue(Files.exists(out.resolve("a/b/x.txt")));
        try (JarInputStream in = open(jar)) {
            assertTrue(Dircmp.equals(in, out.toFile()));
        }
        try (JarInputStream in = open(jar)) {
            // The jar must also match the folder it was built from, not only its extracted copy.
            assertTrue(Dircmp.equals(in, tmp.resolve("src").toFile()));
        }

        // Changing only the content of one file must break equality, so Dircmp compares bytes and
        // not just names.
        Files.writeString(out.resolve("a/b/x.txt"), "z");
        try (JarInputStream in = open(jar)) {
            assertFalse(Dircmp.equals(in, out.toFile()));
        }
        // With the content restored, an extra file in the folder alone must also make the
        // comparison fail.
        Files.writeString(out.resolve("a/b/x.txt"), "x");
        Files.writeString(out.resolve("extra.txt"), "e");
        try (JarInputStream in = open(jar)) {
            assertFalse(Dircmp.equals(in, out.toFile()));
        }
    }

    /** Entry names are relative to the base folder, also when it is given relative and with a trailing slash. */
    @Test
    void entryNamesAreRelativeToARelativeBase(@TempDir Path tmp) throws Exception {
        Files.writeString(Files.createDirectories(tmp.resolve("d/sub")).resolve("a.txt"), "a");
        // The base is made relative to the working directory and given a trailing "/", so
        // getAllFiles has to strip both from the entry name and leave "sub/a.txt".
        String base = Path.of("").toAbsolutePath().relativize(tmp.resolve("d")) + "/";
        List<JarMaker.FileToJar> files = JarMaker.getAllFiles(List.of(base), null);
        assertEquals(List.of("sub/a.txt"), files.stream().map(JarMaker.FileToJar::getFilename).collect(Collectors.toList()));
    }

    /** An entry that would land outside the target folder is refused. */
    @Test
    void jarBreakerRefusesEntriesOutsideTheTarget(@TempDir Path tmp) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The jar is written by hand so that an entry name can start with a parent reference.
        try (JarOutputStream jar = new JarOutputStream(bytes)) {
            jar.putNextEntry(new JarEntry("../evil.txt"));
            jar.write('e');
        }
        Path out = Files.createDirectories(tmp.resolve("out"));
        assertThrows(IOException.class,
                () -> JarBreaker.extractEntries(new JarInputStream(new ByteArrayInputStream(bytes.toByteArray())), out.toString()));
        // Nothing may appear beside the target either, so the refusal comes before any file is
        // written.
        assertFalse(Files.exists(tmp.resolve("evil.txt")));
    }
}
