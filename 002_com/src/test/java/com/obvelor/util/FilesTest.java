/*
 * Each test works in the per-test temporary folder dir. The tests cover name splitting and file
 * round trips, the refusal of a blank name, the MD5 of a known file, reading back a patch manifest
 * built by Patch.createManifest, and signing and verifying text with a key made by keytool.
 */
package com.obvelor.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvelor.util.patches.Patch;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Files on disk: FileHelper's names and contents, MD5Utils, patch jars and signatures with a keystore. */
class FilesTest {

    @TempDir
    Path dir;

    @Test
    void fileHelperSplitsNamesAndWritesAndReadsAFile() throws Exception {
        // Back slashes count as separators too, and removeFileName returns forward slashes.
        assertEquals("x.txt", FileHelper.getFileName("C:\\dir\\x.txt"));
        assertEquals("a/b", FileHelper.removeFileName("a\\b\\c.txt"));
        assertEquals("a.b", FileHelper.removeFileExtension("a.b.c"));
        assertEquals("gz", FileHelper.getFileExtension("archive.tar.gz"));
        // A name whose only dot comes first has no extension.
        assertNull(FileHelper.getFileExtension(".profile"));
        assertTrue(FileHelper.isXmlFile("DATA.XML"));
        assertFalse(FileHelper.isXmlFile("ml"));
        assertEquals("", FileHelper.removeFileName("c.txt"));
        // Unsafe characters are percent-encoded, the colon as %3A and the slash as %2F.
        assertEquals("a%3Ab%2Fc", FileHelper.safeFileName("a:b/c"));
        // The package and outer class are dropped, and underscores and hyphens start new words.
        assertEquals("orderLineItem", FileHelper.camelCaseWithFirstLetterLowerCase("pkg.Outer$order_line-item"));
        File base = new File("/a/b/c");
        // Going two levels up from /a/b/c reaches /a, so /a/x/y.txt becomes ../../x/y.txt against
        // base.
        assertEquals(new File(base, "../../x/y.txt"), FileHelper.getRelativePath(new File("/a/x/y.txt"), base, 2));

        String path = dir.resolve("t.txt").toString();
        FileHelper.writeStringToFileSystem("caf\u00e9\nline 2", path);
        assertArrayEquals("caf\u00e9\nline 2".getBytes(StandardCharsets.UTF_8), FileHelper.getFileAsBytes(path));
        // The text is written as UTF-8 byte for byte, but getFileAsString gives it back without
        // the line break.
        assertEquals("caf\u00e9line 2", FileHelper.getFileAsString(path));

        File ser = dir.resolve("o.ser").toFile();
        FileHelper.saveToSer(new LinkedHashMap<>(Map.of("k", "v")), ser);
        assertEquals(Map.of("k", "v"), FileHelper.getFromSer(ser));
    }

    @Test
    void blankNamesAreRejectedWithTheMissingParameterText() {
        RuntimeException e = assertThrows(RuntimeException.class, () -> FileHelper.getFileName(" "));
        assertTrue(e.getMessage().contains(FileHelper.MISSING_PARAMETER_PREFIX), e.getMessage());
        // The prefix must not be empty, or the contains check above would pass for any message.
        assertFalse(FileHelper.MISSING_PARAMETER_PREFIX.isEmpty());
    }

    @Test
    void md5OfAFileIsTheHexDigestThatMd5sumPrints() throws Exception {
        Path f = Files.write(dir.resolve("abc"), "abc".getBytes(StandardCharsets.US_ASCII));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Utils.md5HashOfFile(f.toString()));
    }

    @Test
    void patchJarManifestGivesItsIterationVersionAndIssues() throws Exception {
        Map<String, String> issues = new LinkedHashMap<>();
        issues.put("ID-1", "fix");
        issues.put("ID-2", "");
        Path jar = dir.resolve("patch.jar");
        try (OutputStream out = Files.newOutputStream(jar);
             JarOutputStream jout = new JarOutputStream(out, Patch.createManifest("Main", 3, "9.5", issues))) {
            jout.flush();
        }
        Patch p = new Patch(jar.toString());
        // If the status is not GOOD, the patch's exception becomes the failure message.
        assertEquals(Patch.Status.GOOD, p.getStatus(), String.valueOf(p.getException()));
        assertEquals("patch.jar", p.getName());
        assertEquals(3, p.getIteration());
        assertEquals("9.5", p.getVersion());
        assertEquals(issues, p.getIssues());

        // A missing file and bytes that are not a jar give different statuses.
        assertEquals(Patch.Status.NO_SUCH_FILE, new Patch(dir.resolve("none.jar").toString()).getStatus());
        Files.write(dir.resolve("bad.jar"), new byte[] {1, 2, 3});
        assertEquals(Patch.Status.IO_ERROR, new Patch(dir.resolve("bad.jar").toString()).getStatus());
    }

    @Test
    void dataSignedWithAKeytoolKeyVerifiesOnlyUnchanged() throws Exception {
        String ks = dir.resolve("ks.p12").toString();
        // The running JDK's keytool creates a fresh key store holding an RSA key pair under alias
        // me, with the key password the same as the store password.
        Process kt = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keystore", ks, "-storepass", "storepw", "-keypass", "storepw", "-alias", "me",
                "-keyalg", "RSA", "-keysize", "1024", "-dname", "CN=test", "-validity", "2")
                .redirectErrorStream(true).start();
        // If the tool exits with a nonzero code, its combined output becomes the failure message.
        assertEquals(0, kt.waitFor(), new String(kt.getInputStream().readAllBytes()));

        String sig = SignatureSupport.generateSignature(ks, "storepw", "me", "storepw", "data \u00e9");
        assertFalse(sig.isEmpty());
        assertTrue(SignatureSupport.verifyDataSigned(ks, "storepw", "me", sig, "data \u00e9"));
        KeyStore loaded = SignatureSupport.loadKeyStore(ks, "storepw");
        // Changing one character of the data makes verification fail; this call uses the overload
        // that takes a loaded KeyStore.
        assertFalse(SignatureSupport.verifyDataSigned(loaded, "me", sig, "data e"));
        // A wrong key password makes signing throw IllegalStateException.
        assertThrows(IllegalStateException.class, () -> SignatureSupport.generateSignature(loaded, "me", "wrong", "data"));
    }
}
