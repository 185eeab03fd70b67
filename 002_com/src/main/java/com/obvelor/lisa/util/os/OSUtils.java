package com.obvelor.lisa.util.os;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.lisa.app.helpers.LisaCoreHelper;
import com.obvelor.lisa.app.helpers.ModuleUtils;
import com.obvelor.util.StrUtil;
import com.obvelor.util.Utilities;
import com.obvelor.util.module.ModuleITKOUtils;
import com.jniwrapper.Function;
import com.jniwrapper.Pointer;
import com.jniwrapper.Str;
import com.jniwrapper.UInt32;
import com.jniwrapper.win32.LastErrorException;
import com.jniwrapper.win32.system.Kernel32;

import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Answers questions about the OS, instruments OS and assists in various locations in
 * LISA to do work
 */
public class OSUtils {
    private static final Logger log = Logger.getLogger("com.obvelor.lisa.util.os.OSUtils");
    private static final LisaCoreHelper LISA_CORE_HELPER = ModuleUtils.getModuleHelper(LisaCoreHelper.class);
    /**
     * Each constant is a distinct bit so the masks below can combine them. OS_OTHER is 0 and so
     * falls in no mask.
     */
    public static final int OS_OTHER = 0;
    public static final int OS_WINNT = 1;
    public static final int OS_WIN95 = 2;
    public static final int OS_WIN98 = 4;
    public static final int OS_SOLARIS = 8;
    public static final int OS_LINUX = 16;
    public static final int OS_HP = 32;
    public static final int OS_AIX = 64;
    public static final int OS_IRIX = 128;
    public static final int OS_SUNOS = 256;
    public static final int OS_DEC = 512;
    public static final int OS_OS2 = 1024;
    public static final int OS_MAC = 2048;
    public static final int OS_WIN2000 = 4096;
    public static final int OSX_MAC = 8192;
    public static final int OS_WINXP = 16384;
    public static final int OS_WIN2003 = 32768;
    public static final int OS_VISTA = 65536;
    public static final int OS_WINDOWS7 = 131072;
    public static final int OS_WIN2008 = 262144;
    public static final int OS_WINDOWS8 = 524288;
    public static final int OS_WIN2012 = 1048576;
    public static final int OS_WINDOWS_MASK = OS_WINNT | OS_WIN95 | OS_WIN98 | OS_WIN2000 | OS_WINXP | OS_WIN2003 | OS_VISTA | OS_WINDOWS7 | OS_WIN2008 | OS_WINDOWS8 | OS_WIN2012;
    public static final int OS_UNIX_MASK = OS_SOLARIS | OS_LINUX | OS_HP | OS_AIX | OS_IRIX | OS_SUNOS | OS_DEC | OSX_MAC;
    /**
     * -1 means not yet detected. The first getOperatingSystem call fills os and osName, and later
     * calls reuse them.
     */
    private static int os = -1;
    private static String osName = null;

    /**
     * Determine the Operating System
     *
     * @return {@link #OS_OTHER} if unable to determine the OS
     */
    @NonNls
    public static final int getOperatingSystem() {
        if (os == -1) {
            osName = System.getProperty("os.name");
            // Only the listed names are recognised. "Windows 8.1" shares OS_WINDOWS8 and "Windows
            // NT (unknown)" maps to OS_VISTA. Any unlisted name gives OS_OTHER, for which
            // isWindows and isUnix are both false.
            if ("Windows NT".equals(osName)) {
                os = OS_WINNT;
            } else if ("Windows 95".equals(osName)) {
                os = OS_WIN95;
            } else if ("Windows 98".equals(osName)) {
                os = OS_WIN98;
            } else if ("Windows 2000".equals(osName)) {
                os = OS_WIN2000;
            } else if ("Windows 2003".equals(osName) || "Windows Server 2003".equals(osName)) {
                os = OS_WIN2003;
            } else if ("Windows XP".equals(osName)) {
                os = OS_WINXP;
            } else if ("Windows Vista".equals(osName) || "Windows NT (unknown)".equals(osName)) {
                os = OS_VISTA;
            } else if ("Windows 7".equals(osName)) {
                os = OS_WINDOWS7;
            } else if (osName.startsWith("Windows Server 2008")) {
                os = OS_WIN2008;
            } else if ("Windows 8".equals(osName)) {
                os = OS_WINDOWS8;
            } else if ("Windows 8.1".equals(osName)) {
                os = OS_WINDOWS8;
            } else if (osName.startsWith("Windows Server 2012")) {
                os = OS_WIN2012;
            } else if ("Solaris".equals(osName)) {
                os = OS_SOLARIS;
            } else if (osName.startsWith("SunOS")) {
                os = OS_SOLARIS;
            } else if ("Linux".equals(osName)) {
                os = OS_LINUX;
            } else if ("HP-UX".equals(osName)) {
                os = OS_HP;
            } else if ("AIX".equals(osName)) {
                os = OS_AIX;
            } else if ("Irix".equals(osName)) {
                os = OS_IRIX;
            } else if ("SunOS".equals(osName)) {
                os = OS_SUNOS;
            } else if ("Digital UNIX".equals(osName)) {
                os = OS_DEC;
            } else if ("OS/2".equals(osName)) {
                os = OS_OS2;
            } else if ("Mac OS".equals(osName)) {
                os = OS_MAC;
            } else if ("Mac OS X".equals(osName)) {
                os = OSX_MAC;
            } else {
                os = OS_OTHER;
            }
        }

        return os;
    }

