package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.xmpp.StanzaCodec;
import app.xmpp.stanza.Iq;
import app.xmpp.stanza.JingleIq;
import app.xmpp.stanza.RtpDescription;
import util.SettingsMap;
import xmpp.stream.Jid;

/**
 * Runs the voice calls of one account: the Jingle signalling over the account's connection, the
 * ICE and media path through a VoipManager, the call history and the status codes the call screen
 * shows. State is touched only on the connection's thread; calls from other threads are handed
 * over to it.
 */
public class CallManager extends QueuedExecutorAdapter implements VoipListener {
    // status codes, as CallViewActivity shows them
    private static final int IDLE = 0;
    private static final int INITIATING = 1;
    private static final int NOT_SUPPORTED = 3;
    private static final int CALLING = 5;
    private static final int INCOMING = 6;
    private static final int NO_ANSWER = 7;
    private static final int CONNECTING = 8;
    private static final int CONNECTED = 9;
    private static final int DROPPED = 10;
    private static final int ENDED = 11;
    private static final int NO_OTR = 12;

    // call history codes, as OtrChatSession.logCall takes them
    private static final int MISSED = 1;
    private static final int RECEIVED = 2;
    private static final int PLACED = 3;
    private static final int CANCELLED = 4;
    private static final int UNANSWERED = 5;
    private static final int REJECTED = 6;

    /**
     * How long an outgoing call may look for the contact and ring before it ends unanswered.
     */
    private static final long RING_MILLIS = 30000;

    private final Account account;
    private final List listeners = new ArrayList();
    private final Map discoRequests = new HashMap();
    private VoipManager voip;
    private volatile int status = IDLE;
    private volatile long startTime;
    private boolean outgoing;
    private boolean answered;
    private Contact contact;
    private Jid peer;
    private String sid;
    private String initiateId;
    private String ufrag;
    private String password;
    private List candidates;
    private JingleIq remote;
    private OtrChatSession otr;
    private Timer ringTimer;

    public CallManager(Account account) {
        this.account = account;
    }

    /**
     * Null when the contact can be called now, else the reason why not.
     */
    public String checkVoipAvailability(Contact contact) {
        boolean available = contact != null && executor != null
                && (status == IDLE || this.contact.getJid().getBareJid().equals(contact.getJid().getBareJid()))
                && !AccountManager.getSessionInfo(account).getContactsFor(contact.getJid()).isEmpty();
        return available ? null : Messages.getString("voip.not.supported");
    }

    /**
     * The listener is held weakly and is told the current status at once when a call runs.
     */
    public void addListener(StatusListener3 listener) {
        synchronized (listeners) {
            listeners.add(new WeakReference(listener));
        }
        if (status != IDLE) {
            listener.onStatus(status);
        }
    }

    /**
     * Asks each of the contact's resources whether it takes Jingle audio, then calls the first one
     * that does. A call already running is left as it is.
     */
    public void startCall(final List resources, final Contact contact) {
        if (canSubmit()) {
            submit2(new Runnable() {
                public void run() {
                    startCall(resources, contact);
                }
            });
            return;
        }
        if (status != IDLE) {
            setStatus(status);
            return;
        }
        this.contact = contact;
        outgoing = true;
        answered = true;
        sid = JingleIq.randomSid();
        setStatus(INITIATING);
        if (resources == null || resources.isEmpty()) {
            endCall(NOT_SUPPORTED);
            return;
        }
        startRingTimer();
        for (Object resource : resources) {
            String id = executor.nextPacketId();
            discoRequests.put(id, resource);
            executor.send(account, id, StanzaCodec.discoInfoToXml(RtpDescription.createDescription(id, (Jid) resource)), false);
        }
    }

    /**
     * Answers the ringing call.
     */
    public void sendConnect() {
        if (canSubmit()) {
            submit2(new Runnable() {
                public void run() {
                    sendConnect();
                }
            });
            return;
        }
        if (status == INCOMING) {
            answered = true;
            voip.stopCodecEncoding();
            setStatus(CONNECTING);
            if (candidates != null) {
                sendAccept();
            }
        }
    }

