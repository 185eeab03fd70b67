package com.obvelor.util.network;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class NetworkUtilTest {

    /** A random port that is not in the excluded set is bound; the open port validates by host and by URL, a closed one throws. */
    @Test
    void findsAFreePortAndValidatesItOnce() throws IOException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        Set<Integer> tried = new HashSet<>();
        ServerSocket server = null;
        while (server == null) {
            int port = NetworkUtil.getRandomPort(tried);
            assertTrue(port >= NetworkUtil.MIN_PORT && port <= NetworkUtil.MAX_PORT && tried.add(port));
            try {
                server = new ServerSocket(port, 1, local);
            } catch (IOException taken) {
                // try another one
            }
        }
        int port = server.getLocalPort();
        try (ServerSocket s = server) {
            assertTrue(NetworkUtil.validateTargetPort("127.0.0.1", port, 2000));
            assertTrue(NetworkUtil.validateTargetPort("http://127.0.0.1:1/x", port, 2000));
        }
        assertThrows(IOException.class, () -> NetworkUtil.validateTargetPort(local, port, 2000));
    }
}
