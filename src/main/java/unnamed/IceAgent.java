/*
 * Gathers local ICE candidates, runs STUN connectivity checks against the peer's candidates, and
 * hands the winning socket and remote address to an IceListener. The flow runs in a fixed order.
 * gatherCandidates asks a STUN server per local IPv4 address, and onResult/onTimeout build host
 * and related candidates, reporting them once every address has answered. After
 * setRemoteCandidates and the credential setters, prepareChecks builds a priority-sorted check
 * list and startChecks sends binding requests on a 500 ms timer, with retransmission and triggered
 * checks. Responses in onPacketReceived mark pairs valid, and selectValidPair picks one once
 * nothing is pending. Lists and maps keyed by hex transaction id hold the shared state, mostly
 * guarded by synchronized methods.
 */
package unnamed;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import XmppClient.AsyncOperation;
import XmppClient.ExecutionFailure;
import XmppClient.InterruptedFailure;
import XmppClient.OperationCancelledException;
import XmppClient.ProgressListener;
import app.xmpp.ByteUtils2;
import unnamed.DnsSrvLookupTask.SrvRecord;
import app.xmpp.stanza.IceCandidate;
import app.xmpp.stanza.IceCandidate.CandidatePair;
import app.xmpp.stanza.IceCandidate.CandidateType;
import net.teldetra.PacketListener;
import net.teldetra.PortMapMessage;
import net.teldetra.PortMapper;
import net.teldetra.StunCallback;
import net.teldetra.StunClient;
import net.teldetra.StunHeader;
import net.teldetra.StunMessage;
import net.teldetra.UdpSocket;
import util.StringUtils;

public class IceAgent implements StunCallback, PacketListener {

    /**
     * Held weakly so the agent does not keep the listener alive; every use dereferences it and
     * skips the callback when it has been collected.
     */
    WeakReference delegate;
    private String localUfrag;
    private String remoteUfrag;
    private String localPassword;
    private String remotePassword;
    private boolean controlling;
    /**
     * Replaced wholesale by setRemoteCandidates and appended to when a request arrives from an
     * unknown peer address.
     */
    private List remoteCandidates;
    private Timer checkTimer;
    private Timer validTimer;
    private String server;
    private AsyncOperation stunTask;

    /**
     * Local IPs still waiting for a STUN answer; when it empties, the delegate receives the
     * candidates.
     */
    private List pendingAddresses;
    /**
     * Sockets opened per local address; findUdpSocket matches candidates against their local
     * address and port.
     */
    private List udpSockets;
    /**
     * Holds PortMapper objects whose UDP mapping succeeded, despite the name; cleanUp resets them
     * and selectValidPair hands one to the delegate.
     */
    private List tcpSockets;
    private List localCandidates;
    /**
     * Candidate pairs sorted by descending pair priority by pairCandidates; pairs learned from
     * incoming traffic are appended at the end.
     */
    private List checkList;
    private List validPairs;
    /**
     * FIFO queue consulted before the check list, so pairs the peer has already probed are checked
     * next.
     */
    private List triggeredChecks;
    /**
     * Keeps the StunClient of each gathering request.
     */
    private List pendingSockets;
    /**
     * These three maps share one key, the hex transaction id: the retransmit timer, the pair under
     * test and the message to resend.
     */
    private Map retransmitTimers;
    private Map pendingRequests;
    private Map requestMessages;
    /**
     * Snapshot of the pruned check list; selectValidPair waits up to 2 s while any of these pairs
     * has not yet been answered or failed.
     */
    private List waitingPairs;
    
    /**
     * Guards stunTask between gatherCandidates and the lookup callback, which runs on another
     * thread.
     */
    private final Object lock = new Object();
    
    private String logTag = "ICESTUNSERVICE";

    /**
     * The STUN server asked when the SRV lookup finds none; the application may point it elsewhere.
     */
    public static String stunHost = "stun.sipgate.net";
    /**
     * Used together with stunHost to build the fallback SRV record.
     */
    public static int stunPort = 3478;

    public IceAgent() {
        pendingAddresses = new ArrayList();
        udpSockets = new ArrayList();
        tcpSockets = new ArrayList();
        localCandidates = new ArrayList();
        checkList = new ArrayList();
        validPairs = new ArrayList();
        triggeredChecks = new ArrayList();
        pendingSockets = new ArrayList();
        retransmitTimers = new HashMap();
        pendingRequests = new HashMap();
        requestMessages = new HashMap();
        waitingPairs = new ArrayList();
    }

    public void setDelegate(IceListener delegate) {
    	Log2.debug(logTag, "set delegate");
        this.delegate = new WeakReference(delegate);
    }

