/*
 * Checks the module's resource bundle: message lookup with and without arguments, icon lookup and
 * painting, and that the bundle holds every key the main sources look up. The second test scans
 * src/main/java with a regular expression for literal keys, adds two keys that are built from a
 * prefix, and fails with the set of keys missing from the bundle. It also parses every text as a
 * MessageFormat pattern.
 */
package com.obvelor.util.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.swing.ImageIcon;

import org.junit.jupiter.api.Test;

class ModuleITKOUtilsResourcesTest {

    @Test
    void resolvesMessagesAndIconsOfTheModuleBundle() {
        // With an argument array, the placeholder in the text is filled, here with v9.
        assertEquals("The vertex v9 is not in the graph.", ModuleITKOUtils.resources.get(
                "com.obvelor.util.graph.DirectedGraph.illegalArg.vertexNotFound", new Object[] {"v9"}));
        // without arguments the text comes back as written, so String.format texts keep their % signs
        assertEquals("File not found: /x", String.format(ModuleITKOUtils.resources.get("autogen.util.os.OSUtils.str.23"), "/x"));
        ImageIcon icon = ModuleITKOUtils.resources.getIcon("icon.lock.small");
        assertNotNull(icon);
        assertEquals(16, icon.getIconWidth());
        // the placeholder images can be seen: a grey square with a darker edge
        for (String key : new String[] {"icon.lock.small", "autogen.util.swing.controls.Tray.str.0",
                "autogen.util.swing.PrefillCombo.str.2", "autogen.util.xmltree.XMLTreeCellRenderer.str.0"}) {
            // Each icon is painted into a transparent 16x16 image. The centre pixel must be
            // opaque, and its blue channel brighter than the corner's, which shows the darker
            // edge.
            BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
            ModuleITKOUtils.resources.getIcon(key).paintIcon(null, img.getGraphics(), 0, 0);
            assertEquals(0xff, img.getRGB(8, 8) >>> 24, key);
            assertTrue((img.getRGB(0, 0) & 0xff) < (img.getRGB(8, 8) & 0xff), key);
        }
    }

    /**
     * Every key that the sources look up by a literal (and the keys handed to
     * FieldParser.parseInterpretationKeyword) is in the bundle, and every text is a valid MessageFormat pattern.
     */
    @Test
    void bundleHoldsEveryKeyTheSourcesLookUp() throws IOException {
        ResourceBundle bundle = ResourceBundle.getBundle(ModuleITKOUtils.BUNDLE);
        // Group 1 captures the key of a get or getIcon call, and group 2 the second argument of
        // parseInterpretationKeyword. Only string literals are matched, so keys built at run time
        // are not found.
        Pattern lookup = Pattern.compile(
                "resources\\s*\\.\\s*get(?:Icon)?\\s*\\(\\s*\"([^\"]+)\"|parseInterpretationKeyword\\s*\\([^,]+,\\s*\"([^\"]+)\"");
        Set<String> used = new TreeSet<String>();
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            // The stream is used as an Iterable through a method reference, so the IOException
            // from reading a file can propagate out of the loop to the test method.
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
                Matcher m = lookup.matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
                while (m.find()) {
                    used.add(m.group(1) != null ? m.group(1) : m.group(2));
                }
            }
        }
        // The lower bound catches a pattern or path that matches nothing, which would let the
        // missing-key check pass with an empty set.
        assertTrue(used.size() > 400, "keys found: " + used.size());
        // FieldParser builds these two from a prefix
        used.add("util.versioneddata.DefinitionParser.bad.ref.1");
        used.add("util.versioneddata.DefinitionParser.bad.ref.2");
        Set<String> missing = new TreeSet<String>(used);
        // missing keeps the used keys after every key the bundle has is removed, so an empty set
        // means each key was found.
        missing.removeAll(Collections.list(bundle.getKeys()));
        assertEquals(Collections.emptySet(), missing);
        for (String key : Collections.list(bundle.getKeys())) {
            // The MessageFormat constructor throws IllegalArgumentException on a malformed
            // pattern, and that fails the test for that text.
            new MessageFormat(bundle.getString(key));
        }
    }
}
