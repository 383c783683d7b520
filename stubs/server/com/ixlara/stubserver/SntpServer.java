// Local stand-in of the app's server: its time part, answering SNTP (RFC 4330) requests on 127.0.0.1 with the JVM's clock.
package com.ixlara.stubserver;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * A minimal SNTP server run in-process: {@code int port = server.start(0)} binds a free UDP port,
 * {@code stop()} closes it. Answers each client request (mode 3) as a stratum 1 server.
 */
public final class SntpServer {
    private static final int PACKET_SIZE = 48;
    /** Seconds from 1900-01-01 (NTP epoch) to 1970-01-01. */
    private static final long EPOCH_OFFSET_SECONDS = 2208988800L;

    private DatagramSocket socket;
    private Thread thread;

    /** Starts answering on 127.0.0.1:port (0 = a free port) and returns the bound port. */
    public synchronized int start(int port) throws IOException {
        if (socket != null) {
            throw new IllegalStateException("SntpServer already started on port " + socket.getLocalPort());
        }
        final DatagramSocket bound = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        socket = bound;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve(bound);
            }
        }, "SntpServer:" + bound.getLocalPort());
        thread.setDaemon(true);
        thread.start();
        return bound.getLocalPort();
    }

    /** The bound port, or -1 when not started. */
    public synchronized int getPort() {
        return socket == null ? -1 : socket.getLocalPort();
    }

    public void stop() throws InterruptedException {
        Thread running;
        synchronized (this) {
            if (socket == null) {
                return;
            }
            socket.close();
            socket = null;
            running = thread;
            thread = null;
        }
        running.join(5000);
    }

    private static void serve(DatagramSocket socket) {
        byte[] buffer = new byte[512];
        while (!socket.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                socket.receive(request);
                long receiveTime = System.currentTimeMillis();
                if (request.getLength() < PACKET_SIZE || (buffer[0] & 7) != 3) {
                    continue;
                }
                byte[] reply = new byte[PACKET_SIZE];
                int version = (buffer[0] >> 3) & 7;
                reply[0] = (byte) (version << 3 | 4);   // no leap warning, server mode
                reply[1] = 1;                            // stratum 1
                reply[2] = buffer[2];                    // poll, as asked
                reply[3] = (byte) -20;                   // precision about 1 microsecond
                reply[12] = 'L';                         // reference id "LOCL"
                reply[13] = 'O';
                reply[14] = 'C';
                reply[15] = 'L';
                writeTimestamp(reply, 16, receiveTime);  // reference time
                System.arraycopy(buffer, 40, reply, 24, 8);  // originate = the client's transmit
                writeTimestamp(reply, 32, receiveTime);
                writeTimestamp(reply, 40, System.currentTimeMillis());
                socket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
            } catch (IOException e) {
                if (socket.isClosed()) {
                    return;
                }
            }
        }
    }

    private static void writeTimestamp(byte[] buffer, int offset, long millis) {
        long seconds = (millis / 1000 + EPOCH_OFFSET_SECONDS) & 0xffffffffL;
        long fraction = (millis % 1000) * 0x100000000L / 1000;
        for (int i = 0; i < 4; i++) {
            buffer[offset + i] = (byte) (seconds >> (24 - 8 * i));
            buffer[offset + 4 + i] = (byte) (fraction >> (24 - 8 * i));
        }
    }
}