    public void decline() {
        if (canSubmit()) {
            submit2(new Runnable() {
                public void run() {
                    decline();
                }
            });
            return;
        }
        if (status == INCOMING) {
            terminate(JingleIq.JingleReason.decline);
            logCall(REJECTED);
            endCall(ENDED);
        }
    }

    public void hangUp() {
        if (canSubmit()) {
            submit2(new Runnable() {
                public void run() {
                    hangUp();
                }
            });
            return;
        }
        if (status == INCOMING) {
            decline();
        } else if (status != IDLE) {
            terminate(JingleIq.JingleReason.success);
            logCall(startTime == 0 ? CANCELLED : outgoing ? PLACED : RECEIVED);
            endCall(ENDED);
        }
    }

    /**
     * Mutes the microphone.
     */
    public void closeAttributes() {
        setEnabled(true);
    }

    /**
     * Unmutes the microphone.
     */
    public void resetAttributes() {
        setEnabled(false);
    }

    /**
     * Routes the call to the loudspeaker.
     */
    public void markAttributesReady() {
        if (voip != null) {
            voip.startSpeaker();
        }
    }

    /**
     * Routes the call back to the earpiece.
     */
    public void clearAttributes() {
        if (voip != null) {
            voip.stopSpeaker();
        }
    }

    /**
     * true mutes the microphone, false unmutes it.
     */
    public void setEnabled(boolean muted) {
        if (voip != null) {
            if (muted) {
                voip.stopCapture();
            } else {
                voip.startCapture();
            }
        }
    }

    /**
     * Whether a call is under way, from the first step until it ends.
     */
    public boolean isEnabled() {
        return status != IDLE;
    }

    /**
     * When the call connected, in epoch milliseconds.
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * The call's key as text when the call is encrypted, else empty.
     */
    public String getDisplayInfo() {
        OtrChatSession session = otr;
        return session != null && session.encrypted ? session.getKeyString() : "";
    }

    @Override
    public void onSent(Connection c, Account account, Object packet) {
        if (packet instanceof RtpDescription) {
            onDiscoReply((RtpDescription) packet);
        } else if (packet instanceof JingleIq) {
            JingleIq iq = (JingleIq) packet;
            if (iq.getType() == Iq.IqType.SET) {
                onJingle(iq);
            }
        } else if (packet instanceof Iq && ((Iq) packet).getType() == Iq.IqType.ERROR) {
            String id = ((Iq) packet).getPacketId();
            if (discoRequests.remove(id) != null) {
                onDiscoReply(null);
            } else if (id.equals(initiateId) && status == CALLING) {
                endCall(DROPPED);
            }
        }
    }

    private void onDiscoReply(RtpDescription reply) {
        Object resource = reply == null ? null : discoRequests.remove(reply.getPacketId());
        if (status != INITIATING || peer != null) {
            return;
        }
        if (resource != null && reply.getType() == Iq.IqType.RESULT && reply.isAudioSupported()) {
            peer = (Jid) resource;
            otr = new OtrChatSession(executor, contact, account);
            if (AppConfig.useProxy && !otr.encrypted) {
                endCall(NO_OTR);
                return;
            }
            prepareMedia();
        } else if (discoRequests.isEmpty()) {
            endCall(NOT_SUPPORTED);
        }
    }

    private void onJingle(JingleIq iq) {
        boolean current = sid != null && sid.equals(iq.sid) && iq.getFrom().equals(peer);
        if (iq.action == JingleIq.JingleAction.sessionInitiate) {
            reply(Iq.createResult(iq.getPacketId(), iq.getFrom()));
            onInitiate(iq);
        } else if (!current) {
            reply(JingleIq.createSessionInfo(iq.getPacketId(), iq.getFrom()));
        } else {
            reply(Iq.createResult(iq.getPacketId(), iq.getFrom()));
            if (iq.action == JingleIq.JingleAction.sessionAccept && status == CALLING) {
                stopRingTimer();
                voip.stopCodec();
                setStatus(CONNECTING);
                startChecks(iq, true);
            } else if (iq.action == JingleIq.JingleAction.sessionTerminate) {
                if (status == INCOMING) {
                    logCall(MISSED);
                } else if (status == CALLING) {
                    logCall(REJECTED);
                } else {
                    logCall(outgoing ? PLACED : RECEIVED);
                }
                endCall(ENDED);
            }
        }
    }

