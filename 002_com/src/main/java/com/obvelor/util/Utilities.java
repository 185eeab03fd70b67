package com.obvelor.util;

import java.io.File;

/**
 * What the running platform is: the operating system and the Java version.
 */
public final class Utilities {

    private static final String OS_NAME = System.getProperty("os.name", "");

    /** java.version split at its first two dots: "1.8.0_202" gives 1, 8 and "0_202"; "17.0.2" gives 17, 0 and "2". */
    private static final String[] JVM_VERSION = System.getProperty("java.version", "").split("\\.", 3);

    private Utilities() {
    }

    public static boolean isWindows() {
        return OS_NAME.startsWith("Windows");
    }

    public static boolean isOSX() {
        return OS_NAME.startsWith("Mac OS X");
    }

    /** A Unix other than OS X: Linux, Solaris, AIX, HP-UX, the BSDs ... */
    public static boolean isUnix() {
        return !isWindows() && !OS_NAME.startsWith("Mac") && File.separatorChar == '/';
    }

    public static int getJVMMajorRelease() {
        return versionPart(0);
    }

    public static int getJVMMinorRelease() {
        return versionPart(1);
    }

    /** What follows the minor release, "" when nothing does. */
    public static String getJVMRevision() {
        return JVM_VERSION.length > 2 ? JVM_VERSION[2] : "";
    }

    /** True from Java 1.4 on, which includes every version numbered 9 and later. */
    public static boolean isJVMVersion14Plus() {
        int major = getJVMMajorRelease();
        return major > 1 || (major == 1 && getJVMMinorRelease() >= 4);
    }

    private static int versionPart(int i) {
        if (i >= JVM_VERSION.length) {
            return 0;
        }
        String digits = JVM_VERSION[i].replaceFirst("\\D.*", "");
        return StrUtil.safeIntValue(digits, 0);
    }
}
