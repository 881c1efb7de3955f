/*
 * Queries an NTP server over UDP and keeps the estimated current time from the last successful
 * reply. requestTime sends one 48-byte packet stamped with local time and reads the reply into the
 * same buffer. It then combines the server's receive and transmit stamps with the local send and
 * arrival times. The helpers convert between Java milliseconds and NTP's 32.32 fixed-point
 * seconds.
 */
package com.tellevel.astrachat.android.os;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import unnamed.Log2;

class SntpClient {
    private long ntpTime;
    private long responseElapsedTime;
    private long roundTripDelay;

    SntpClient() {
    }

    public boolean requestTime(String host, int timeout) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            // The timeout bounds the wait in receive. A timeout, lookup failure or send error
            // lands in the catch and yields false.
            socket.setSoTimeout(timeout);
            InetAddress address = InetAddress.getByName(host);
            byte[] buffer = new byte[48];
            DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, 123);
            // NTP version 3, client mode
            buffer[0] = (byte) 27;
            long requestCurrentTime = System.currentTimeMillis();
            long requestElapsedTime = SystemClock.elapsedRealtime();
            writeTimestamp(buffer, 40, requestCurrentTime);
            socket.send(request);
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseTicks = SystemClock.elapsedRealtime();
            // Arrival is derived from elapsed ticks rather than a second wall-clock read, so a
            // clock change during the exchange cannot skew it.
            long responseTime = requestCurrentTime + (responseTicks - requestElapsedTime);
            long originateTime = readTimestampMillis(buffer, 24);
            long receiveTime = readTimestampMillis(buffer, 32);
            long transmitTime = readTimestampMillis(buffer, 40);
            // Averages the two one-way clock differences. With originate 1000, receive 1510,
            // transmit 1512 and local arrival 1022, the offset is (490 + 510) / 2 = 500, giving
            // 1522.
            this.ntpTime = ((transmitTime - responseTime) + (receiveTime - originateTime)) / 2 + responseTime;
            this.responseElapsedTime = responseTicks;
            this.roundTripDelay = (responseTicks - requestElapsedTime) - (transmitTime - receiveTime);
            return true;
        } catch (Exception ex) {
            Log2.debug("SntpClient", "request time failed", ex);
            return false;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    /**
     * Zero until a request succeeds.
     */
    public long getNtpTime() {
        return this.ntpTime;
    }

    private long readUnsignedInt(byte[] buffer, int offset) {
        byte b0 = buffer[offset];
        byte b1 = buffer[offset + 1];
        byte b2 = buffer[offset + 2];
        byte b3 = buffer[offset + 3];
        // Maps each signed byte to 0..255. The four are joined big-endian, with i0 most
        // significant, into a long so values of 2^31 and above stay positive.
        int i0 = (b0 & 128) == 128 ? (b0 & Byte.MAX_VALUE) + 128 : b0;
        int i1 = (b1 & 128) == 128 ? (b1 & Byte.MAX_VALUE) + 128 : b1;
        int i2 = (b2 & 128) == 128 ? (b2 & Byte.MAX_VALUE) + 128 : b2;
        int i3 = (b3 & 128) == 128 ? (b3 & Byte.MAX_VALUE) + 128 : b3;
        return i3 + ((long) i1 << 16) + ((long) i0 << 24) + ((long) i2 << 8);
    }

    // 2208988800 is the number of seconds between 1900 and 1970.
    private long readTimestampMillis(byte[] buffer, int offset) {
        // The fraction is scaled by 1000 / 2^32, so a fraction of 0x80000000 adds 500 ms.
        return ((readUnsignedInt(buffer, offset) - 2208988800L) * 1000) + ((readUnsignedInt(buffer, offset + 4) * 1000) / 4294967296L);
    }

    private void writeTimestamp(byte[] buffer, int offset, long time) {
        long deltaSeconds = time / 1000;
        long seconds = deltaSeconds + 2208988800L;
        buffer[offset] = (byte) ((int) (seconds >> 24));
        buffer[offset + 1] = (byte) ((int) (seconds >> 16));
        buffer[offset + 2] = (byte) ((int) (seconds >> 8));
        buffer[offset + 3] = (byte) ((int) seconds);
        // Inverse scaling of the millisecond remainder: 250 ms becomes 2^30, written as 0x40,
        // 0x00, 0x00 in the top three bytes.
        long fraction = (4294967296L * (time - (1000 * deltaSeconds))) / 1000;
        buffer[offset + 4] = (byte) ((int) (fraction >> 24));
        buffer[offset + 5] = (byte) ((int) (fraction >> 16));
        buffer[offset + 6] = (byte) ((int) (fraction >> 8));
        // the lowest fraction byte is filled with random noise
        buffer[offset + 7] = (byte) ((int) (Math.random() * 255.0d));
    }
}
