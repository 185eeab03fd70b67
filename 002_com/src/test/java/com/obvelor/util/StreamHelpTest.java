/*
 * Checks that StreamHelp.fileOpener opens a real file by its path and a classpath resource by its
 * slash path, and that checkFileStreamExists also finds the dotted name of that resource. A
 * missing file makes fileOpener throw FileNotFoundException, and checkFileStreamExists reports it,
 * and a folder, as absent.
 */
package com.obvelor.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StreamHelpTest {

    @Test
    void opensFilesAndClasspathResourcesByPathOrDottedName(@TempDir Path dir) throws Exception {
        Path f = Files.write(dir.resolve("a.txt"), new byte[] {1});
        try (InputStream in = StreamHelp.fileOpener(f.toString())) {
            // The file holds the single byte 1, so the first read must return exactly that value.
            assertTrue(in.read() == 1);
        }
        // No file with this path exists on disk, so this stream can only come from the class path;
        // any byte at or above zero proves it is not at end.
        try (InputStream in = StreamHelp.fileOpener("org/junit/jupiter/api/Test.class")) {
            assertTrue(in.read() >= 0);
        }
        // The dotted form of the same class file must be found too, and not only its slash path.
        assertTrue(StreamHelp.checkFileStreamExists("org.junit.jupiter.api.Test.class"));

        String missing = dir.resolve("none.txt").toString();
        assertThrows(FileNotFoundException.class, () -> StreamHelp.fileOpener(missing));
        assertFalse(StreamHelp.checkFileStreamExists(missing));
        // A folder exists but fileOpener can't open it.
        assertFalse(StreamHelp.checkFileStreamExists(dir.toString()));
    }
}
