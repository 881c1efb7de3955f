/*
 * Reacts to XMPP connection events for one account to keep its vCard and presence in step with the
 * server. On authentication it clears every pending request id and, for account type 1, asks for
 * the vCard. onSent matches IQs against the stored ids to save profile data, publish presence or
 * ask again. A presence from another resource of the same bare JID can trigger an available
 * presence and a new vCard request. bindModel uploads the profile while it is unsynced, or
 * republishes presence once the roster request has been seen.
 */
package unnamed;

import app.xmpp.StanzaCodec;
import util.StringUtils;
import util.Base642;
import app.xmpp.stanza.Iq;
import app.xmpp.stanza.Presence;
import app.xmpp.stanza.RosterIq;
import app.xmpp.stanza.RtpDescription;
import app.xmpp.stanza.VCardIq;
import xmpp.stream.Jid;

import java.util.ArrayList;
import java.util.List;

public class PresenceHandler extends QueuedExecutorAdapter {

    /**
     * Set to true on authentication or idle and to false on reset. bindModel republishes presence
     * only while this is true.
     */
    private boolean active;
    /**
     * Holds the id of the last roster GET seen in onError. It is null until the first
     * authentication, which is why onSent checks it for null.
     */
    private String remoteRequestId;
    private boolean requestSent;
    private String pendingToken;
    private String lastJid;

    /**
     * Pending ids start as "" and return to "" once matched. bindModel starts an upload only while
     * pendingAccountId is "", so at most one upload is outstanding at a time.
     */
    private String pendingSyncId = "";
    private String pendingQueryId = "";
    private String pendingAccountId = "";
    private String pendingHash = "";
    private Account account;

    public PresenceHandler(Account account) {
        this.account = account;
    }

    @Override
    public void onOpened(Connection connection, Account account) {
        super.onOpened(connection, account);
    }

    @Override
    public void onClosed(Connection connection, Account account) {

    }

    /**
     * Resetting pendingAccountId to "" lets bindModel start a new upload even if an earlier upload
     * never got a reply. requestSent goes back to false until the next roster request is matched.
     */
    @Override
    public void onAuthenticated(Connection connection, Account account, boolean authenticating) {
        active = true;
        pendingSyncId = "";
        pendingAccountId = "";
        pendingHash = "";
        pendingToken = "";
        pendingQueryId = "";
        lastJid = "";

        remoteRequestId = "";
        requestSent = false;

        if (account.getAccountType() == 1) {
            // The id is kept so that the matching result in onSent goes to handleSyncResult.
            pendingQueryId = connection.nextPacketId();
            VCardIq query = VCardIq.createRequest(pendingQueryId);
            connection.send(this.account, pendingQueryId, StanzaCodec.vCardToXml(query), false);
        }
    }

    @Override
    public void onIdle(Connection connection, Account account) {
        active = true;
    }

    @Override
    public void onReset(Connection connection, Account account) {
        active = false;
    }

