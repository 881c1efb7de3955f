package net.teldetra;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

/**
 * Test helper: answers each STUN binding request on a loopback port with the sender's address,
 * built by StunMessage as ICE answers a check.
 */
public class StunResponder implements Runnable {
    private final DatagramSocket socket;

    public StunResponder() throws IOException {
        socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this);
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void run() {
        byte[] buffer = new byte[1280];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                StunMessage request = new StunMessage(Arrays.copyOf(buffer, packet.getLength()));
                byte[] reply = StunMessage.createSignedRequest(request.getHeader().getTransactionId(),
                        packet.getAddress().getHostAddress(), packet.getPort(), "stun").toBytes();
                socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            } catch (IOException e) {
            }
        }
    }

    public void close() {
        socket.close();
    }
}