    public void gatherCandidates() {
    	Log2.debug(logTag, "gather candidates");
        List localIps = getLocalIps();
        // Snapshot taken before the lookup starts, so addCandidatesFromData can count down the
        // addresses that still need a STUN answer.
        pendingAddresses = new ArrayList(localIps);
        synchronized (lock) {
        	 // SRV lookup for the STUN service of the configured server, with a 2000 ms timeout;
        	 // the callback only continues once it completes.
        	 stunTask = new DnsSrvClient().startLookup(server, "_stun._udp.",  2000L, new ProgressListener() {
                 
                 @Override
                 public void onComplete() {
                	 synchronized (lock) {
	                     List records = null;
						try {
							// A cancelled lookup (for example by cleanUp) returns without opening
							// sockets; other failures leave records null and fall through to the
							// default server.
							records = (List) stunTask.getResult();
						} catch (ExecutionFailure e) {
						} catch (OperationCancelledException e) {
							return;
						} catch (InterruptedFailure e) {
						}
						// Cleared so a later cleanUp does not cancel a finished task.
						stunTask = null;
	                     // Picks one record from the lookup result; it is null when nothing usable
	                     // came back.
	                     SrvRecord record = DnsSrvClient.selectByPriority(records);
	                     // fall back to the default STUN server when the SRV lookup returned nothing
	                     if (record == null)
	                     {
	                     	Log2.debug("STUN SRV check return nothing, using default stun server");
	                         record = new SrvRecord(stunHost, stunPort, 0, 0);
	                     }
	
	                     for (Object address : pendingAddresses) {
	                         // open a socket on each local IP address and ask for a STUN binding request
	                    	 Log2.debug(logTag, "start request local IP :" + address);
	                    	 UdpSocket socket = new UdpSocket();
	                         socket.setDelegate(IceAgent.this);
	                         StunClient client = new StunClient(record.target, record.port);
	                         // The answer arrives asynchronously through onResult or onTimeout
	                         // with this agent as callback.
	                         client.start(socket, IceAgent.this, (String)address);
	                         pendingSockets.add(client);
	                         udpSockets.add(socket);
	                     }
                	 }
                 }
                 
                 @Override
                 public void onProgress(int err, String msg) {
                 }
             });
        }
       
    }
    
 
    @Override
    public void onResult(Map map) {
    	Log2.debug(logTag, "did receive public ip and port");
        // Each STUN answer yields one host candidate and possibly one related candidate for the
        // address it was sent from.
        addCandidatesFromData(map);
    }


    @Override
    public void onTimeout(Map map) {
        // A timeout still goes through the same path, so the address is removed from
        // pendingAddresses and the delegate can be notified even without a public mapping.
        addCandidatesFromData(map);
    }

    /**
     * Synchronized because STUN callbacks for different addresses may arrive on different threads
     * while they all append to localCandidates and shrink pendingAddresses.
     */
    private synchronized void addCandidatesFromData(Map map) {
    	Log2.debug(logTag, "process candidate from data");
    	// Retrieve public ip and port for candidate
        String publicIp = (String)map.get("publicIPKey");
        // Stays 0 when the port text does not parse, which suppresses the public candidate below.
        int publicPort = 0;
        try {
        	publicPort = Integer.parseInt((String)map.get("publicPortKey"));
        }
        catch (NumberFormatException e) {
        	Log2.debug(logTag, "public key :" + map.get("publicPortKey"));
        	Log2.error(logTag, e);
        }
        // Retrieve private ip and port for candidate
        String privateIp = (String)map.get("privateIpKey");
        // Stored as an Integer in the map, unlike the public port, which arrives as text.
        int privatePort = (Integer)map.get("privatePortKey");
        Log2.debug(logTag, "private port : " + privatePort);
        // The current list size serves as the candidate's index, so indices follow insertion
        // order.
        IceCandidate candiate = IceCandidate.createHost(privateIp, privatePort, localCandidates.size());
        localCandidates.add(candiate);
        // When a public ip and port were found, add a candidate for them as well
        if (!StringUtils.isEmpty(publicIp) && publicPort != 0) {
            // Tries to open a UDP port mapping that requests the same external port STUN reported.
            PortMapper mapper = new PortMapper(privatePort);
            mapper.setRequestedExternalPort(publicPort);
            Log2.debug(logTag, "public port : " + publicPort);
            mapper.setTcpEnabled(false);
            mapper.setUdpEnabled(true);
            // The mapping is kept only when it succeeds and the router reports the same public
            // address STUN saw; then its port replaces the STUN port.
            if (mapper.awaitMapping() && mapper.getMappedPublicAddress().equals(publicIp)) {
                tcpSockets.add(mapper);
                publicIp = mapper.getMappedPublicAddress();
                publicPort = mapper.getMappedPort();
            }
            else {
                // When the mapping fails the STUN address and port are still used for the related
                // candidate.
                mapper.reset();
            }
            // Built from the public address with the private address and port as related values;
            // findUdpSocket and findHostForReflexive later use those related values to reach the
            // host socket.
            candiate = IceCandidate.createRelated(publicIp, publicPort, privateIp, privatePort, localCandidates.size());
            localCandidates.add(candiate);
        }
        // Removed by private IP; if two answers carry the same IP, the second finds nothing left
        // to remove.
        pendingAddresses.remove(privateIp);
        if (pendingAddresses.size() == 0) {
            IceListener delegate = (IceListener)this.delegate.get();
            if (delegate != null) {
                delegate.onCandidates(localCandidates);
            }
        }
    }


