/*
 * Reads and writes the Windows Internet Explorer proxy settings through a native library that is
 * loaded once, when the class is first used. The library is loaded only on Windows, and
 * isIEBrowserInfoServiceAvailable reports whether that load worked. Each instance holds one set of
 * settings: a proxy string, a bypass list, an auto-config URL, and two int bit fields. The
 * proxy-type bits in m_flags are set and read through setActive and getActive. The native
 * setProxyInfo and getProxyInfo move whole instances between Java and the system settings.
 */
package com.obvelor.util.win32;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.Utilities;
import com.obvelor.util.module.ModuleITKOUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * accessor methods to manipulate IE Proxy info or set the information via dll
 * calls
 */
public class IEBrowserInfo {

    private static Log cat = LogFactory
            .getLog("com.obvelor.util.win32.oldIEBrowserInfo");

    @NonNls
    public static String BROWSERDLL_NAME = "IEBrowserInfo";

    /**
     * Set only by the static initializer; true only when the OS is Windows and the native library
     * loaded without error.
     */
    private static boolean available = false;

    /**
     * Bit values combined in m_flags; setActive and getActive act only on DIRECT and PROXY.
     */
    private static int PROXY_TYPE_DIRECT = 0x01;
    private static int PROXY_TYPE_PROXY = 0x02;
    private static int PROXY_TYPE_AUTO_PROXY_URL = 0x04;
    @SuppressWarnings("unused")
    private static int PROXY_TYPE_AUTO_DETECT = 0x08;

    static {
        try {
            if (Utilities.isWindows()) {
                System.loadLibrary(BROWSERDLL_NAME);
                available = true;
            } else {
                available = false;
            }
        } catch (Throwable tw) {
            // Any Throwable, including UnsatisfiedLinkError from a missing library, is caught and
            // logged so the class still loads; the service is then reported as unavailable.
            cat.info("ERROR loading IEBrowser dll, service will not be available.", tw);
            available = false;
        }
    }

    /**
     * is this service available to the system
     *
     * @return true if service is available
     */
    public static boolean isIEBrowserInfoServiceAvailable() {
        return available;
    }

    private String m_proxy = "";
    private String m_autoconfig_url = "";
    private int m_autoconfig_flags = 0x01;
    /**
     * Starts as DIRECT only; the constructor's setActive call then adds the PROXY bit or keeps
     * DIRECT.
     */
    private int m_flags = 0x01;
    private String m_bypass = "";

    public IEBrowserInfo(String proxy, boolean active) {
        setProxy(proxy);
        setActive(active);
    }

    public void setAutoConfigUrl(String url) {
        m_autoconfig_url = url;
    }

    public String getAutoConfigUrl() {
        return safeString(m_autoconfig_url);
    }

    public void setAutoConfigFlags(int flags) {
        m_autoconfig_flags = flags;
    }

    public int getAutoConfigFlags() {
        return m_autoconfig_flags;
    }

    public void setBypass(String bypass) {
        m_bypass = bypass;
    }

    public String getBypass() {
        return safeString(m_bypass);
    }

    public void setProxy(String proxy) {
        m_proxy = proxy;
    }

    public String getProxy() {
        return safeString(m_proxy);
    }

    public void setFlags(int flags) {
        m_flags = flags;
    }

    public int getFlags() {
        return m_flags;
    }

    public void setActive(boolean active) {
        if (active) {
            // Activating ORs in PROXY and leaves DIRECT set, so from the default 0x01 the result
            // is 0x01 | 0x02 = 0x03.
            m_flags |= PROXY_TYPE_PROXY;
        } else {
            // Clears PROXY and forces DIRECT, so 0x03 becomes 0x01; other bits such as
            // AUTO_PROXY_URL are kept.
            m_flags = (m_flags & ~PROXY_TYPE_PROXY) | PROXY_TYPE_DIRECT;
        }
    }

    public boolean getActive() {
        // True when any bit other than DIRECT is set: 0x03 and 0x04 give true, while 0x01 and 0
        // give false.
        return (m_flags & PROXY_TYPE_DIRECT) != m_flags;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(1024);
        sb
                .append(ModuleITKOUtils.resources.get("autogen.util.win32.IEBrowserInfo.str.1"))
                .append(getProxy()).append("\n");
        sb
                .append(ModuleITKOUtils.resources.get("autogen.util.win32.IEBrowserInfo.str.2"))
                .append(getActive()).append("\n");
        sb
                .append(ModuleITKOUtils.resources.get("autogen.util.win32.IEBrowserInfo.str.3"))
                .append(getFlags()).append("\n");
        sb
                .append(ModuleITKOUtils.resources.get("autogen.util.win32.IEBrowserInfo.str.4"))
                .append(getBypass()).append("\n");
        sb
                .append(ModuleITKOUtils.resources.get("autogen.util.win32.IEBrowserInfo.str.5"))
                .append(getAutoConfigUrl()).append("\n");
        sb
                .append(ModuleITKOUtils.resources.get("autogen.util.win32.IEBrowserInfo.str.6"))
                .append(getAutoConfigFlags()).append("\n");
        return sb.toString();
    }

    /**
     * Implemented in the native library; if the library was not loaded, calling these throws
     * UnsatisfiedLinkError.
     */
    public static native void setProxyInfo(IEBrowserInfo pinfo);

    public static native IEBrowserInfo getProxyInfo();

    /**
     * Lets the getters return an empty string instead of null when a setter was given null.
     */
    private String safeString(String input) {
        if (input != null) {
            return input;
        }
        return "";
    }

    @NonNls
    public static void main(String[] args) {
        // Saves the current settings first, so the last call can restore them after the demo
        // enables and then disables a proxy.
        IEBrowserInfo proxy = IEBrowserInfo.getProxyInfo();
        System.err.println(proxy);
        IEBrowserInfo.setProxyInfo(new IEBrowserInfo("proxy.example:8765", true));
        System.err.println(IEBrowserInfo.getProxyInfo());
        IEBrowserInfo.setProxyInfo(new IEBrowserInfo("", false));
        System.err.println(IEBrowserInfo.getProxyInfo());
        IEBrowserInfo.setProxyInfo(proxy);
        System.err.println(IEBrowserInfo.getProxyInfo());

    }

}