    /**
     * A call from a roster contact rings while the candidates are gathered; any other is turned
     * down, as is one that the encryption setting or the key exchange rules out.
     */
    private void onInitiate(JingleIq iq) {
        Contact caller = AccountManager.getSessionInfo(account).getContact(iq.getFrom());
        if (status != IDLE || caller == null) {
            sendTerminate(iq.getFrom(), iq.sid, status != IDLE ? JingleIq.JingleReason.busy : JingleIq.JingleReason.decline);
            return;
        }
        OtrChatSession session = new OtrChatSession(executor, caller, account);
        boolean keyed = iq.hasToken() && session.encrypted && session.importKey(iq.token);
        if (keyed != iq.hasToken() || (AppConfig.useProxy && !keyed)) {
            sendTerminate(iq.getFrom(), iq.sid, JingleIq.JingleReason.unsupportedApplications);
            return;
        }
        otr = session;
        contact = caller;
        peer = iq.getFrom();
        sid = iq.sid;
        remote = iq;
        outgoing = false;
        answered = false;
        prepareMedia();
        setStatus(INCOMING);
        voip.startCodecEncoding();
        showCallScreen();
    }

    private void prepareMedia() {
        if (voip == null) {
            voip = new VoipManager();
        }
        ufrag = JingleIq.randomToken();
        password = JingleIq.randomSid();
        voip.setServer(account.getServer());
        voip.setLocalUfrag(ufrag);
        voip.setPassword(password);
        voip.setListener(this);
        if (otr.encrypted) {
            voip.setSecretKey(otr.generateKey());
            voip.setEncrypted(true);
        }
        voip.flushEngine();
    }

    private void sendAccept() {
        String id = executor.nextPacketId();
        JingleIq accept = JingleIq.createTransportInitiate(id, peer, peer, ownJid(), sid, speex(), candidates, password, ufrag);
        executor.send(account, id, StanzaCodec.jingleToXml(accept), false);
        startChecks(remote, false);
    }

    private void startChecks(JingleIq iq, boolean controlling) {
        voip.setRemoteCandidates(new ArrayList(iq.candidates));
        voip.setRemoteUfrag(iq.title);
        voip.setRemotePassword(iq.group);
        voip.setMicEnabled(controlling);
        voip.stopMic();
    }

    @Override
    public void onContactsChanged(final List list) {
        if (canSubmit()) {
            submit2(new Runnable() {
                public void run() {
                    onContactsChanged(list);
                }
            });
            return;
        }
        if (list.isEmpty() && (status == INITIATING || status == INCOMING || status == CONNECTING)) {
            terminate(JingleIq.JingleReason.failedTransport);
            endCall(DROPPED);
        } else if (status == INITIATING && peer != null) {
            candidates = list;
            initiateId = executor.nextPacketId();
            JingleIq initiate = JingleIq.createSessionInitiate(initiateId, peer, ownJid(), peer, sid, speex(), list, password, ufrag,
                    otr.encrypted ? otr.getFingerprint() : null);
            executor.send(account, initiateId, StanzaCodec.jingleToXml(initiate), false);
            setStatus(CALLING);
            voip.startCodec();
        } else if (status == INCOMING || status == CONNECTING) {
            candidates = list;
            if (answered) {
                sendAccept();
            }
        }
    }

    /**
     * The candidate pair is chosen and the voice flows.
     */
    @Override
    public void onConnecting() {
        if (canSubmit()) {
            submit2(new Runnable() {
                public void run() {
                    onConnecting();
                }
            });
            return;
        }
        if (status == CONNECTING) {
            startTime = System.currentTimeMillis();
            setStatus(CONNECTED);
        }
    }

    /**
     * No candidate pair worked.
     */
    @Override
    public void onConnected() {
        onConnectionLost();
    }

    @Override
    public void onConnectionLost() {
        if (canSubmit()) {
            submit2(new Runnable() {
                public void run() {
                    onConnectionLost();
                }
            });
            return;
        }
        if (status == CONNECTING || status == CONNECTED) {
            terminate(JingleIq.JingleReason.failedTransport);
            logCall(outgoing ? PLACED : RECEIVED);
            endCall(DROPPED);
        }
    }

