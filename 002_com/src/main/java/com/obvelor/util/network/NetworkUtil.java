package com.obvelor.util.network;

import com.obvelor.lisa.annotations.NonNls;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * utility methods associated with a network
 */
public class NetworkUtil {
    /**
     * Returned when no non-loopback address resolves to a name and none is IPv4, or when the
     * lookup throws.
     */
    @NonNls
    public static final String DEFAULT_LOCALHOST_NAME = "localhost";

    /**
     * Set once by retrieveLocalHostName and never reset, so later changes to the interfaces are
     * not seen.
     */
    private static String LOCAL_HOST_NAME = null;

    /**
     * These are public and non-final, so changing them moves the range of getRandomPort for every
     * caller. Both bounds are inclusive.
     */
    public static int MIN_PORT = 1024;
    public static int MAX_PORT = 65535;

    /**
     * retrieve the local host name (and cache its value)
     * 
     * @return the host name
     */
    public static String retrieveLocalHostName() {
        if (LOCAL_HOST_NAME == null) {
            String ipv4 = null;
            try {
                // Loop through the network interfaces looking for a non-loopback address
                // that resolves to a canonical host name. Fall back to an IPv4 address,
                // or to localhost if none is found.
                Enumeration<NetworkInterface> eni = NetworkInterface.getNetworkInterfaces();
                // Stops at the first address whose canonical name differs from its IP.
                while (eni.hasMoreElements() && LOCAL_HOST_NAME == null) {
                    NetworkInterface ni = eni.nextElement();
                    Enumeration<InetAddress> eia = ni.getInetAddresses();
                    while (eia.hasMoreElements() && LOCAL_HOST_NAME == null) {
                        InetAddress ia = eia.nextElement();
                        if (!ia.isLoopbackAddress()) {
                            // use the canonical host name; an address that does not resolve
                            // only gives back its IP, which is kept as an IPv4 fallback
                            String canonical = ia.getCanonicalHostName();
                            String ip = ia.getHostAddress();
                            // getCanonicalHostName gives back the literal IP when the reverse
                            // lookup fails. Of such unresolved addresses, the last IPv4 one seen
                            // is kept.
                            if (canonical.equals(ip)) {
                                if (ia instanceof Inet4Address) {
                                    ipv4 = ip;
                                }
                            } else {
                                LOCAL_HOST_NAME = canonical;
                            }
                        }
                    }
                }
            } catch (Throwable th) {
                // Any failure is cached as "localhost", so the lookup is not retried.
                LOCAL_HOST_NAME = DEFAULT_LOCALHOST_NAME;
            }
            if (LOCAL_HOST_NAME == null) {
                LOCAL_HOST_NAME = (ipv4 == null) ? DEFAULT_LOCALHOST_NAME : ipv4;
            }
        }
        return LOCAL_HOST_NAME;
    }

    /**
     * validate the target port is valid and available
     * 
     * @param targetHost {@link String} the hostname or IP
     * @param targetPort {@link int} the port
     * @param timeoutMillis {@link int} the timeout
     * @return {@link boolean} true if the validation passed
     * @throws java.net.SocketTimeoutException
     * @throws java.io.IOException
     */
    public static boolean validateTargetPort(String targetHost, int targetPort, int timeoutMillis) throws SocketTimeoutException, IOException {
        // see if we have a URL to check...
        if (targetHost.contains("://")) {
            // Only the host is taken from the URL. Any port in the URL is ignored in favour of
            // targetPort.
            URL url = new URL(targetHost);
            return validateTargetPort(InetAddress.getByName(url.getHost()), targetPort, timeoutMillis);
        }
        return validateTargetPort(InetAddress.getByName(targetHost), targetPort, timeoutMillis);
    }

    /**
     * validate the target port is valid and available
     * 
     * @param targetHost {@link InetAddress} the address
     * @param targetPort {@link int} the port
     * @param timeoutMillis {@link int} the timeout
     * @return {@link boolean} true if the validation passed
     * @throws java.net.SocketTimeoutException
     * @throws java.io.IOException
     */
    public static boolean validateTargetPort(InetAddress targetHost, int targetPort, int timeoutMillis) throws SocketTimeoutException, IOException {
        // The result is never false: a failed connect surfaces as the rethrown IOException. The
        // socket is closed either way.
        try (Socket client = new Socket()) {
            client.setReuseAddress(true);
            client.setTcpNoDelay(true);
            SocketAddress socketAddress = new InetSocketAddress(targetHost, targetPort);
            // A timeoutMillis of 0 makes the connect wait with no time limit.
            client.connect(socketAddress, timeoutMillis);
            return true;
        } catch (IOException ioe) {
            throw ioe;
        }
    }

