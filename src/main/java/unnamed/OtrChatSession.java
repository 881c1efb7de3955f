/*
 * Ties a chat with one contact to an OTR session and an AES key exchanged through it. The
 * constructor borrows the stored chat history, then uses its session id and AppConfig.hideOffline
 * to decide whether the chat is encrypted. It may start OTR, and it registers with the roster
 * before opening the chat. generateKey creates a 128-bit key lazily, or importKey takes one from a
 * peer's OTR message, and getFingerprint and getKeyString expose it. Roster events pick the
 * matching ChatSession, which logCall then uses to post call records.
 */
package unnamed;

import app.xmpp.ByteUtils2;
import otr.MessageListener;
import otr.OtrSession;
import util.StringUtils;
import xmpp.stream.Jid;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.spec.SecretKeySpec;

public class OtrChatSession implements MessageListener, StickerEventHandler {
    /**
     * Null until generateKey or importKey runs; getFingerprint and getKeyString need it set.
     */
    private SecretKeySpec aesKey;
    private Account transport;
    public Jid sendKeyInfo;
    public Jid recvKeyInfo;
    public Jid sessionKeyInfo;
    public String displayName;
    public String statusText;
    public boolean sentByMe;
    public List participants;
    private ChatManager connection;
    private ChatSession callLog;
    public Map attrs = new HashMap();
    public Map headers = new HashMap();
    public List history = new ArrayList();
    public Map extras = new HashMap();
    public String peerId;
    public boolean encrypted;
    private Connection hostUi;
    private Contact account;
    private OtrSession otrContext;
    private ChatHistory otrSession;

    @Override
    public void onMessage(String encryptedMsg, Object session) {
    }

    @Override
    public String onSend(String str, Object session) {
        return null;
    }

    @Override
    public String encryptAndSend(String bare, String timestamp, byte[] signature, Object session) {
        return null;
    }

    @Override
    public void onEvent2(ChatSession session) {
    }

    @Override
    public void onEvent3(ChatSession session) {
    }

    public OtrChatSession(Connection hostUi, Contact account, Account transport) {
        this.hostUi = hostUi;
        this.account = account;
        this.transport = transport;
        this.otrSession = new RmsChatHistoryRepository(transport).borrowChatHistory(account.getJid(), true);
        if (this.otrSession == null) {
            this.encrypted = false;
        }
        // With assertions enabled, a missing history stops construction here. Otherwise state
        // stays null and the chat is marked unencrypted.
        assert this.otrSession != null;
        String state = this.otrSession == null ? null : this.otrSession.getAccount().getSessionId();
        // Encryption is honoured only when this flag is on and the stored session id reads
        // "encrypted"; every other case leaves encrypted false.
        if (AppConfig.hideOffline) {
            if (!"encrypted".equals(state)) {
                this.encrypted = false;
            } else {
                this.encrypted = true;
                startOtr();
            }
        } else {
            this.encrypted = false;
        }
        this.connection = AccountManager.getRoster(transport);
        // Registered before openChat, so onEvent1 does not miss any roster event raised while the
        // chat opens.
        this.connection.addListener(this);
        this.connection.openChat(account.getJid(), transport);
    }

    private void startOtr() {
        // When hostUi reports that work must be submitted, startOtr resubmits itself and does the
        // real work on that later pass.
        if (this.hostUi.submitRequired()) {
            this.hostUi.submit(new Runnable() {
                @Override
                public void run() {
                    OtrChatSession.this.startOtr();
                }
            });
        } else if (this.otrContext == null && AppConfig.useProxy) {
            this.otrContext = new OtrSession(this.otrSession.getAccount(), this);
            Log2.debug("OTR", new StringBuilder("Initializing OTR for ").append(this.account.getJid().getShortName()).toString());
            this.otrContext.startOtr();
        }
    }

    public SecretKeySpec generateKey() {
        // An existing key is reused, so a key from importKey or from an earlier call is returned
        // rather than replaced.
        if (this.aesKey == null) {
            SecureRandom rand = new SecureRandom();
            byte[] bytes = new byte[16];
            rand.nextBytes(bytes);
            this.aesKey = new SecretKeySpec(bytes, "AES");
        }
        return this.aesKey;
    }

    /**
     * Needs both the OTR session and the key to exist. It OTR-encrypts the hex form of the key.
     */
    public String getFingerprint() {
        return this.otrContext.encryptMessage(ByteUtils2.bytesToHex(this.aesKey.getEncoded()));
    }

    public boolean importKey(String otrMessage) {
        // Needs otrContext. A null decryption clears encrypted and keeps the old key; any other
        // result replaces the key with the decoded hex bytes.
        String keyHexString = this.otrContext.decryptMessage(otrMessage);
        boolean status = false;
        if (keyHexString == null) {
            this.encrypted = false;
        } else {
            this.encrypted = true;
            this.aesKey = new SecretKeySpec(ByteUtils2.hexToBytes(keyHexString), "AES");
            status = true;
        }
        return status;
    }

    public void logCall(int type, long seconds, boolean isOutgoing) {
        // Types 1 through 6 each pick a message key, and any other type posts an empty text.
        // callLog must already have been set by onEvent1 or setCallListener.
        String str = "";
        if (type == 4) {
            str = Messages.getString("cancel.call");
        } else if (type == 3) {
            str = Messages.getString("outgoing.call");
        } else if (type == 2) {
            str = Messages.getString("incoming.call");
        } else if (type == 1) {
            str = Messages.getString("missed.call");
        } else if (type == 5) {
            str = Messages.getString("call.no.answer");
        } else if (type == 6) {
            str = Messages.getString("call.rejected");
        }
        this.callLog.sendStatus(type, seconds, str, isOutgoing);
    }

    @Override
    public void onDecrypted(String encryptedMsg, String originalMsg, byte[] b, Object encripted) {
    }

    @Override
    public void onEvent1(ChatSession session) {
        // Only events for this transport and the contact's bare JID replace callLog; all others
        // are ignored.
        if (session.getAccount().equals(this.transport) && session.getContact().getBareJid().equals(this.account.getJid().getBareJid())) {
            setCallListener(session);
        }
    }

    public void setCallListener(ChatSession session) {
        this.callLog = session;
    }

    public String getKeyString() {
        // Base64, unlike the hex form that getFingerprint encrypts.
        return StringUtils.encodeBase64(this.aesKey.getEncoded());
    }
}
