package net.teldetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class StunClientTest {

    /** Collects what a StunClient reports; the client hands its socket on to it afterwards. */
    static class Result implements StunCallback, PacketListener {
        final CountDownLatch done = new CountDownLatch(1);
        volatile Map response;
        volatile boolean timedOut;

        public void onResult(Map response) {
            this.response = response;
            done.countDown();
        }

        public void onTimeout(Map response) {
            this.response = response;
            timedOut = true;
            done.countDown();
        }

        public void onPacketReceived(UdpSocket socket, byte[] data, String host, int port) {
        }

        public void onPacketSent(UdpSocket socket, byte[] data) {
        }
    }

    @Test
    public void bindingRequestLearnsTheMappedAddress() throws Exception {
        StunResponder server = new StunResponder();
        Result result = new Result();
        UdpSocket socket = new UdpSocket();
        new StunClient("127.0.0.1", server.getPort()).start(socket, result, "127.0.0.1");

        assertTrue(result.done.await(5, TimeUnit.SECONDS));
        assertFalse(result.timedOut);
        assertEquals("127.0.0.1", result.response.get("publicIPKey"));
        assertEquals(String.valueOf(socket.getLocalPort()), result.response.get("publicPortKey"));
        assertEquals(Boolean.FALSE, result.response.get("isPortRandomization"));
        socket.close();
        server.close();
    }

    @Test
    public void unansweredRequestTimesOutWithThePrivateAddressOnly() throws Exception {
        DatagramSocket silent = new DatagramSocket();
        Result result = new Result();
        UdpSocket socket = new UdpSocket();
        new StunClient("127.0.0.1", silent.getLocalPort()).start(socket, result, "127.0.0.1");

        assertTrue(result.done.await(8, TimeUnit.SECONDS));
        assertTrue(result.timedOut);
        assertNull(result.response.get("publicIPKey"));
        assertEquals(socket.getLocalPort(), result.response.get("privatePortKey"));
        socket.close();
        silent.close();
    }

    @Test
    public void anErrorAnswerGivesThePrivateAddressOnlyAtOnce() throws Exception {
        DatagramSocket server = new DatagramSocket();
        Result result = new Result();
        UdpSocket socket = new UdpSocket();
        new StunClient("127.0.0.1", server.getLocalPort()).start(socket, result, "127.0.0.1");
        DatagramPacket request = new DatagramPacket(new byte[1280], 1280);
        server.receive(request);
        byte[] error = Arrays.copyOf(request.getData(), 20);
        error[1] = 0x11; // a binding error response, with the request's cookie and transaction id
        server.send(new DatagramPacket(error, error.length, request.getSocketAddress()));

        assertTrue(result.done.await(2, TimeUnit.SECONDS));
        assertTrue(result.timedOut);
        assertNull(result.response.get("publicIPKey"));
        socket.close();
        server.close();
    }

    @Test
    public void signedMessagesAreCheckedByKeyAndFingerprint() {
        byte[] tid = new byte[12];
        byte[] bytes = StunMessage.createSignedRequest(tid, "10.0.0.7", 4321, "secret").toBytes();

        StunMessage message = new StunMessage(bytes);
        assertTrue(message.isSuccess());
        assertTrue(message.verifyFingerprint());
        assertTrue(message.verifyIntegrity("any", "secret"));
        assertFalse(message.verifyIntegrity("any", "wrong"));

        bytes[27]++; // the mapped address
        assertFalse(new StunMessage(bytes).verifyFingerprint());
        assertFalse(new StunMessage(bytes).verifyIntegrity("any", "secret"));
    }
}
