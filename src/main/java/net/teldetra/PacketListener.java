package net.teldetra;

/**
 * Told by a UdpSocket of each datagram it receives and of each one it sends.
 */
public interface PacketListener {
    void onPacketReceived(UdpSocket socket, byte[] data, String host, int port);

    void onPacketSent(UdpSocket socket, byte[] data);
}
