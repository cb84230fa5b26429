/*
 * Runs a forwarder from a random local port to a loopback server socket and checks three
 * behaviours: data flows both ways even after the client half-closes, stop returns while a
 * forwarded connection sits idle, and a failed connection to the destination does not end
 * listening. Each test has a ten-second timeout so a hang fails the test instead of blocking the
 * run.
 */
package com.bradato.test;

import static org.junit.Assert.assertEquals;

import com.bradato.util.IOUtils;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * Tests that {@link PortForwarder} carries bytes both ways between two local ports.
 */
public class PortForwarderTest {

    @Test(timeout = 10000)
    public void testForwardsBothWays() throws Exception {
        int listenPort = IOUtils.randomPort();
        // Port 0 lets the system pick a free port, and the forwarder is pointed at whichever port
        // results; the backlog of 1 is enough for the single client.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            PortForwarder forwarder = new PortForwarder(listenPort, "127.0.0.1", server.getLocalPort());
            forwarder.start();
            try (Socket client = new Socket("127.0.0.1", listenPort)) {
                // The client ends its side first; the server's reply must still come back.
                client.getOutputStream().write("ping".getBytes(StandardCharsets.UTF_8));
                // Half-closing sends end of stream through the forwarder, which is what lets the
                // server's readAllBytes return.
                client.shutdownOutput();
                try (Socket served = server.accept()) {
                    assertEquals("ping", new String(served.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
                    served.getOutputStream().write("pong".getBytes(StandardCharsets.UTF_8));
                }
                // This readAllBytes ends only once the served socket closes at the end of the
                // inner try and the forwarder passes that close back to the client.
                assertEquals("pong", new String(client.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
            } finally {
                forwarder.stop();
            }
        }
    }

    @Test(timeout = 10000)
    public void testStopWithIdleConnection() throws Exception {
        int listenPort = IOUtils.randomPort();
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            PortForwarder forwarder = new PortForwarder(listenPort, "127.0.0.1", server.getLocalPort());
            forwarder.start();
            try (Socket client = new Socket("127.0.0.1", listenPort); Socket served = server.accept()) {
                client.getOutputStream().write('x');
                // A one-byte round trip proves the forwarded connection is established before stop
                // is called.
                assertEquals('x', served.getInputStream().read());
                // Both sides stay open with nothing more to send, and stop must still return.
                forwarder.stop();
            }
        }
    }

    @Test(timeout = 10000)
    public void testFailedDestinationKeepsListening() throws Exception {
        int listenPort = IOUtils.randomPort();
        int destinationPort = IOUtils.randomPort();
        PortForwarder forwarder = new PortForwarder(listenPort, "127.0.0.1", destinationPort);
        forwarder.start();
        try {
            // Nothing listens at the destination yet, so this client's connection is closed.
            try (Socket client = new Socket("127.0.0.1", listenPort)) {
                // A read of -1 is end of stream: the forwarder closes the client's side when it
                // cannot reach the destination.
                assertEquals(-1, client.getInputStream().read());
            }
            // Binding the destination now and connecting again through the same forwarder shows it
            // kept accepting after the failed attempt.
            try (ServerSocket server = new ServerSocket(destinationPort, 1, InetAddress.getLoopbackAddress());
                    Socket client = new Socket("127.0.0.1", listenPort);
                    Socket served = server.accept()) {
                client.getOutputStream().write('x');
                assertEquals('x', served.getInputStream().read());
            }
        } finally {
            forwarder.stop();
        }
    }
}