    @Override
    public void onSent(Connection connection, Account account, Object data) {
        if (data instanceof RtpDescription) {
            RtpDescription iq = (RtpDescription) data;
            // A disco query gets an answer only when it is a GET and the session info holds
            // contacts for the sender. The reply lists the three Jingle RTP audio feature
            // namespaces.
            if (!AccountManager.getSessionInfo(account).getContactsFor(iq.getFrom()).isEmpty() && ((RtpDescription) data).getType() == Iq.IqType.GET) {
                List features = new ArrayList();
                features.add("urn:xmpp:jingle:1");
                features.add("urn:xmpp:jingle:apps:rtp:1");
                features.add("urn:xmpp:jingle:apps:rtp:audio");

                String result = StanzaCodec.discoInfoToXml(RtpDescription.createDescriptionWith(iq.getPacketId(), iq.getFrom(), features));
                Log2.debug("VoIP", result);
                executor.send(account, iq.getPacketId(), result, false);
            }
        } else if (data instanceof Iq) {
            Iq.IqType type = ((Iq) data).getType();
            String packetId = ((Iq) data).getPacketId();
            // The ids are tested in a fixed order and a packet is handled by the first one that
            // matches. Matching the roster request id marks requestSent and publishes the
            // account's status presence with its session key.
            if (remoteRequestId != null && remoteRequestId.equals(packetId)) {
                requestSent = true;
                String statusId = executor.nextPacketId();
                String statusXml = StanzaCodec.presenceToXml(
                        Presence.createStatus(statusId, this.account.getPresenceMessage(), this.account.getPresenceStatus(), this.account.getResource(), this.account.getSessionKey()));
                executor.send(this.account, statusId, statusXml, false);
            } else if (pendingAccountId != null && pendingAccountId.equals(packetId)) {
                pendingAccountId = "";
                if (type.equals(Iq.IqType.RESULT)) {
                    persistAccount();
                }
                pendingHash = "";
                pendingToken = "";
            } else if (pendingSyncId != null && pendingSyncId.equals(packetId)) {
                pendingSyncId = "";
                if (data instanceof VCardIq && type.equals(Iq.IqType.RESULT)) {
                    applyAccountInfo((VCardIq) data);
                }
            } else if (pendingQueryId != null && pendingQueryId.equals(packetId)) {
                pendingQueryId = "";
                if (data instanceof VCardIq && type.equals(Iq.IqType.RESULT)) {
                    handleSyncResult((VCardIq) data);
                }
            }
        } else if (data instanceof Presence) {
            Presence presence = (Presence) data;
            Jid jid = presence.getTo();
            String resource = jid.getResource();
            // Only presence addressed to this account's bare JID, from a resource other than this
            // device's id, is acted on.
            if (jid.getBareJid().equals(account.getUsername()) && !resource.equals(account.getDeviceId())) {
                String nickname = presence.getNickname().toLowerCase();
                // For an unavailable presence, an empty nickname forces a sync. Otherwise, when
                // the nickname differs from the session key (ignoring case) and from the last
                // nickname handled, this device announces itself available with an empty session
                // key and asks for a sync. Example: two unavailable presences with nickname "abc"
                // send only one announcement, because lastJid already holds "abc" the second time.
                if (!presence.isAvailable()) {
                    if (StringUtils.isEmpty(nickname)) {
                        lastJid = "";
                        sendSyncRequest();
                    } else {
                        String sessionKey = account.getSessionKey();
                        if (!sessionKey.toLowerCase().equals(nickname)) {
                            if (!nickname.equals(lastJid)) {
                                lastJid = nickname;
                                String pktId = executor.nextPacketId();
                                Presence available = Presence.createStatus(pktId, this.account.getPresenceMessage(), this.account.getPresenceStatus(), this.account.getResource(), "");
                                available.setAvailable(true);
                                executor.send(this.account, pktId, StanzaCodec.presenceToXml(available), false);
                                sendSyncRequest();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each call replaces pendingSyncId, so only the reply to the newest sync request reaches
     * applyAccountInfo.
     */
    private void sendSyncRequest() {
        pendingSyncId = executor.nextPacketId();
        VCardIq sync = VCardIq.createRequest(pendingSyncId);
        executor.send(account, pendingSyncId, StanzaCodec.vCardToXml(sync), false);
    }

    /**
     * Compares the vCard description, lowercased and with null read as "", against the account's
     * lowercased first name. A mismatch sends a full sync request and a match does nothing.
     */
    private void handleSyncResult(VCardIq vCardIq) {
        String nickname = StringUtils.nullToEmpty(vCardIq.getDescription()).toLowerCase();
        if (!nickname.equals(account.getFirstName().toLowerCase())) {
            sendSyncRequest();
        }
    }

    @Override
    public void onError(Connection connection, Account account, Object data) {
        // Only roster GETs are recorded. Their id lets onSent recognise the matching packet and
        // publish presence.
        if (data instanceof RosterIq) {
            RosterIq iq = (RosterIq) data;
            if (iq.getType() == Iq.IqType.GET) {
                remoteRequestId = iq.getPacketId();
            }
        }
    }

    @Override
    public void onReply(Connection connection, Account account, Object data) {

    }

    /**
     * Saves a copy of the account with the hash and token captured when the upload began, marked
     * as synced. For account type 3 it also publishes presence that carries the new hash.
     */
    private void persistAccount() {
        AccountRepository roster = AppConfig.getInstance().getRoster();
        MutableAccount copy = roster.createMutableCopy(account);

        copy.setHashedPassword(pendingHash);
        copy.setResource(pendingToken);
        copy.setProfileSynced(true);
        roster.saveAccount(copy);

        if (account.getAccountType() == 3) {
            String presenceId = executor.nextPacketId();
            String presence = StanzaCodec.presenceToXml(Presence.createStatus(presenceId, copy.getPresenceMessage(), copy.getPresenceStatus(), copy.getResource(), pendingHash));
            executor.send(account, presenceId, presence, false);
        }
    }

    /**
     * Copies the server vCard into a saved account copy. When isEnabled is false and the body is
     * not empty, the body is Base64-decoded into the avatar and the avatar's hash is stored.
     * Otherwise an empty avatar and a fixed hash are stored.
     */
    private void applyAccountInfo(VCardIq result) {
        AccountRepository repository = AppConfig.getInstance().getRoster();
        MutableAccount copy = repository.createMutableCopy(account);
        copy.setNickname(result.getName());
        if (!result.isEnabled() && !StringUtils.isEmpty(result.getBody())) {
            Avatar avatar = new Avatar(Base642.decode(result.getBody()), result.getNamespace());
            copy.setAvatar(avatar);
            copy.setHashedPassword(avatar.getHash());
        } else {
            copy.setAvatar(Avatar.createEmpty());
            copy.setHashedPassword("DAA86147D90102B46804A49E717020B11B4C204C");
        }

        // The resource is replaced from the vCard only when isEnabled is false.
        if (result.isEnabled() == false) {
            copy.setResource(result.getVcardBase64());
        }
        copy.setProfileSynced(true);
        repository.saveAccount(copy);
    }

    /**
     * While canSubmit is true, the method hands a call to itself to submit2 and does nothing else.
     * The work below runs only when canSubmit is false.
     */
    @Override
    public void bindModel(final Account account) {
        if (canSubmit()) {
            submit2(new Runnable() {
                @Override
                public void run() {
                    bindModel(account);
                }
            });
        } else {
            // Compared against the old account before it is replaced, so presence is republished
            // only if the server, username and proxy host are unchanged.
            boolean match = this.account.getServer().equals(account.getServer()) &&
                    this.account.getUsername().equals(account.getUsername()) &&
                    this.account.getProxyHost().equals(account.getProxyHost());
            this.account = account;
            // Nothing is sent while an upload is still waiting for its reply.
            if ("".equals(pendingAccountId)) {
                // An unsynced profile is uploaded as a vCard that carries the session-token avatar
                // in Base64. The avatar hash and the vCard's Base64 form are kept until the reply
                // so that persistAccount can store them.
                if (!this.account.isProfileSynced()) {
                    Avatar entry = this.account.getSessionTokens();
                    String base64EncodedAvatar = Base642.encode(entry.getData());
                    pendingAccountId = executor.nextPacketId();
                    pendingHash = entry.getHash();
                    VCardIq vCard = VCardIq.createWithNamespace(pendingAccountId, account.getResource(), entry.getType(), base64EncodedAvatar, account.getLastName());
                    String str = StanzaCodec.vCardToXml(vCard);
                    vCard.setVcardXml(str);
                    pendingToken = vCard.getVcardBase64();
                    executor.send(account, pendingAccountId, str, true);
                } else if (requestSent && active && match) {
                    String statusId = executor.nextPacketId();
                    Presence status = Presence.createStatus(statusId, account.getPresenceMessage(), account.getPresenceStatus(), account.getResource(), account.getSessionKey());
                    executor.send(account, statusId, StanzaCodec.presenceToXml(status), true);
                }
            }
        }
    }
}
