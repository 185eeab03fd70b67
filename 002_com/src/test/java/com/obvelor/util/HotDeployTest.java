/*
 * Tests hot deployment with jars compiled on the fly. One test checks that a jar dropped into a
 * watched folder is loaded through a new loader. Another checks that DirectoryWatcher sorts
 * changes into added, removed and changed lists. The last two check that DynamicJarClassLoader
 * serves classes and resources from jars held in memory. jarOf uses the system Java compiler, so
 * these tests need a JDK.
 */
package com.obvelor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HotDeployTest {

    @TempDir
    Path tmp;

    /** Compiles class hd.name (its toString gives text) and returns a jar holding it and extra entries. */
    private byte[] jarOf(String name, String text, String... nameAndContent) throws Exception {
        // Each class gets its own source folder, so one jar's compiled output never mixes with
        // another's.
        Path src = Files.createDirectories(tmp.resolve("src-" + name));
        Path java = Files.writeString(src.resolve(name + ".java"),
                "package hd; public class " + name + " { public String toString() { return \"" + text + "\"; } }");
        // The compiler returns 0 on success, and its messages go to the standard streams because
        // null is passed for them.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", src.toString(), java.toString()));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (JarOutputStream jar = new JarOutputStream(bytes)) {
            jar.putNextEntry(new JarEntry("hd/" + name + ".class"));
            jar.write(Files.readAllBytes(src.resolve("hd/" + name + ".class")));
            // The extra entries come as name and content pairs, so the loop steps by two and the
            // count must be even.
            for (int i = 0; i < nameAndContent.length; i += 2) {
                jar.putNextEntry(new JarEntry(nameAndContent[i]));
                jar.write(nameAndContent[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    private static Object make(ClassLoader cl, String name) throws Exception {
        // Passing true runs the class's static initialisation; the generated source relies on the
        // default public no-argument constructor.
        return Class.forName(name, true, cl).getDeclaredConstructor().newInstance();
    }

    /** A jar copied into a watched folder is picked up: the watcher's action resets the loader, and Dependencies follows. */
    @Test
    void aJarDroppedIntoTheHotDeployFolderIsLoadedThroughTheResetLoader() throws Exception {
        Path deploy = Files.createDirectories(tmp.resolve("deploy"));
        Files.write(deploy.resolve("one.jar"), jarOf("One", "one"));
        // The anonymous action captures seen and first, so first is a one-element array that can
        // be filled after the action exists.
        List<String> seen = new ArrayList<String>();
        HotDeployClassLoader[] first = new HotDeployClassLoader[1];
        DirectoryWatchI action = new DirectoryWatchI() {
            public void dirContentsChanged(List<String> added, List<String> removed, List<String> changed) {
                seen.addAll(added);
                // The action hands the old loader to HotDeployManager.reset, which the test
                // expects to install a fresh loader in Dependencies.
                HotDeployManager.getInstance().reset(first[0]);
            }

            public Object getLock() {
                return this;
            }
        };
        first[0] = new HotDeployClassLoader(getClass().getClassLoader(), null, deploy.toString(), action);
        first[0].startWatching();
        Dependencies.setClassLoader(first[0]);
        try {
            assertEquals("one", make(Dependencies.getClassLoader(), "hd.One").toString());
            assertThrows(ClassNotFoundException.class, () -> make(Dependencies.getClassLoader(), "hd.Two"));

            first[0].putInHotDeployPath("two.jar", new ByteArrayInputStream(jarOf("Two", "two")));
            // The change arrives on the watcher's own schedule, so the test polls every 200 ms for
            // up to 20 seconds until Dependencies holds a different loader.
            long until = System.currentTimeMillis() + 20000;
            while (Dependencies.getClassLoader() == first[0] && System.currentTimeMillis() < until) {
                Thread.sleep(200);
            }
            ClassLoader latest = Dependencies.getClassLoader();
            assertNotSame(first[0], latest);
            // The manager maps the first loader's uid to the latest loader.
            assertSame(latest, HotDeployManager.getInstance().getLatestClassLoader(first[0].getUid()));
            assertEquals("two", make(latest, "hd.Two").toString());
            assertEquals(List.of(deploy.resolve("two.jar").toFile().getCanonicalPath()), seen);
            // Watching has moved to the new loader and stopped on the old one, so the new loader
            // is stopped by hand.
            assertTrue(((HotDeployClassLoader) latest).isStartedWatching());
            assertTrue(!first[0].isStartedWatching());
            ((HotDeployClassLoader) latest).stopWatching();
        } finally {
            // Dependencies holds the loader statically, so it is cleared for later tests.
            Dependencies.setClassLoader(null);
        }
    }

    /** Each change reaches the watcher action in the list the interface names for it. */
    @Test
    void directoryWatcherReportsAddedRemovedAndChangedInTheirOwnLists(@TempDir Path dir) throws Exception {
        File keep = Files.writeString(dir.resolve("keep.jar"), "a").toFile();
        File gone = Files.writeString(dir.resolve("gone.jar"), "b").toFile();
        List<List<String>> got = new ArrayList<List<String>>();
        DirectoryWatchI action = new DirectoryWatchI() {
            public void dirContentsChanged(List<String> added, List<String> removed, List<String> changed) {
                got.add(new ArrayList<String>(added));
                got.add(new ArrayList<String>(removed));
                got.add(new ArrayList<String>(changed));
            }

            public Object getLock() {
                return this;
            }
        };
        DirectoryWatcher watcher = new DirectoryWatcher(dir.toFile(), action, 1, null, false);
        // All three changes happen after the watcher was built, so they differ from what it saw at
        // that point.
        File added = Files.writeString(dir.resolve("new.jar"), "c").toFile();
        assertTrue(gone.delete());
        // Moving the timestamp ten seconds back makes keep count as changed although its content
        // stays the same.
        assertTrue(keep.setLastModified(keep.lastModified() - 10000));
        // The test triggers a scan itself rather than waiting for one.
        watcher.pulse();
        // The lists are compared in the order added, removed, changed, as the action received
        // them.
        assertEquals(List.of(List.of(added.getCanonicalPath()), List.of(gone.getCanonicalPath()), List.of(keep.getCanonicalPath())), got);
    }

    /** Jars held in memory serve classes and resources; a second jar under a taken name is refused unless duplicates are allowed. */
    @Test
    void dynamicJarClassLoaderLoadsClassesAndResourcesFromJarsInMemory() throws Exception {
        DynamicJarClassLoader cl = new DynamicJarClassLoader(getClass().getClassLoader());
        byte[] jar = jarOf("Three", "three", "res/hello.txt", "hello");
        assertEquals("a.jar", cl.addJar("a.jar", new ByteArrayInputStream(jar), false));
        // The returned name is what the jar is stored under: null when it is refused, and a 0
        // suffix for the allowed duplicate.
        assertNull(cl.addJar("a.jar", new ByteArrayInputStream(jar), false));
        assertEquals("a.jar0", cl.addJar("a.jar", new ByteArrayInputStream(jar), true));

        Object three = make(cl, "hd.Three");
        assertEquals("three", three.toString());
        // The class is defined by this loader itself, not by its parent.
        assertSame(cl, three.getClass().getClassLoader());
        try (InputStream in = cl.getResourceAsStream("res/hello.txt")) {
            assertEquals("hello", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        assertNull(cl.getResourceAsStream("res/none.txt"));
    }

    /** The program, started as the launcher does (a public main), loads a class and a resource from the jars it is given. */
    @Test
    void dynamicJarClassLoaderProgramLoadsAClassAndAResource() throws Exception {
        Path jar = Files.write(tmp.resolve("four.jar"), jarOf("Four", "four", "res/four.txt", "4"));
        // main is called by reflection with the jar, a class name and a resource name, and
        // ProgramsTest.out collects what it prints.
        String out = ProgramsTest.out(() -> DynamicJarClassLoader.class.getMethod("main", String[].class)
                .invoke(null, (Object) new String[] {jar.toString(), "hd.Four", "res/four.txt"}));
        assertTrue(out.contains("Got class: class hd.Four\nGot stream "), out);
    }
}