    /**
     * Returns at most one address: the last non-loopback IPv4 address seen while walking all
     * interfaces, or an empty list when none exists or enumeration fails.
     */
    private List getLocalIps() {
    	Log2.debug(logTag, "get local ip");
        String localIp = null;

        try {
            Enumeration e = NetworkInterface.getNetworkInterfaces();
            while (e.hasMoreElements()) {
                NetworkInterface n = (NetworkInterface)e.nextElement();
                Enumeration ee = n.getInetAddresses();
                while (ee.hasMoreElements()) {
                    InetAddress i = (InetAddress)ee.nextElement();
                    // Each qualifying address overwrites the previous one, so enumeration order
                    // decides which survives.
                    localIp = !i.isLoopbackAddress() && i instanceof Inet4Address ? i.getHostAddress() : localIp;
                }
            }
        }
        catch (SocketException socketException){
        }
        return (localIp == null ? new ArrayList() : Arrays.asList(new String[]{localIp}));
    }


    /**
     * Closes every socket and resets every mapper still owned by the agent, then resets check
     * state and cancels all timers and the pending lookup, so a new gathering can start. Sockets
     * already handed out by selectValidPair were removed from the lists and stay open.
     */
    public void cleanUp() {
    	Log2.debug(logTag, "clean up");
        for (Object obj : udpSockets) {
            ((UdpSocket)obj).close();
        }

        for (Object obj : tcpSockets) {
            ((PortMapper)obj).reset();
        }

        pendingAddresses = new ArrayList();
        localCandidates = new ArrayList();
        remoteCandidates = new ArrayList();
        checkList = new ArrayList();
        validPairs = new ArrayList();
        triggeredChecks = new ArrayList();
        pendingSockets = new ArrayList();
        pendingRequests = new HashMap();
        waitingPairs = new ArrayList();

        if (checkTimer != null) {
            checkTimer.cancel();
            checkTimer = null;
        }

        // Each transaction has its own Timer thread, so each must be cancelled separately.
        if (retransmitTimers != null) {
            for (Object obj : retransmitTimers.values()) {
                ((Timer)obj).cancel();
                ((Timer)obj).purge();
            }

            retransmitTimers = new HashMap();
        }

        if (validTimer != null) {
            validTimer.cancel();
            validTimer.purge();
            validTimer = null;
        }

        if (stunTask != null) {
            stunTask.cancel();
            stunTask = null;
        }
    }

    /**
     * Must run after local candidates are gathered and setRemoteCandidates was called: it pairs,
     * prunes duplicates, then unfreezes one pair per foundation so checks have a starting point.
     */
    public void prepareChecks(boolean controlling) {
    	Log2.debug(logTag, "prepare check connectivity");
        this.controlling = controlling;
        pairCandidates();
        prunePairs();
        computeStates();
    }

