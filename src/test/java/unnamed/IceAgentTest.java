package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.xmpp.stanza.IceCandidate;
import net.teldetra.PortMapMessage;
import net.teldetra.PortMapper;
import net.teldetra.StunMessage;
import net.teldetra.StunResponder;
import net.teldetra.UdpSocket;

@RunWith(RobolectricTestRunner.class)
public class IceAgentTest {
    private StunResponder stun;

    /** One side of a call: its agent, and what the agent reported. */
    static class Peer implements IceListener {
        final IceAgent agent = new IceAgent();
        final String ufrag;
        final String password;
        final CountDownLatch gathered = new CountDownLatch(1);
        final CountDownLatch finished = new CountDownLatch(1);
        volatile List candidates;
        volatile UdpSocket socket;
        volatile String remoteIp;
        volatile int remotePort;
        volatile boolean failed;

        Peer(String ufrag, String password) {
            this.ufrag = ufrag;
            this.password = password;
            agent.setDelegate(this);
            agent.setServer("localhost");
            agent.setLocalUfrag(ufrag);
            agent.setPassword(password);
        }

        void knows(Peer other) {
            agent.setRemoteCandidates(other.candidates);
            agent.setRemoteUfrag(other.ufrag);
            agent.setRemotePassword(other.password);
        }

        public void onCandidates(List candidates) {
            this.candidates = candidates;
            gathered.countDown();
        }

        public void onPairSelected(UdpSocket socket, PortMapper portMapper, String remoteIp, int remotePort) {
            this.socket = socket;
            this.remoteIp = remoteIp;
            this.remotePort = remotePort;
            finished.countDown();
        }

        public void onFailure() {
            failed = true;
            finished.countDown();
        }
    }

    @Before
    public void setUp() throws Exception {
        stun = new StunResponder();
        IceAgent.stunHost = "127.0.0.1";
        IceAgent.stunPort = stun.getPort();
    }

    @After
    public void tearDown() {
        stun.close();
    }

    private static void gather(Peer a, Peer b) throws InterruptedException {
        a.agent.gatherCandidates();
        b.agent.gatherCandidates();
        assertTrue(a.gathered.await(20, TimeUnit.SECONDS));
        assertTrue(b.gathered.await(20, TimeUnit.SECONDS));
    }

    @Test
    public void gatheringGivesAHostAndAServerReflexiveCandidate() throws Exception {
        Peer a = new Peer("aaaa", "password-of-a");
        Peer b = new Peer("bbbb", "password-of-b");
        gather(a, b);

        IceCandidate host = (IceCandidate) a.candidates.get(0);
        IceCandidate reflexive = (IceCandidate) a.candidates.get(1);
        assertEquals(IceCandidate.CandidateType.hostType, host.getType());
        assertEquals(IceCandidate.CandidateType.serverReflexive, reflexive.getType());
        // the responder sees the host socket itself: there is no NAT between them
        assertEquals(host.getIp(), reflexive.getIp());
        assertEquals(host.getPort(), reflexive.getPort());
        assertEquals(host.getPort(), reflexive.getRelatedPort());
        assertTrue(host.getPriority() > reflexive.getPriority());
    }

    @Test
    public void gatheringEndsWhenTheRouterAnnouncementPortIsTaken() throws Exception {
        DatagramSocket taken = new DatagramSocket(5350);
        try {
            Peer a = new Peer("aaaa", "password-of-a");
            a.agent.gatherCandidates();
            assertTrue(a.gathered.await(20, TimeUnit.SECONDS));
            assertEquals(2, a.candidates.size());
        } finally {
            taken.close();
        }
    }

    @Test
    public void agentsCheckingAtOnceSelectEachOthersHost() throws Exception {
        Peer a = new Peer("aaaa", "password-of-a");
        Peer b = new Peer("bbbb", "password-of-b");
        gather(a, b);
        a.knows(b);
        b.knows(a);
        a.agent.prepareChecks(true);
        b.agent.prepareChecks(false);
        a.agent.startChecks();
        b.agent.startChecks();

        assertTrue(a.finished.await(20, TimeUnit.SECONDS));
        assertTrue(b.finished.await(20, TimeUnit.SECONDS));
        assertFalse(a.failed);
        assertFalse(b.failed);
        assertEquals(b.socket.getLocalPort(), a.remotePort);
        assertEquals(a.socket.getLocalPort(), b.remotePort);
        assertEquals(b.socket.getLocalAddress(), a.remoteIp);
    }

    @Test
    public void checksWithTheWrongPasswordFail() throws Exception {
        Peer a = new Peer("aaaa", "password-of-a");
        Peer b = new Peer("bbbb", "password-of-b");
        gather(a, b);
        a.knows(b);
        b.knows(a);
        b.agent.setRemotePassword("not-the-password");
        a.agent.prepareChecks(true);
        b.agent.prepareChecks(false);
        a.agent.startChecks();
        b.agent.startChecks();

        assertTrue(a.finished.await(30, TimeUnit.SECONDS));
        assertTrue(b.finished.await(30, TimeUnit.SECONDS));
        assertTrue(b.failed);
    }

    @Test
    public void aRequestWithoutMessageIntegrityGetsNoAnswer() throws Exception {
        Peer a = new Peer("aaaa", "password-of-a");
        Peer b = new Peer("bbbb", "password-of-b");
        gather(a, b);
        a.knows(b);
        IceCandidate host = (IceCandidate) a.candidates.get(0);
        List attributes = new ArrayList();
        attributes.add(PortMapMessage.fromString("aaaa:bbbb"));
        StunMessage unsigned = StunMessage.fromAttributes(attributes);
        StunMessage signed = StunMessage.fromAttributes(attributes);
        signed.addAttribute(PortMapMessage.ofBytesA(signed.computeIntegrity("password-of-a")));

        DatagramSocket socket = new DatagramSocket();
        try {
            socket.setSoTimeout(2000);
            assertFalse(answered(socket, unsigned, host));
            assertTrue(answered(socket, signed, host));
        } finally {
            socket.close();
        }
    }

    private static boolean answered(DatagramSocket socket, StunMessage request, IceCandidate host) throws Exception {
        byte[] bytes = request.toBytes();
        socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName(host.getIp()), host.getPort()));
        try {
            socket.receive(new DatagramPacket(new byte[1280], 1280));
            return true;
        } catch (SocketTimeoutException e) {
            return false;
        }
    }
}