    public static String getOperatingSystemName() {
        // Called for its side effect: osName is set only during detection.
        getOperatingSystem();
        return osName;
    }

    public static final boolean isWindows() {
        return ((getOperatingSystem() & OS_WINDOWS_MASK) != 0);
    }

    public static final boolean isModernWindows() {
        if (!isWindows()) {
            return false;
        }

        int os = getOperatingSystem();

        // Only the Windows versions listed here count as not modern; every other Windows flag
        // returns true.
        switch (os) {
        case OS_WINNT:
        case OS_WIN95:
        case OS_WIN98:
        case OS_WIN2000:
        case OS_WINXP:
        case OS_WIN2003:
            return false;
        default:
            return true;
        }
    }

    /**
     * Determine if Windows and requiring buildWindowsFriendlyPath
     *
     * @return true if this is a Windows machine
     */
    public static final boolean isDoingNativeWindows() {
        return isWindows();
    }

    public static final boolean isUnix() {
        return ((getOperatingSystem() & OS_UNIX_MASK) != 0);
    }

    public static final boolean isLinux() {
        return getOperatingSystem() == OS_LINUX;
    }
    
    public static final boolean isOSX() {
        return getOperatingSystem() == OSX_MAC;
    }   

    /**
     * Checks whether the operating system is of a certain version or more recent.
     * @param needMajor required major OS version
     * @param needMinor required minor OS version
     * @return true if the OS version is at least the passed values; false otherwise
     */
    public static final boolean isAtLeastVersion(final int needMajor,
                                                 final int needMinor) {
        // Example: os.version "10.15.7" gives major 10 and minor 15, so (10, 14) is true and (11,
        // 0) is false. A higher major passes without checking the minor. Fewer than two parts,
        // like "6", gives false, and non-numeric parts are logged and give false.
        String[] osVer = System.getProperty("os.version", "").split("\\.");
        if (osVer.length < 2) {
            return false;
        }
        try {
            int major = Integer.valueOf(osVer[0]);
            if (major < needMajor) {
                return false;
            }
            if (major >= needMajor + 1) {
                return true;
            }
            int minor = Integer.valueOf(osVer[1]);
            return minor >= needMinor;
        } catch (Exception e) {
            log.error("Error getting os version", e);
            return false;
        }
    }

    /**
     * Converts a long file name and path (or a semicolon separated list of them) into
     * Windows-friendly short path names, using the native Unicode API call "GetShortPathNameW".
     * On other operating systems the given name is returned unchanged.
     *
     * @param longFileName The full path to a file
     * @return A (possibly) short path of the full path for the File requested
     * @throws IllegalArgumentException if 'longFileName' is null or empty
     * @throws FileNotFoundException if the path provided to this method cannot be found
     */
    public static String buildWindowsFriendlyPath(final String longFileName) throws FileNotFoundException {
        boolean doNativeWindows;

        // Checked before the OS test, so null or empty input throws on every platform.
        if (StrUtil.isEmpty(longFileName)) {
            throw new IllegalArgumentException(ModuleITKOUtils.resources.get("autogen.util.os.OSUtils.str.21", new String[0]));
        }

        // The windows specific stuff isn't our friend on Unix.  We can just return if we aren't on Windows.
        doNativeWindows = OSUtils.isDoingNativeWindows();
        if (!doNativeWindows) {
            return longFileName;
        }

        log.debug("buildWindowsFriendlyPath - "
                + longFileName.getBytes().length
                + " About to get shortPath for " + longFileName);

        StringBuffer path = new StringBuffer();
        String[] pathParts;

        // check to see if we have semicolon deliminated group of paths rather than one.
        pathParts=longFileName.split(";");
        // Each part is shortened on its own. With more than one part, ";" follows every part
        // including the last, so "A;B" becomes "a;b;". A single part gets no separator.
        for (int i=0; i<pathParts.length; i++) {
            path.append(getShortPath(pathParts[i]));
            if (pathParts.length > 1) path.append(";");
        }

        return path.toString();
    }

