package unnamed;

import android.os.SystemClock;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * An SNTP client (RFC 4330): asks a time server for its time over UDP.
 */
public final class SntpTimeSource {
    private static final int PACKET_SIZE = 48;
    private static final int ORIGINATE_OFFSET = 24;
    private static final int RECEIVE_OFFSET = 32;
    private static final int TRANSMIT_OFFSET = 40;
    private static final int VERSION = 3;
    private static final int MODE_CLIENT = 3;
    private static final int MODE_SERVER = 4;
    private static final int MODE_BROADCAST = 5;
    /** Seconds from 1900-01-01 (NTP epoch) to 1970-01-01. */
    private static final long EPOCH_OFFSET_SECONDS = 2208988800L;

    /**
     * Sends one request and waits up to timeoutMillis for the answer. The sample pairs the
     * elapsedRealtime of the answer with the server time at that moment, corrected by half the
     * network round trip.
     */
    public TimeSyncResult requestTime(String host, int port, int timeoutMillis) throws IOException {
        InetAddress address = InetAddress.getByName(host);
        DatagramSocket socket = new DatagramSocket();
        try {
            socket.setSoTimeout(timeoutMillis);
            socket.connect(address, port);
            byte[] request = new byte[PACKET_SIZE];
            request[0] = (byte) (VERSION << 3 | MODE_CLIENT);
            long requestTime = System.currentTimeMillis();
            long requestTicks = SystemClock.elapsedRealtime();
            writeTimestamp(request, TRANSMIT_OFFSET, requestTime);
            socket.send(new DatagramPacket(request, request.length));

            DatagramPacket response = new DatagramPacket(new byte[512], 512);
            socket.receive(response);
            long responseTicks = SystemClock.elapsedRealtime();
            byte[] reply = response.getData();
            if (response.getLength() < PACKET_SIZE) {
                throw new IOException("SNTP answer too short: " + response.getLength() + " bytes");
            }
            int leap = (reply[0] >> 6) & 3;
            int mode = reply[0] & 7;
            int stratum = reply[1] & 0xff;
            if (mode != MODE_SERVER && mode != MODE_BROADCAST) {
                throw new IOException("SNTP answer has mode " + mode);
            }
            if (leap == 3 || stratum == 0 || stratum > 15) {
                throw new IOException("SNTP server is not synchronized (leap " + leap + ", stratum " + stratum + ")");
            }
            // The server echoes our transmit time as its originate time; anything else is not an
            // answer to this request.
            for (int i = 0; i < 8; i++) {
                if (reply[ORIGINATE_OFFSET + i] != request[TRANSMIT_OFFSET + i]) {
                    throw new IOException("SNTP answer does not match the request");
                }
            }
            if (readUInt32(reply, TRANSMIT_OFFSET) == 0 && readUInt32(reply, TRANSMIT_OFFSET + 4) == 0) {
                throw new IOException("SNTP answer has no transmit time");
            }
            long receiveTime = readTimestamp(reply, RECEIVE_OFFSET);
            long transmitTime = readTimestamp(reply, TRANSMIT_OFFSET);
            long responseTime = requestTime + (responseTicks - requestTicks);
            long roundTrip = (responseTicks - requestTicks) - (transmitTime - receiveTime);
            long clockOffset = ((receiveTime - requestTime) + (transmitTime - responseTime)) / 2;
            TimeSample sample = new TimeSample(responseTicks, responseTime + clockOffset);
            return new TimeSyncResult(sample, host + ":" + port, roundTrip);
        } finally {
            socket.close();
        }
    }

    private static long readUInt32(byte[] buffer, int offset) {
        return ((buffer[offset] & 0xffL) << 24) | ((buffer[offset + 1] & 0xffL) << 16)
                | ((buffer[offset + 2] & 0xffL) << 8) | (buffer[offset + 3] & 0xffL);
    }

    /** Reads an NTP timestamp as ms since 1970. */
    private static long readTimestamp(byte[] buffer, int offset) {
        long seconds = readUInt32(buffer, offset);
        long fraction = readUInt32(buffer, offset + 4);
        // RFC 4330 section 3: with the top bit clear the time lies in the era starting in 2036.
        if ((seconds & 0x80000000L) == 0) {
            seconds += 0x100000000L;
        }
        return (seconds - EPOCH_OFFSET_SECONDS) * 1000 + fraction * 1000 / 0x100000000L;
    }

    /** Writes ms since 1970 as an NTP timestamp. */
    private static void writeTimestamp(byte[] buffer, int offset, long millis) {
        long seconds = (millis / 1000 + EPOCH_OFFSET_SECONDS) & 0xffffffffL;
        long fraction = (millis % 1000) * 0x100000000L / 1000;
        for (int i = 0; i < 4; i++) {
            buffer[offset + i] = (byte) (seconds >> (24 - 8 * i));
            buffer[offset + 4 + i] = (byte) (fraction >> (24 - 8 * i));
        }
    }
}
