/*
 * Tests ClasspathFilter, which lists the entries of a package found on the class path. main is run
 * with its output captured and checked for a count line that agrees with size, for known entries
 * and for a closing line. The second test narrows one filter step by step by name and extension,
 * then switches between a flat and a nested tree and between package and entry views. It ends with
 * a filter that is given ObjectPoolFactory as its type argument.
 */
package com.obvelor.util.cpdlg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvelor.util.ObjectPoolFactory;
import com.obvelor.util.cpdlg.scan.ClassPathReference;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

class ClasspathFilterTest {

    @Test
    void mainListsTheClassesOfAPackageOnTheClassPath() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            ClasspathFilter.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String s = buf.toString();
        // The back-reference \1 forces the number reported by size to equal the length of the
        // list, and (?s) lets the trailing .* span the remaining lines.
        assertTrue(s.matches("(?s)List of (\\d+) elements\\.\nSize says \\1 elements\\..*"), s);
        // Class files and .properties entries both appear, so main lists more than classes.
        assertTrue(s.contains("\nClasspathDlg.class\n"), s);
        assertTrue(s.contains("\nitkoutils.properties\n"), s);
        assertTrue(s.endsWith("Done.\n"), s);
    }

    @Test
    void filtersByNameExtensionAndPackageInEachView() {
        ClasspathFilter f = new ClasspathFilter(null, ClasspathDlg.CLASSES_ONLY, "com.obvelor.util.cpdlg", null, false,
                PackageBrowser.getDefaultInstance());
        // makeList(true) gives names with their .class extension and makeList(false) gives bare
        // names. ClassReference.class comes from the scan subpackage, so subpackages are included.
        List<String> all = f.makeList(true);
        assertTrue(all.contains("PackageBrowser.class") && all.contains("ClassReference.class"), all.toString());
        assertEquals(all.size(), f.size());

        // After this call only names containing Reference with the class extension are kept, which
        // leaves the three in the scan subpackage.
        f.setNameFilter("Reference", "class");
        assertEquals(List.of("ClassPathReference", "ClassReference", "PackageReference"), f.makeList(false));

        // In the flat tree the root's first child is the whole package name as one node, not a
        // chain of package parts.
        f.setFlat(true);
        DefaultMutableTreeNode pkg = (DefaultMutableTreeNode) f.getTreeRoot().getChildAt(0);
        assertEquals("com.obvelor.util.cpdlg.scan", pkg.toString());

        f.setViewPackages(false);
        DefaultMutableTreeNode entry = (DefaultMutableTreeNode) f.getTreeRoot().getChildAt(0);
        assertTrue(entry.getUserObject() instanceof ClassPathReference);
        // size follows the current name filter: 3 here, against the full count checked earlier.
        assertEquals(3, f.size());

        ClasspathFilter pooled = new ClasspathFilter(null, "class", "com.obvelor.util.html", ObjectPoolFactory.class, false,
                PackageBrowser.getDefaultInstance());
        assertEquals(List.of("HTML_Node", "HTML_Tag", "StringBufferOPF"), pooled.makeList(false));
    }
}