    /**
     * Attempt to ping the host
     * 
     * @param targetHost {@link InetAddress} the host to ping
     * @return <code>true</code> if successful
     * @throws IOException
     * @throws InterruptedException
     */
    public static boolean pingTargetHost(InetAddress targetHost) throws IOException, InterruptedException
    {
        String osName = System.getProperty("os.name");
        boolean isWindows = osName.toLowerCase().contains("win");
        // Windows ping takes -n for the echo count, others take -c. Exactly one echo is sent.
        ProcessBuilder processBuilder = new ProcessBuilder("ping", (isWindows ? "-n" : "-c"), "1", targetHost.getHostAddress());
        Process proc = processBuilder.start();
        try {
            // Blocks until ping exits, with no timeout of its own.
            int returnVal = proc.waitFor();
            return (returnVal == 0);
        } finally {
            proc.destroy();
            proc.getInputStream().close();
            proc.getOutputStream().close();
            proc.getErrorStream().close();
        }
    }

    /**
     * @return The list of addresses on this system, from {@link NetworkInterface#getInetAddresses()}. Loopback and IPv6
     *         addresses are not included.
     */
    public static List<InetAddress> getAddressList() throws SocketException {
        return getAddressList(true, false, false);
    }

    /**
     * Use NetworkInterface#getInetAddresses() to get a list of
     * addresses
     * 
     * @param getIpv4 include Ipv4 addresses?
     * @param getIpv6 include Ipv6 addresses?
     * @param getLoopback add the loopback address(es)?
     * @return a {@link List} of {@link InetAddress}es
     * @throws SocketException
     */
    public static List<InetAddress> getAddressList(boolean getIpv4, boolean getIpv6, boolean getLoopback) throws SocketException {
        List<InetAddress> hosts = new ArrayList<InetAddress>();
        for (Enumeration<NetworkInterface> netEnum = NetworkInterface.getNetworkInterfaces(); netEnum.hasMoreElements();) {
            NetworkInterface net = netEnum.nextElement();
            // Sub-interface addresses and the parent's own addresses are added without removing
            // duplicates.
            for (Enumeration<NetworkInterface> netSubEnum = net.getSubInterfaces(); netSubEnum.hasMoreElements();) {
                NetworkInterface netSub = netSubEnum.nextElement();
                for (Enumeration<InetAddress> inetSubEnum = netSub.getInetAddresses(); inetSubEnum.hasMoreElements();) {
                    hosts.add(inetSubEnum.nextElement());
                }
            }
            for (Enumeration<InetAddress> inetEnum = net.getInetAddresses(); inetEnum.hasMoreElements();) {
                hosts.add(inetEnum.nextElement());
            }
        }
        // need to strain out the requested...
        for (Iterator<InetAddress> it = hosts.iterator(); it.hasNext();) {
            InetAddress address = it.next();
            if (!getLoopback && address.isLoopbackAddress()) {
                it.remove();
                continue;
            }
            if (!getIpv4 && address instanceof Inet4Address) {
                it.remove();
                continue;
            }
            if (!getIpv6 && address instanceof Inet6Address) {
                it.remove();
                continue;
            }
        }
        return hosts;
    }

    /**
     * @return a random port between MIN_PORT and MAX_PORT
     */
    public static int getRandomPort()
    {
        return getRandomPort(new HashSet<Integer>());
    }

    /**
     * @param dontAllowThese ports that must not be returned
     * @return a random port between MIN_PORT and MAX_PORT that is not in the given set
     */
    public static int getRandomPort(Set<Integer> dontAllowThese)
    {
        // -1 is never in range, so at least one draw is made.
        int port = -1;
        Random rand = new Random();
        // If dontAllowThese covers every port from MIN_PORT to MAX_PORT, this never ends.
        while (port == -1 || dontAllowThese.contains(port))
        {
            // nextInt(65535 - 1024 + 1) gives 0..64511. Adding 1024 gives 1024..65535. The port is
            // not checked for availability.
            port = rand.nextInt((MAX_PORT - MIN_PORT) + 1) + MIN_PORT;
        }
        return port;
    }
}