    /**
     * Sends the first check after 500 ms and then one every 500 ms; checkNextPair stops the timer
     * once no pair is left to check.
     */
    public void startChecks() {
    	Log2.debug(logTag, "start check connectivity");
        checkTimer = new Timer();
        checkTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                checkNextPair();
            }

        }, 500, 500);
    }

    /**
     * Synchronized so sending a request and registering its transaction id happen before any
     * response is handled in onPacketReceived.
     */
    private synchronized void checkNextPair() {
    	Log2.debug(logTag, "check connectivity for pair");
        CandidatePair pair = findNextPair();
        if (pair != null) {
            sendBindingRequest(pair);
        }
        else {
            // Clearing the field lets onPacketReceived restart the timer when a new triggered
            // check is queued.
            if (checkTimer != null) {
                checkTimer.cancel();
                checkTimer = null;
            }
            Log2.debug(logTag, "request sent size" + pendingRequests.size());
        }
    }

    /**
     * Triggered checks come first and are dequeued when taken. Otherwise the highest-ordered
     * WAITING pair is used, and failing that the first FROZEN pair is moved to WAITING. Null means
     * nothing is left to check.
     */
    private CandidatePair findNextPair() {
    	Log2.debug(logTag, "find next pair to check");
        CandidatePair retval = null;
        if (triggeredChecks.size() > 0) {
            retval = (CandidatePair)triggeredChecks.get(0);
        }

        if (retval == null) {
            for (Object obj : checkList) {
                CandidatePair p = (CandidatePair)obj;
                if (p.getState() == CandidatePair.CandidateState.WAITING) {
                    retval = p;
                    break;
                }
            }

            // Runs only when the first loop found no WAITING pair, because of the retval null
            // test.
            for (Object obj : checkList) {
                CandidatePair p = (CandidatePair)obj;
                if (retval == null && p.getState() == CandidatePair.CandidateState.FROZEN) {
                    p.setState(CandidatePair.CandidateState.WAITING);
                    retval = p;
                    break;
                }
            }
        }
        else {
            triggeredChecks.remove(0);
        }
        return retval;
    }

    private void sendBindingRequest(final CandidatePair pair) {
    	Log2.debug(logTag, "send binding request");
        // based on pair retrieve the socket associated with local ip address
        UdpSocket socket = findUdpSocket(pair.getLocal());
        if (socket != null) {
            // Nothing is sent and the pair keeps its state when no socket matches.
            pair.setState(CandidatePair.CandidateState.IN_PROGRESS);
            List attributes = new ArrayList();
            // The local candidate's priority goes out as four bytes; the peer reads the same
            // attribute as the priority of a peer-reflexive candidate.
            attributes.add(new PortMapMessage(PortMapMessage.COMMAND_36, ByteUtils2.longToFourBytes(pair.getLocal().getPriority())));
            // Username in the order remote:local, which the peer verifies as its own local:remote.
            attributes.add(PortMapMessage.fromString(getRemoteCredentials()));
            final StunMessage message = StunMessage.fromAttributes(attributes);
            if (controlling) {
            	// The role attribute differs depending on whether this agent is controlling.
            	message.addAttribute(PortMapMessage.createCommandB(0));
            }
            else {
            	message.addAttribute(PortMapMessage.createCommandA(0));
            }        

            // Integrity is keyed with the peer's password and added before the fingerprint, which
            // is computed over the message built so far and goes last.
            message.addAttribute(PortMapMessage.ofBytesA(message.computeIntegrity(remotePassword)));
            message.addAttribute(PortMapMessage.ofBytesB(message.computeFingerprint()));
            try {
                // A send error is ignored; the retransmit timer below still fires and resends.
                socket.sendTo(message.toBytes(), pair.getRemote().getIp(), pair.getRemote().getPort(), -1);
            }
            catch (IOException iOException) {
            }
            // Registered under the hex transaction id so a success response or a timeout can find
            // the pair and the message to resend.
            pendingRequests.put(ByteUtils2.bytesToHex(message.getHeader().getTransactionId()), pair);
            Log2.debug(logTag, "request sent put " + ByteUtils2.bytesToHex(message.getHeader().getTransactionId()));
            requestMessages.put(ByteUtils2.bytesToHex(message.getHeader().getTransactionId()), message);
            // Counts this first send; onRequestTimeout compares the counter against 4.
            pair.setCounter(pair.getCounter() + 1);
            try {
                Timer retransmitTimer = new Timer();
                retransmitTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        onRequestTimeout(message.getHeader().getTransactionId());
                    }
                }, calculateTimeout());
                retransmitTimers.put(ByteUtils2.bytesToHex(message.getHeader().getTransactionId()), retransmitTimer);
            }
            catch (Exception exception) {
            }
        }
    }
    
    /**
     * Half a second per WAITING or IN_PROGRESS pair, at least 100 ms, returned in milliseconds.
     * For example, 3 waiting and 1 in progress give 0.5 × 4 = 2.0 s, so 2000 ms; an idle list
     * gives max(0.1, 0) = 0.1 s, so 100 ms.
     */
    private int calculateTimeout() {
        float c = 0.0f;
        float nic = 0.0f;

        for (Object pair : checkList) {
            if (((CandidatePair)pair).getState() == CandidatePair.CandidateState.WAITING) {
                c += 1.0f;
                continue;
            }
            if (((CandidatePair)pair).getState() != CandidatePair.CandidateState.IN_PROGRESS) continue;
            ++nic;
        }
        int retval = (int)(Math.max(0.1, 0.5d * (c + nic)) * 1000.0d);

        Log2.debug(logTag, "calculate timeout :" + retval);
        return retval;
    }

    public void setServer(String server) {
    	Log2.debug(logTag, "set server");
        this.server = server;
    }

    /**
     * Fires per transaction. When the pair was already answered, it is no longer in
     * pendingRequests and nothing happens. Otherwise the same message is resent while the counter
     * is below 4; if the counter starts at 0, that is one send plus three resends. After that the
     * pair fails and selection is re-evaluated.
     */
    private synchronized void onRequestTimeout(final byte[] transactionId) {
    	Log2.debug("request time out");
        String transactionKey = ByteUtils2.bytesToHex(transactionId);
        CandidatePair pair = (CandidatePair)pendingRequests.get(transactionKey);
        final StunMessage message = (StunMessage)requestMessages.get(transactionKey);
        if (pair != null) {
            if (pair.getCounter() < 4 && message != null) {
                UdpSocket socket = findUdpSocket(pair.getLocal());
                try {
                	
                    if (socket == null) {
                        Log2.debug(logTag, "socket was null");
                    }
                    else {
                        Log2.debug(logTag, "Resending Request");
                        socket.sendTo(message.toBytes(), pair.getRemote().getIp(), pair.getRemote().getPort(), -1);
                    }
                }
                catch (IOException iOException) {
                }
                pair.setCounter(pair.getCounter() + 1);
                Log2.debug(logTag, pair.getLocal().getIp() + " and " + pair.getRemote().getIp() + " trial : " + pair.getCounter());
                try {
                    // A fresh Timer replaces the entry under the same key; the old one has already
                    // fired.
                    Timer retransmitTimer = new Timer();
                    retransmitTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            onRequestTimeout(message.getHeader().getTransactionId());
                        }
                    }, calculateTimeout());
                    retransmitTimers.put(ByteUtils2.bytesToHex(message.getHeader().getTransactionId()), retransmitTimer);
                }
                catch (Exception exception) {
                }
            }
            else {
                Log2.debug(logTag, "Failed pairing " + pair.getLocal().getIp() + " and " + pair.getRemote().getIp() + " trial : " + pair.getCounter());
                pair.setState(CandidatePair.CandidateState.FAILED);
                pendingRequests.remove(transactionKey);
                Log2.debug(logTag, " request sent remove " + transactionKey);
                requestMessages.remove(transactionKey);
                // A failed pair no longer holds back selection.
                waitingPairs.remove(pair);
                selectValidPair();
            }
        }
    }

    /**
     * Host candidates match a socket by their own address; other types match by their related
     * address and port, where the socket was actually bound.
     */
    private UdpSocket findUdpSocket(IceCandidate candidate) {
    	Log2.debug("get udp socket for local transport");
        String ip;
        int port;
        if (candidate.getType() == CandidateType.hostType) {
            ip = candidate.getIp();
            port = candidate.getPort();
        }
        else {
            ip = candidate.getRelatedAddress();
            port = candidate.getRelatedPort();
        }

        for (Object obj : udpSockets) {
            UdpSocket socket = (UdpSocket)obj;
            if (socket.getLocalAddress().equals(ip) && socket.getLocalPort() == port) {
                return socket;
            }
        }

        return null;
    }

    /**
     * Only server-reflexive candidates can own a mapper, matched on mapped public address and
     * port; all other types yield null.
     */
    private PortMapper findTcpSocket(IceCandidate candidate) {
        if (candidate.getType() == CandidateType.serverReflexive) {
            for (Object obj : tcpSockets) {
                PortMapper mapper = (PortMapper)obj;
                if (mapper.getMappedPublicAddress().equals(candidate.getIp()) && mapper.getMappedPort() == candidate.getPort()) {
                    return mapper;
                }

            }

            return null;
        }
        return null;
    }

    @Override
    public synchronized void onPacketReceived(UdpSocket socket, byte data[], String remoteIp, int remotePort) {
    	Log2.debug(logTag, "did received data");
        // we have received data
        if (StunMessage.isStunMessage(data)) {
            StunMessage message = new StunMessage(data);
            if (message.verifyFingerprint()) {
                if (message.isRequest()) {
                	Log2.debug(logTag, "Received Request");
                    // Incoming requests carry the username local:remote as seen from this side and
                    // are keyed with the local password.
                    if (message.verifyIntegrity(getLocalCredentials(), localPassword)) {
                        // Echoes the request's transaction id and the sender's address and port
                        // back to it.
                        StunMessage response = StunMessage.createSignedRequest(message.getHeader().getTransactionId(), remoteIp, remotePort, localPassword);
                        try {
                        	Log2.debug("TAG", "Sending Response");
                            socket.sendTo(response.toBytes(), remoteIp, remotePort, -1);
                        }
                        catch (IOException iOException) {
                        }
                        IceCandidate local = findLocalCandidate(socket.getLocalAddress(), socket.getLocalPort());
                        IceCandidate remote = findRemoteCandidate(remoteIp, remotePort);
                        // An unknown sender reaching a known local socket becomes a peer-reflexive
                        // remote candidate; without the priority attribute the request is dropped
                        // after the reply.
                        if (remote == null && local != null) {
                            PortMapMessage msg = message.findAttribute(PortMapMessage.COMMAND_36);
                            if (msg == null) {
                                return;
                            }
                            int peerPriority = ByteUtils2.bytesToInt(message.findAttribute(PortMapMessage.COMMAND_36).getPayload());
                            remote = new IceCandidate(local.getComponentId(), 4, 0, CandidateType.peerReflexive, localCandidates.size(), localCandidates.size(), remoteIp, remotePort, null, 0, peerPriority);
                            remoteCandidates.add(remote);
                        }
                        if (local == null) {
                        	Log2.debug("local candidate null when get pair for local candidate");
                        }
                        else if (remote == null) {
                        	Log2.debug("remote candidate null when get pair for remote candidate");
                        }
                        else {
                            CandidatePair pair = findPair(local, remote);
                            if (pair == null) {
                                // A pair not formed during prepareChecks is appended already
                                // WAITING.
                                pair = new CandidatePair(local, remote, controlling);
                                pair.setState(CandidatePair.CandidateState.WAITING);
                                checkList.add(pair);
                            }
                            // The peer has reached this pair, so selection no longer waits for it.
                            waitingPairs.remove(pair);
                            // A pair already queued for a triggered check only re-evaluates
                            // selection.
                            if (triggeredChecks.contains(pair)) {
                                selectValidPair();
                            }
                            else {
                                if (pair.getState() == CandidatePair.CandidateState.WAITING || pair.getState() == CandidatePair.CandidateState.FROZEN) {
                                    triggeredChecks.add(pair);
                                }
                                else if (pair.getState() == CandidatePair.CandidateState.IN_PROGRESS) {
                                    // An in-progress pair is re-queued only while it still has an
                                    // outstanding request.
                                    String requestId = getPacketIdForPair(pair);
                                    if (requestId != null) {
                                        pair.setState(CandidatePair.CandidateState.WAITING);
                                        triggeredChecks.add(pair);
                                    }
                                }
                                else if (pair.getState() == CandidatePair.CandidateState.FAILED) {
                                    pair.setState(CandidatePair.CandidateState.WAITING);
                                    triggeredChecks.add(pair);
                                }
                                // The periodic timer may already have stopped because the list was
                                // exhausted; it is restarted to send the triggered check.
                                if (checkTimer == null) {
                                    startChecks();
                                }
                            }
                        }
                    }
                }
                else if (message.isSuccess()) {
                	Log2.debug(logTag, "Received Response");
                	byte yesHeaders[] = StunHeader.EMPTY;
                    PortMapMessage xorMappedAddress = null;
                    // Matched by transaction id; responses to unknown or already finished
                    // transactions are ignored.
                    CandidatePair pair = (CandidatePair)pendingRequests.get(ByteUtils2.bytesToHex(message.getHeader().getTransactionId()));
                    if (pair != null && (pair.getState() == CandidatePair.CandidateState.IN_PROGRESS || pair.getState() == CandidatePair.CandidateState.WAITING)) {
                        // the mapped port and address are xor-ed with the header bytes
                        xorMappedAddress = message.findAttribute(PortMapMessage.COMMAND_32_ALT);
                        // At least 8 payload bytes are needed: bytes 2–3 hold the port and bytes
                        // 4–7 the IPv4 address.
                        if (xorMappedAddress == null || xorMappedAddress.getPayload() == null || xorMappedAddress.getPayload().length < 8) {
                            Log2.debug(logTag, "response without usable mapped address");
                            return;
                        }
                        byte xMappedPortBytes[] = new byte[2];
                        System.arraycopy(xorMappedAddress.getPayload(), 2, xMappedPortBytes, 0, 2);
                        byte portMask[] = new byte[2];
                        System.arraycopy(yesHeaders, 0, portMask, 0, 2);
                        int mappedPort = ByteUtils2.bytesToInt(ByteUtils2.xorBytes(xMappedPortBytes, portMask));
                        byte xMappedIpBytes[] = new byte[4];
                        System.arraycopy(xorMappedAddress.getPayload(), 4, xMappedIpBytes, 0, 4);
                        String mappedIp = ByteUtils2.bytesToIp(ByteUtils2.xorBytes(xMappedIpBytes, yesHeaders));
                        // The mapped address shows which local candidate the peer saw the request
                        // come from.
                        IceCandidate local = findLocalCandidate(mappedIp, mappedPort);
                        if (local == null) {
                            // we found a peer reflexive candidate
                            Log2.debug(logTag, "peer reflexive candidate");
                            // The new local candidate records the tested pair's local address and
                            // port as its related values and takes the tested pair's priority.
                            IceCandidate reflexiveCandidate = new IceCandidate(1, 2, 0, CandidateType.peerReflexive, localCandidates.size(), localCandidates.size(), mappedIp, mappedPort, pair.getLocal().getIp(), pair.getLocal().getPort(), pair.getPairPriority());
                            CandidatePair reflexivePair = new CandidatePair(reflexiveCandidate, pair.getRemote(), controlling);
                            reflexivePair.setState(CandidatePair.CandidateState.SUCCEEDED);
                            localCandidates.add(reflexiveCandidate);
                            checkList.add(reflexivePair);
                            validPairs.add(reflexivePair);
                        }
                        else {
                            String localHost = socket.getLocalAddress();
                            int localPort = socket.getLocalPort();
                            // Success counts only if the response came to the socket and from the
                            // address the request used; anything else fails the pair.
                            if (pair.getLocal().getIp().equals(localHost) && pair.getLocal().getPort() == localPort && pair.getRemote().getIp().equals(remoteIp) && pair.getRemote().getPort() == remotePort) {
                                pair.setState(CandidatePair.CandidateState.SUCCEEDED);
                                validPairs.add(pair);
                                Log2.debug(logTag, String.format("Pair succeeded for pair with local %s:%d remote : %s:%d", new Object[]{pair.getLocal().getIp(), pair.getLocal().getPort(), pair.getRemote().getIp(), pair.getRemote().getPort()}));
                            }
                            else {
                                Log2.debug(logTag, "pairing failed");
                                pair.setState(CandidatePair.CandidateState.FAILED);
                                waitingPairs.remove(pair);
                            }
                            String requestId = ByteUtils2.bytesToHex(message.getHeader().getTransactionId());
                            pendingRequests.remove(requestId);
                            Log2.debug(logTag, "request sent remove " + requestId);
                            requestMessages.remove(requestId);
                            // The retransmit timer is cancelled so the answered request is not
                            // resent.
                            if (retransmitTimers.containsKey(requestId)) {
                                Timer retransmitTimer = (Timer)retransmitTimers.get(requestId);
                                retransmitTimer.cancel();
                                retransmitTimer.purge();
                                retransmitTimers.remove(requestId);
                            }
                            selectValidPair();
                        }
                    }
                }
                else {
                	Log2.debug(logTag, String.format("Receive nor response or request %s", Arrays.toString(message.getHeader().getType())));
                }
            }
        }
    }

    @Override
    public void onPacketSent(UdpSocket socket, byte data[]) {
    	Log2.debug(logTag, "Sending binding request : ");
    }


    /**
     * True while any pair is FROZEN or WAITING, that is, still to be checked.
     */
    private boolean hasPendingChecks() {
        boolean retval = false;

        for (Object obj : checkList) {
            CandidatePair p = (CandidatePair)obj;
            if (p.getState() != CandidatePair.CandidateState.FROZEN && p.getState() != CandidatePair.CandidateState.WAITING) continue;
            retval = true;
            Log2.debug(logTag, p.getLocal().getIp() + "and " + p.getRemote().getIp() + "FROZEN or waiting");
            break;
        }

        return retval;
    }

    /**
     * Called 2 s after selectValidPair found pairs the peer never reached; it stops waiting for
     * them and selects from what succeeded.
     */
    private synchronized void onAllRemainingTimeout() {
    	Log2.debug(logTag, "time all remaining");
        waitingPairs.clear();
        selectValidPair();
    }

    /**
     * Waits while triggered checks, outstanding requests or unchecked pairs remain. While
     * unanswered waiting pairs exist, it arms a 2 s grace timer instead. Otherwise it reports the
     * highest-priority valid pair, or failure when there is none.
     */
    private void selectValidPair() {
        CandidatePair selected = null;
        if (triggeredChecks.size() != 0 || pendingRequests.size() != 0 || hasPendingChecks()) {
            return;
        }
        if (waitingPairs.size() > 0) {
            if (validTimer != null) {
                validTimer.cancel();
            }
            // Re-arming replaces any earlier grace timer, so the 2 s count restarts from the
            // latest event.
            validTimer = new Timer();
            validTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    onAllRemainingTimeout();
                }
            }, 2000);
            return;
        }
        if (validTimer != null) {
            validTimer.cancel();
            validTimer.purge();
            validTimer = null;
        }

        for (Object obj : validPairs) {
            CandidatePair pair = (CandidatePair)obj;
            // The first valid pair is taken as it is; a later pair replaces it only when it is
            // SUCCEEDED and has a strictly higher priority, so ties keep the earlier one.
            selected = (selected == null || pair.getState() == CandidatePair.CandidateState.SUCCEEDED && pair.getPairPriority() > selected.getPairPriority()) ? pair : selected;
        }

        if (selected == null) {
            Log2.debug("No valid pair");
            IceListener delegate = (IceListener)this.delegate.get();
            if (delegate != null) {
                delegate.onFailure();
            }
            return;
        }

        UdpSocket socket = findUdpSocket(selected.getLocal());
        PortMapper tcpSocket = findTcpSocket(selected.getLocal());
        // Removed so a later cleanUp does not close the socket or reset the mapper now owned by
        // the delegate.
        udpSockets.remove(socket);
        tcpSockets.remove(tcpSocket);

        IceListener delegate = (IceListener)this.delegate.get();
        if (delegate != null) {
            delegate.onPairSelected(socket, tcpSocket, selected.getRemote().getIp(), selected.getRemote().getPort());
        }

        Log2.debug(logTag, String.format("Getting valid pair with local %s:%d remote %s:%d priority:", new Object[]{selected.getLocal().getIp(), selected.getLocal().getPort(), selected.getRemote().getIp(), selected.getRemote().getPort()}) + selected.getPairPriority());
    }

    /**
     * Reverse lookup by reference identity over the pending map; null when the pair has no
     * outstanding request.
     */
    private String getPacketIdForPair(CandidatePair pair) {
    	Log2.debug("get packet id for pair");
    	String retval = null;
    	
    	for (Object obj : pendingRequests.keySet()) {
    		String key = (String)obj;
    		if (pendingRequests.get(key) == pair) {
    			retval = key;
    			break;
    		}
    	}
    	
    	return retval;
    	
    }

    /**
     * Creates a pair for every local/remote combination with the same component id. Each pair is
     * inserted after all pairs of greater or equal priority, keeping the list sorted high to low.
     * For example, new priority 5 into [9, 5, 3] goes to index 2.
     */
    private void pairCandidates() {
    	Log2.debug(logTag, "pair candidates");
        for (Object lObj : localCandidates) {
            IceCandidate local = (IceCandidate)lObj;
            for (Object rObj : remoteCandidates) {
                IceCandidate remote = (IceCandidate)rObj;
                if (local.getComponentId() != remote.getComponentId()) continue;
                CandidatePair pair = new CandidatePair(local, remote, controlling);
                int insertIndex = 0;

                for (insertIndex = 0; insertIndex < checkList.size() && pair.getPairPriority() <= ((CandidatePair)checkList.get(insertIndex)).getPairPriority(); ++insertIndex) {
                }

                checkList.add(insertIndex, pair);
            }
        }
    }


    /**
     * Server-reflexive locals are replaced by their host base, since both send from the same
     * socket. Pairs then sharing the same local and remote objects are deduplicated. A later
     * duplicate with lower priority is removed; otherwise the earlier one is removed and index i
     * is examined again without advancing.
     */
    private void prunePairs() {
    	Log2.debug(logTag, "prune pairs");
    	for (Object obj : checkList) {
            CandidatePair p = (CandidatePair)obj;
            if (p.getLocal().getType() == CandidateType.serverReflexive) {
                IceCandidate hostCandidate = findHostForReflexive(p.getLocal());
                p.setLocal(hostCandidate);
            }
        }

        for (int i = 0; i < checkList.size() - 1; ) {
            CandidatePair p1 = (CandidatePair)checkList.get(i);
            boolean shouldIncrement = true;
            for (int j = i + 1; j < checkList.size(); ) {
                CandidatePair p2 = (CandidatePair)checkList.get(j);
                if (p1.getLocal() != p2.getLocal() || p1.getRemote() != p2.getRemote()) {
                    ++j;
                    continue;
                }
                if (p1.getPairPriority() > p2.getPairPriority()) {
                    checkList.remove(j);
                    continue;
                }
                checkList.remove(i);
                shouldIncrement = false;
                break;
            }

            i += shouldIncrement ? 1 : 0;
        }
        // Snapshot of every pair still to be checked, used by selectValidPair's grace period.
        waitingPairs = new ArrayList(checkList);
    }

    /**
     * Each distinct component sum is treated as a foundation, and one pair per foundation is set
     * WAITING; the rest keep their state.
     */
    private void computeStates() {
    	Log2.debug(logTag, "compute state");
    	List foundations = new ArrayList();
        for (Object obj : checkList) {
            CandidatePair p = (CandidatePair)obj;
            if (foundations.contains(p.getComponentSum())) continue;
            unfreezeFoundation(p.getComponentSum());
            foundations.add(p.getComponentSum());
        }
    }


    private void unfreezeFoundation(int foundation) {
    	Log2.debug(logTag, "mark pairs as waiting for foundation");
        CandidatePair ignorePair = null;
        int selectedComponentId = 0;
        long pairPriority = 0;

        // pick the pair with the lowest component id, then the highest priority
        for (Object obj : checkList) {
            CandidatePair p = (CandidatePair)obj;
            if (p.getComponentSum() != foundation) continue;
            if (ignorePair == null) {
                ignorePair = p;
                selectedComponentId = p.getLocal().getComponentId();
                pairPriority = p.getPairPriority();
                continue;
            }
            if (p.getLocal().getComponentId() > selectedComponentId || p.getLocal().getComponentId() == selectedComponentId && p.getPairPriority() <= pairPriority) continue;
            ignorePair = p;
            selectedComponentId = p.getLocal().getComponentId();
            pairPriority = p.getPairPriority();
        }

        // Only the chosen pair changes; no pair is selected for a foundation with no pairs.
        if (ignorePair != null) {
            ignorePair.setState(CandidatePair.CandidateState.WAITING);

        }
    }


    /**
     * Finds the host candidate whose address and port equal the candidate's related values; null
     * when the related values are missing or no host matches.
     */
    private IceCandidate findHostForReflexive(IceCandidate candidate) {
    	Log2.debug(logTag, "getHostCandidateForServerReflexiveCandidate");
        IceCandidate foundCandidate = null;

        if (candidate.getRelatedPort() == 0 || StringUtils.isEmpty(candidate.getRelatedAddress())) {
            return foundCandidate;
        }

        // we need to find candidate in local candidate with (type host) 
        // with same port and address
        for (Object obj : localCandidates) {
            IceCandidate local = (IceCandidate)obj;
            if (local.getType() != CandidateType.hostType 
            		|| local.getPort() != candidate.getRelatedPort() 
            		|| !local.getIp().equals(candidate.getRelatedAddress())) 
            	continue;
            foundCandidate = local;
            break;
        }

        return foundCandidate;
    }


    /**
     * Matches on address and port values rather than object identity, so candidates created
     * separately for the same endpoint still find their pair.
     */
    private CandidatePair findPair(IceCandidate local, IceCandidate remote) {
    	Log2.debug(logTag, "get pair local candidate");
        CandidatePair retval = null;
        for (Object obj : checkList) {
            CandidatePair p = (CandidatePair)obj;
            if (!p.getLocal().getIp().equals(local.getIp()) 
            		|| p.getLocal().getPort() != local.getPort() 
            		|| !p.getRemote().getIp().equals(remote.getIp()) 
            		|| p.getRemote().getPort() != remote.getPort()) 
            	continue;
            retval = p;
            break;
        }
        return retval;
    }


    /**
     * Matches on address and port of the candidate itself; related addresses are not considered.
     */
    private IceCandidate findLocalCandidate(String targetAddress, int targetPort) {
    	Log2.debug(logTag, "get local candidate with host");
        for (Object obj : localCandidates) {
            IceCandidate c = (IceCandidate)obj;
            if (c.getIp().equals(targetAddress) 
            		&& c.getPort() == targetPort) 
            	return c;
        }
        return null;
    }


    private IceCandidate findRemoteCandidate(String targetAddress, int targetPort) {
    	Log2.debug(logTag, "get remote candidate with host");
        for (Object obj : remoteCandidates) {
            IceCandidate c = (IceCandidate)obj;
            if (c.getIp().equals(targetAddress) 
            		&& c.getPort() == targetPort) 
            	return c;
        }
        return null;
    }


    /**
     * The list is kept as given, and peer-reflexive remotes learned later are appended to it.
     */
    public void setRemoteCandidates(List candidates) {
        remoteCandidates = candidates;
    }


    public void setPassword(String password) {
        localPassword = password;
    }


    public void setLocalUfrag(String uFrag) {
        localUfrag = uFrag;
    }


    public void setRemotePassword(String password) {
        remotePassword = password;
    }


    public void setRemoteUfrag(String uFrag) {
        remoteUfrag = uFrag;
    }


    /**
     * Order local:remote, matching what the peer puts in the requests it sends here.
     */
    private String getLocalCredentials() {
        return String.format("%s:%s", new Object[]{localUfrag, remoteUfrag});
    }


    private String getRemoteCredentials() {
        return String.format("%s:%s", new Object[]{remoteUfrag, localUfrag});
    }
}