    private void startRingTimer() {
        ringTimer = new Timer();
        ringTimer.schedule(new TimerTask() {
            public void run() {
                submit2(new Runnable() {
                    public void run() {
                        if (status == INITIATING) {
                            endCall(NOT_SUPPORTED);
                        } else if (status == CALLING) {
                            terminate(JingleIq.JingleReason.success);
                            logCall(UNANSWERED);
                            endCall(NO_ANSWER);
                        }
                    }
                });
            }
        }, RING_MILLIS);
    }

    private void stopRingTimer() {
        if (ringTimer != null) {
            ringTimer.cancel();
            ringTimer = null;
        }
    }

    /**
     * Tells the listeners the final code, then forgets the call.
     */
    private void endCall(int code) {
        stopRingTimer();
        if (voip != null) {
            voip.stopAll();
        }
        setStatus(code);
        status = IDLE;
        startTime = 0;
        contact = null;
        peer = null;
        sid = null;
        initiateId = null;
        candidates = null;
        remote = null;
        otr = null;
        discoRequests.clear();
    }

    private void setStatus(int code) {
        status = code;
        Object[] refs;
        synchronized (listeners) {
            refs = listeners.toArray();
        }
        for (Object ref : refs) {
            StatusListener3 listener = (StatusListener3) ((WeakReference) ref).get();
            if (listener == null) {
                synchronized (listeners) {
                    listeners.remove(ref);
                }
            } else {
                listener.onStatus(code);
            }
        }
    }

    /**
     * Writes the call into the chat with the contact, once the call got that far; the duration is
     * in milliseconds, Long.MAX_VALUE when the call never connected.
     */
    private void logCall(int type) {
        if (otr == null) {
            return;
        }
        long duration = startTime != 0 ? System.currentTimeMillis() - startTime : Long.MAX_VALUE;
        try {
            otr.logCall(type, duration, outgoing);
        } catch (RuntimeException e) {
            Log2.error("VoIP call not logged", e);
        }
    }

    private void terminate(JingleIq.JingleReason reason) {
        if (peer != null && status != INITIATING) {
            sendTerminate(peer, sid, reason);
        }
    }

    private void sendTerminate(Jid to, String sessionId, JingleIq.JingleReason reason) {
        String id = executor.nextPacketId();
        executor.send(account, id, StanzaCodec.jingleToXml(JingleIq.createReasonTerminate(id, to, ownJid(), to, sessionId, reason)), false);
    }

    private void reply(Iq iq) {
        executor.send(account, iq.getPacketId(), StanzaCodec.iqToXml(iq), false);
    }

    private Jid ownJid() {
        return new Jid(account.getUsername() + "/" + account.getDeviceId());
    }

    private static List speex() {
        List payloads = new ArrayList();
        payloads.add(JingleIq.PayloadType.speex);
        return payloads;
    }

    /**
     * Opens the call screen for a ringing call; it returns to the roster afterwards.
     */
    private void showCallScreen() {
        final SettingsMap params = new SettingsMap().setValue("contact", contact).setValue("account", account)
                .setValue("incoming call", Boolean.TRUE)
                .setValue("routeBack", new ChatItem2(Routes.ROSTER, ActionKeys.INDEX, new SettingsMap()));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                try {
                    ((ApplicationControl) ServiceLocator.create(ApplicationControl.class))
                            .attachView(new ChatItem2(Routes.CALL, ActionKeys.CALL, params));
                } catch (IllegalAccessException e) {
                    Log2.error("VoIP", e);
                } catch (InstantiationException e) {
                    Log2.error("VoIP", e);
                }
            }
        });
    }

    @Override
    public void onAuthenticated(Connection c, Account account, boolean registered) {
    }

    @Override
    public void onClosed(Connection c, Account account) {
    }

    @Override
    public void onError(Connection c, Account account, Object error) {
    }

    @Override
    public void onReply(Connection c, Account account, Object packet) {
    }

    @Override
    public void onIdle(Connection c, Account account) {
    }

    /**
     * A lost connection ends the call.
     */
    @Override
    public void onReset(Connection c, Account account) {
        if (status == CONNECTING || status == CONNECTED) {
            logCall(outgoing ? PLACED : RECEIVED);
        }
        if (status != IDLE) {
            endCall(DROPPED);
        }
    }
}
