package com.bradato.test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * A simple port forwarder that connects the given listen port to the destination host and port.
 *
 */
public class PortForwarder {

    private final int listenPort;
    private final String destinationHost;
    private final int destinationPort;
    /**
     * Volatile so the server and copy threads see a stop request made from another thread.
     */
    private volatile boolean running = true;
    private volatile boolean printToStdErr = false;
    private List<SocketWorkerThread> threads = new ArrayList<SocketWorkerThread>();
    private Object mutex = new Object();

    private volatile Thread serverThread = null;
    private volatile ServerSocket ss = null;

    /**
     * Create and initialize the port forwarder, but don't actually start any worker threads.  The {@linkplain #start()} method
     * must be called in order for this forwarder to begin processing.
     */
    public PortForwarder(int listenPort, String destinationHost, int destinationPort) {
        this.listenPort = listenPort;
        this.destinationHost = destinationHost;
        this.destinationPort = destinationPort;
    }

    /**
     * Start the port forwarder.  The port specified in the constructor is opened before this returns, and a server thread forwards all data sent to that port
     * on to the destination host and port.  The calling thread isn't blocked while this port forwarder is running.  Call
     * {@linkplain #stop()} to stop the forwarder.
     * @throws IOException
     */
    public void start() throws IOException {
        ss = new ServerSocket(listenPort);
        serverThread = new Thread() {
            @Override
            public void run() {
                try {
                    while (running) {
                        Socket source = ss.accept();
                        Socket dest;
                        try {
                            dest = new Socket(destinationHost, destinationPort);
                        } catch (IOException e) {
                            e.printStackTrace();
                            try {
                                source.close();
                            } catch (IOException ce) {
                                ce.printStackTrace();
                            }
                            continue;
                        }
                        SocketWorkerThread swt = new SocketWorkerThread(source, dest);
                        swt.start();
                        // The thread list is shared with stop, which walks it under the same lock.
                        synchronized (mutex) {
                            threads.add(swt);
                        }
                    }
                } catch (IOException e) {
                    // stop closes the port under a blocked accept; only a failure while running is reported.
                    if (running) {
                        e.printStackTrace();
                    }
                } finally {
                    try {
                        if (ss != null) {
                            ss.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        serverThread.start();
    }

    /**
     * Stop the port forwarding and release the listening port.
     * @throws InterruptedException
     * @throws IOException
     */
    public void stop() throws InterruptedException, IOException {
        running = false;
        ss.close();
        // Holding the lock while joining keeps new worker threads out of the list during the wait.
        synchronized (mutex) {
            for (SocketWorkerThread swt : threads) {
                swt.source.close();
                swt.dest.close();
                swt.join();
            }
        }
    }

     private class SocketWorkerThread extends Thread {

        private final Socket source;
        private final Socket dest;

        public SocketWorkerThread(Socket source, Socket dest) {
            this.source = source;
            this.dest = dest;
        }

        @Override
        public void run() {
            try {
                // Two copy threads carry data in each direction, so both sides can send at the
                // same time.
                Thread t1 = new StreamCopyingThread(source.getInputStream(), dest.getOutputStream(), dest);
                Thread t2 = new StreamCopyingThread(dest.getInputStream(), source.getOutputStream(), source);

                t1.start();
                t2.start();
                // The worker ends only once both directions have finished.
                t1.join();
                t2.join();
                source.close();
                dest.close();

            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    private class StreamCopyingThread extends Thread {

        private final InputStream in;
        private final OutputStream out;
        private final Socket outSocket;

        public StreamCopyingThread(InputStream in, OutputStream out, Socket outSocket) {
            this.in = in;
            this.out = out;
            this.outSocket = outSocket;
        }

        @Override
        public void run() {
            // Data moves in chunks of up to 64 KiB, 65536 bytes, per read.
            byte[] buf = new byte[64 * 1024];

            try {
                while (running) {
                    int len = in.read(buf);
                    // At end of input only this direction is shut, so the peer sees the end while the
                    // other direction still carries its reply; the worker closes both sockets.
                    if (len == -1) {
                        outSocket.shutdownOutput();
                        break;
                    } else {
                        if (printToStdErr) {
                            // Only the bytes actually read, len of them, are echoed and forwarded.
                            System.err.write(buf, 0, len);
                        }
                        out.write(buf, 0, len);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Arguments: listen port, destination host, destination port; each left out takes the value below.
     */
    public static void main(String[] args) throws IOException {
        PortForwarder pf = new PortForwarder(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "dev.corp.example", args.length > 2 ? Integer.parseInt(args[2]) : 80);
        pf.start();
    }

    public boolean isPrintToStdErr() {
        return printToStdErr;
    }

    public void setPrintToStdErr(boolean printToStdErr) {
        this.printToStdErr = printToStdErr;
    }

}
