/*
 * Tests OSUtils against the machine running it, so the first test passes only on Linux with a JVM
 * of feature release 16 or later. The other tests cover path handling and version comparison, the
 * latter driven through the os.version system property.
 */
package com.obvelor.lisa.util.os;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class OSUtilsTest {

    @Test
    void answersForThisLinuxMachine() throws Exception {
        assertTrue(OSUtils.isLinux());
        assertTrue(OSUtils.isUnix());
        assertFalse(OSUtils.isWindows());
        assertFalse(OSUtils.isModernWindows());
        assertEquals("Linux", OSUtils.getOperatingSystemName());
        assertEquals(Runtime.version().feature(), OSUtils.getJVMMajorRelease());
        assertTrue(OSUtils.isJVMVersion16Plus());
        assertFalse(OSUtils.getHostName().isEmpty());
        assertNotNull(OSUtils.getHost());
        // The heap report must contain the maximum heap in whole megabytes, truncated by the int
        // cast.
        int maxMb = (int) (Runtime.getRuntime().maxMemory() / 1024.0 / 1024.0);
        assertTrue(OSUtils.getJvmHeapInfo().contains(String.valueOf(maxMb)), OSUtils.getJvmHeapInfo());
        assertFalse(OSUtils.getCpuInfo().isEmpty());
    }

    @Test
    void pathsStayAsTheyAreOffWindowsButMustBeGiven() throws Exception {
        // Off Windows the path comes back unchanged, spaces and semicolon included.
        assertEquals("C:/Program Files/a b;x", OSUtils.buildWindowsFriendlyPath("C:/Program Files/a b;x"));
        assertThrows(IllegalArgumentException.class, () -> OSUtils.buildWindowsFriendlyPath(""));
        assertThrows(IllegalArgumentException.class, () -> OSUtils.buildWindowsFriendlyPath(null));
    }

    @Test
    void comparesTheOsVersion() {
        // os.version is global JVM state, so the saved value is put back in finally.
        String saved = System.getProperty("os.version");
        try {
            System.setProperty("os.version", "10.15.7");
            assertTrue(OSUtils.isAtLeastVersion(10, 14));
            assertTrue(OSUtils.isAtLeastVersion(9, 99));
            assertFalse(OSUtils.isAtLeastVersion(10, 16));
            assertFalse(OSUtils.isAtLeastVersion(11, 0));
            // A version with a single number is not counted as at least 1.0.
            System.setProperty("os.version", "6");
            assertFalse(OSUtils.isAtLeastVersion(1, 0));
        } finally {
            System.setProperty("os.version", saved);
        }
    }
}