    /**
     * Gets the 8.3 short name of a path through the Unicode "GetShortPathNameW" function in Kernel32.
     *
     * @param longFilePath Full path to the file for which we want a Windows-friendly, max 8.3 alternate name
     * @return shortPath the (possibly) shortPath version of a Windows path
     * @throws FileNotFoundException
     */
    private static synchronized String getShortPath(final String longFilePath) throws FileNotFoundException {
        // Two-call pattern. The first call, with no buffer and size 0, returns the needed length
        // in retVal. The second fills a buffer of that length plus one. The method is
        // synchronized, so these native calls never overlap.
        Function getShortPathNameW = Kernel32.getInstance().getFunction("GetShortPathNameW");
        Str longPath = new Str(longFilePath, true);
        log.debug("Length of longPath Str: " + longPath.getLength());
        UInt32 retVal = new UInt32();
        long errorCode = getShortPathNameW.invoke(retVal, longPath, new Pointer.Void(), new UInt32(0));
        // Codes 2 and 3 with a zero length are mapped to FileNotFoundException; other codes carry
        // on to the second call.
        if ((retVal.getValue() == 0) && ((errorCode == 2L) || (errorCode == 3L))) {
            throw new FileNotFoundException(String.format(ModuleITKOUtils.resources.get("autogen.util.os.OSUtils.str.23", new String[0]), longFilePath));
        }

        // pad for null terminator.
        int bufferSizeForShortPath = (int) retVal.getValue() + 1;
        Str shortPath = new Str(bufferSizeForShortPath, true);
        // The 3rd argument provided to this method is a buffer for the result.
        errorCode = getShortPathNameW.invoke(retVal, longPath, shortPath,
                new UInt32(bufferSizeForShortPath));
        // A non-zero returned length means success; zero means the call failed and errorCode
        // holds the reason.
        if (retVal.getValue() != 0) {
            return shortPath.getValue();
        } else {
            // Get an error message describing what happened.
            LastErrorException except = new LastErrorException(errorCode);
            log.error("There was an error getting the 8.3 name for "
                + longFilePath + ".  Error was " + except.getErrorMessage());
            throw new FileNotFoundException(String.format(ModuleITKOUtils.resources.get("autogen.util.os.OSUtils.str.23", new String[0]), longFilePath));
        }
    }

    private static int JVMMajor = -1;
    private static int JVMMinor = -1;
    /**
     * Replaced by setupJVMVersion only when java.version has a third dot-separated part.
     */
    private static String JVMRevision =ModuleITKOUtils.resources.get("autogen.util.os.OSUtils.str.24", new String[0]);

    static {
        // Static initializers run in textual order, so the defaults above are set before
        // setupJVMVersion overwrites them. Moving this block above those declarations would reset
        // the parsed values.
        setupJVMVersion();
    }

    public static int getJVMMajorRelease() {
        return JVMMajor;
    }

    public static int getJVMMinorRelease() {
        return JVMMinor;
    }

    public static String getJVMRevision() {
        return JVMRevision;
    }

    /**
     * Boolean test to determine if we are running in a version 1.3 or later JVM
     *
     * @return true if we are running in a 1.3 or later JVM
     */
    public static boolean isJVMVersion13Plus() {
        return (getJVMMajorRelease() > 1) || ((getJVMMajorRelease() == 1) && (getJVMMinorRelease() >= 3));
    }

    /**
     * Boolean test to determine if we are running in a version 1.4 or later JVM
     *
     * @return true if we are running in a 1.4 or later JVM
     */
    public static boolean isJVMVersion14Plus() {
        return (getJVMMajorRelease() > 1) || ((getJVMMajorRelease() == 1) && (getJVMMinorRelease() > 3));
    }

    /**
     * Boolean test to determine if we are running in a version 1.5 or later JVM
     *
     * @return true if we are running in a 1.5 or later JVM
     */
    public static boolean isJVMVersion15Plus() {
        return (getJVMMajorRelease() > 1) || ((getJVMMajorRelease() == 1) && (getJVMMinorRelease() > 4));
    }

    /**
     * Boolean test to determine if we are running in a version 1.6 or later JVM
     *
     * @return true if we are running in a 1.6 or later JVM
     */
    public static boolean isJVMVersion16Plus() {
        return (getJVMMajorRelease() > 1) || ((getJVMMajorRelease() == 1) && (getJVMMinorRelease() > 5));
    }

