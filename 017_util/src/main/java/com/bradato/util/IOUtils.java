package com.bradato.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

/**
 * Stream, port and address helpers.
 */
public final class IOUtils {

    private IOUtils() {
    }

    /** Copies the stream to its end; neither stream is closed. */
    public static long copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        // read returns -1 only at the end. A read of 0 writes nothing and the loop goes on.
        for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
            total += n;
        }
        return total;
    }

    /** Reads the stream to its end and closes it. */
    public static byte[] readAsBytes(InputStream in) throws IOException {
        // try-with-resources closes the caller's stream even when reading fails.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copyStream(input, out);
            return out.toByteArray();
        }
    }

    /** Reads the stream to its end as UTF-8 text and closes it. */
    public static String readAsText(InputStream in) throws IOException {
        return new String(readAsBytes(in), StandardCharsets.UTF_8);
    }

    /** A port that is free on this machine now. */
    public static int randomPort() throws IOException {
        // Port 0 lets the system choose. The socket is closed before returning, so another process
        // may take the port before the caller binds it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** The address of this machine, or the loopback address when its name does not resolve. */
    public static String getIpAddress() {
        try {
            // getLocalHost resolves the machine's own name, which can fail on a badly configured
            // host.
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            return InetAddress.getLoopbackAddress().getHostAddress();
        }
    }

    /** The host name of this machine, or the loopback name when its name does not resolve. */
    public static String getHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return InetAddress.getLoopbackAddress().getHostName();
        }
    }

    /** The URI of its text form. */
    public static URI toUri(String uri) {
        // URI.create throws IllegalArgumentException, not URISyntaxException, on bad text.
        return URI.create(uri);
    }
}