    /**
     * Example: "1.8.0_202" gives major 1, minor 8 and revision "0_202". With fewer than three
     * parts nextToken throws and the exception is printed. Values parsed so far stay, and the rest
     * keep their defaults. A suffix after the major number, as in "17-ea", is dropped; any other
     * non-numeric part stops parsing the same way.
     */
    private static void setupJVMVersion() {
        try {
            String JDK = System.getProperty("java.version");
            StringTokenizer st = new StringTokenizer(JDK, ".");
            String tmp = null;

            if (st.hasMoreTokens()) {
                tmp = st.nextToken();
                JVMMajor = Integer.parseInt(tmp.replaceFirst("\\D.*", ""));

                tmp = null;
                tmp = st.nextToken();
                JVMMinor = Integer.parseInt(tmp);

                tmp = null;
                tmp = st.nextToken();
                if (tmp != null) {
                    JVMRevision = tmp;
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Programatically adds protocol handler packages to the
     * "java.protocol.handler.pkgs" system property, appending them to any
     * packages already set there.
     *
     * @param handlerPkgs Pipe deliminated list of protocol handler packages to add
     */
    public static void addProtocolHandlerPkgs(final String handlerPkgs) {
        // "|" is the separator this property uses. Nothing is de-duplicated, so adding the same
        // packages twice lists them twice.
        String currentPkgs = System.getProperty("java.protocol.handler.pkgs");
        String newPkgs = null;

        if (currentPkgs == null) {
            newPkgs = handlerPkgs;
        } else {
            newPkgs = currentPkgs + "|" + handlerPkgs;
        }
        System.setProperty("java.protocol.handler.pkgs", newPkgs);
    }

    /**
     * Silly Test Method
     */
    @NonNls
    public static void main(String[] args) {
        System.out.println("doing nothing");
    }

    public static String getJvmHeapInfo() {
        // Example: a maxMemory of 536870912 bytes gives 512.0 MB. With 128 MB used the message
        // reports 25 percent, and each value is truncated to an int.
        Runtime rt = Runtime.getRuntime();
        // these are all in mb
        Double maxHeapMb = rt.maxMemory() / 1024.0 / 1024.0;
        Double usedMb = (rt.totalMemory() - rt.freeMemory()) / 1024.0 / 1024.0;
        Double allocatedMb = rt.totalMemory() / 1024.0 / 1024.0;
        Double percentHeapUsed = ((usedMb / maxHeapMb) * 100);

        String msg = ModuleITKOUtils.resources.get("autogen.util.os.OSUtils.str.25",new Object[]{
        Integer.valueOf(usedMb.intValue()), Integer.valueOf(allocatedMb.intValue()), Integer.valueOf(maxHeapMb.intValue()), Integer.valueOf(percentHeapUsed.intValue())});
        return msg;
    }

    public static String getCpuInfo() {
        return LISA_CORE_HELPER.getCPUInfo();
    }

    public static boolean isSunVM() {
        return System.getProperty("java.vendor").startsWith(ModuleITKOUtils.resources.get("autogen.util.os.OSUtils.str.27", new String[0]));

    }

    // Provides a fully resolved LAN address for the current host name
    private static InetAddress localHost;
    private static StringBuilder logBuilder;

    static {
	// Runs after the version block above. logBuilder is set only when both getLocalHost and the
	// loopback fallback fail, and its message is logged later from getHost.
	logBuilder=null;
        try {
            localHost = InetAddress.getLocalHost();

            // We don't want to see 127.0.0.1 or its equivalent if we can get a worthwhile address
            if (localHost.isLoopbackAddress()) {
                // A failure here, as from any step above, drops to the loopback address in the
                // catch below.
                localHost = getLocalHostLANAddress();
            }
        } catch ( Throwable t ) {
            try {
                localHost = InetAddress.getLoopbackAddress();
            } catch ( Throwable t2 ) {
		logBuilder=new StringBuilder();
		logBuilder.append( t2.getMessage() );
		logBuilder.append( ModuleITKOUtils.resources.get("autogen.util.os.OSUtils.str.31",new String[0]));
            }
        }
    }

    public static InetAddress getHost() {
	// Logged at debug on every call while the startup failure message is kept.
	if ( logBuilder!=null ) log.debug( logBuilder.toString() );
        return localHost;
    }

    public static String getHostName() {
        return ( localHost == null ) ? "127.0.0.1" : localHost.getHostName();
    }

    public static String getCanonicalHostName() {
      String hostname = "127.0.0.1";
      if (localHost != null) {
        try {
          hostname = localHost.getCanonicalHostName();
          // getCanonicalHostName returns the textual address when it cannot find a name, so the
          // plain host name is used instead.
          if ((hostname == null) || hostname.equalsIgnoreCase(localHost.getHostAddress())) {
            hostname = localHost.getHostName();
          }
        } catch (Exception e) {
          // Any failure during the lookup falls back to the plain host name.
          hostname = getHostName();
        }
      }
      return hostname;
    }
    
    public static String getCanonicalHostName(String hostname) throws UnknownHostException {
      InetAddress host = InetAddress.getByName(hostname);
      if (host != null) {
        hostname = host.getCanonicalHostName();
        // Same rule as the no-argument form: a reply equal to the IP text is replaced by the host
        // name. An unresolvable name throws UnknownHostException from getByName.
        if ((hostname == null) || hostname.equalsIgnoreCase(host.getHostAddress())) {
          hostname = host.getHostName();
        }
      }
      return hostname;
    }
    

    /**
     * Picks the first site-local non-loopback address. Failing that, it takes the first other
     * non-loopback one, and failing that, whatever getLocalHost returns. Any exception, including
     * one from interface enumeration, is rethrown as UnknownHostException with the original as
     * cause.
     */
    private static InetAddress getLocalHostLANAddress() throws UnknownHostException {
        try {
            InetAddress candidateAddress = null;
            // Iterate all NICs (network interface cards)...
            for ( Enumeration ifaces = NetworkInterface.getNetworkInterfaces(); ifaces.hasMoreElements(); ) {
                NetworkInterface iface = ( NetworkInterface ) ifaces.nextElement();
                // Iterate all IP addresses assigned to each card...
                for ( Enumeration inetAddrs = iface.getInetAddresses(); inetAddrs.hasMoreElements(); ) {
                    InetAddress inetAddr = ( InetAddress ) inetAddrs.nextElement();
                    if ( !inetAddr.isLoopbackAddress() ) {
                        if ( inetAddr.isSiteLocalAddress() ) {
                            // Found non-loopback site-local address. Return it immediately...
                            return inetAddr;
                        } else if ( candidateAddress == null ) {
                            // Found non-loopback address, but not necessarily site-local.
                            // Store it as a candidate to be returned if site-local address is not subsequently found...
                            candidateAddress = inetAddr;
                            // Note that we don't repeatedly assign non-loopback non-site-local addresses as candidates,
                            // only the first. For subsequent iterations, candidate will be non-null.
                        }
                    }
                }
            }
            if ( candidateAddress != null ) {
                // We did not find a site-local address, but we found some other non-loopback address.
                // Server might have a non-site-local address assigned to its NIC (or it might be running
                // IPv6 which deprecates the "site-local" concept).
                // Return this non-loopback candidate address...
                return candidateAddress;
            }
            // At this point, we did not find a non-loopback address.
            // Fall back to returning whatever InetAddress.getLocalHost() returns...
            InetAddress jdkSuppliedAddress = InetAddress.getLocalHost();
            if ( jdkSuppliedAddress == null ) {
                throw new UnknownHostException(ModuleITKOUtils.resources.get("autogen.util.os.OSUtils.str.29", new String[0]));
            }
            return jdkSuppliedAddress;
        }
        catch ( Exception e ) {
            UnknownHostException unknownHostException = new UnknownHostException(ModuleITKOUtils.resources.get("autogen.util.os.OSUtils.str.30", new Object[]{e}));
            unknownHostException.initCause( e );
            throw unknownHostException;
        }
    }

    /**
     * Reads the private "handle" field on Windows and "pid" elsewhere through reflection. Any
     * failure, such as the field not existing in the running JDK, is logged at info and gives 0,
     * so 0 means unknown.
     */
    public static long getPid_Handle(final Process p) throws IllegalAccessException {
        long pid_handle = 0;
        try {
            if (Utilities.isWindows()) {
                Field f = p.getClass().getDeclaredField("handle");
                f.setAccessible(true);
                try {
                    pid_handle = (Long) f.get(p);
                } catch (ClassCastException cce) {
                    // The handle field may hold an Integer rather than a Long, so the read is
                    // retried as Integer.
                    pid_handle = (Integer) f.get(p);
                    log.debug("IBM JRE PID = " + pid_handle);
                }
            } else {

                Field f = p.getClass().getDeclaredField("pid");
                f.setAccessible(true);
                pid_handle = (Integer) f.get(p);
            }


        }
        catch (Throwable nsfe) {
            log.info("Could not read the pid/handle " + nsfe.getMessage(), nsfe);

        }
        return pid_handle;
    }


}
