/*
 * Holds one chat account's connection settings, credentials, profile and presence, and persists
 * them as a StoredRecord. writeFields always emits the newest field layout. readFields walks older
 * layouts by their version number, skipping retired values and inferring ones that did not exist
 * yet. After reading, raw type codes 3 and 2 force fixed server, port and SSL settings. clone and
 * the copy constructor both copy through copyFields, and equals and hashCode depend only on
 * accountId.
 */
package unnamed;

import app.logging.TrafficLogger;
import app.services.ImageUtilLocator;
import app.xmpp.stanza.Presence;
import app.xmpp.stanza.Presence.PresenceType;
import app.xmpp.stanza.Presence.Show;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import net.jalvovia.ConnectionParams;
import util.StringUtils;
import xmpp.stream.ConnectionMethod;
import xmpp.stream.MediaType;

public class Account extends StoredRecord {
    protected String accountName;
    /**
     * Raw stored type code. Callers see it through getAccountType, which maps 1, 2 and 3 and
     * rejects anything else, including this default of 0.
     */
    protected int accountType = 0;
    protected String extraData;
    protected boolean keepAlive = true;
    protected boolean profileSynced = true;
    protected int priority = 0;
    protected Avatar avatar;
    protected boolean active;
    protected String password;
    protected boolean enabled;
    protected int port;
    protected Presence presence;
    protected String proxyHost;
    protected boolean notify;
    protected String server;
    protected boolean sendPresence;
    protected boolean forceConnect;
    protected boolean lockedDown;
    protected int clientVersion;
    protected ConnectionMethod.ConnectionType securityMode = ConnectionMethod.ConnectionType.TCP;
    /**
     * Traffic counters persisted as sent bytes, received bytes and start time. The constructor
     * leaves this null, so it must be assigned before writeFields runs, which reads all three
     * values.
     */
    protected TrafficLogger serverTime = null;
    protected String username;
    protected String resource;
    @Deprecated
    protected boolean legacyFlag = true;
    protected boolean useSsl;
    protected boolean isGoogle;
    protected boolean supportsVoip;
    /**
     * Set to -1 when the constructor finds auto-connect off, otherwise seeded from
     * AppConfig.lastSync. Stored data from version 5401 overwrites it.
     */
    protected long lastLogin;
    protected String deviceId;
    protected String firstName;
    protected String lastName;
    protected String displayName;
    protected int accountId;
    protected String sessionKey;
    protected int countryCode;

    public int getAccountId() {
        return this.accountId;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public String getServer() {
        return this.server;
    }

    public int getPort() {
        return this.port;
    }

    public boolean useSsl() {
        return this.useSsl;
    }

    public String getUsername() {
        return this.username;
    }

    public boolean isGoogle() {
        return this.isGoogle;
    }

    public boolean supportsVoip() {
        return this.supportsVoip;
    }

    public String getBareUsername() {
        // For mapped type 1 or for isFacebook accounts, everything from the last "@" is cut off,
        // e.g. "ann@host" becomes "ann". A username without "@" makes substring receive -1 and
        // throw. The getAccountType call also throws when the raw code is not 1 to 3.
        String result = this.getAccountType() != 1 && !this.isFacebook() ? this.username : this.username.substring(0, this.username.lastIndexOf("@"));
        return result;
    }

    public int getCountryCode() {
        return this.countryCode;
    }

    public String getPassword() {
        return this.password;
    }

    public String getAccountName() {
        return this.accountName;
    }

    public boolean isForceConnect() {
        return this.forceConnect;
    }

    public boolean isSendPresence() {
        return this.sendPresence;
    }

    public boolean isNotify() {
        return this.notify;
    }

    public String getLastName() {
        return this.lastName;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public Avatar getSessionTokens() {
        return this.avatar;
    }

    public String getSessionKey() {
        // The key is only reported while an avatar image exists; otherwise the empty string is
        // returned even if sessionKey holds a value.
        String result = this.avatar != null && this.avatar.getImage() != null ? this.sessionKey : "";
        return result;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public boolean keepAlive() {
        return this.keepAlive;
    }

    public String getResource() {
        return this.resource;
    }

    public Show getPresenceStatus() {
        return this.presence.getShow();
    }

    public String getPresenceMessage() {
        return this.presence.getStatus();
    }

    public String getProxyHost() {
        // An empty or unset proxy host falls back to the server, e.g. proxyHost "" with server
        // "srv" gives "srv".
        return StringUtils.isEmpty(this.proxyHost) ? this.server : this.proxyHost;
    }

    public int getPriority() {
        return this.priority;
    }

    public boolean isProfileSynced() {
        return this.profileSynced;
    }

    public ConnectionParams getServerTime() {
        return this.serverTime;
    }

    public boolean isActive() {
        return this.active;
    }

    public long getLastLogin() {
        return this.lastLogin;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public int getAccountType() {
        int result;
        // Inverts the stored code: raw 1 becomes 3, raw 3 becomes 1, and 2 maps to itself. Any
        // other raw value, such as the field default 0, throws IllegalStateException, and
        // getBareUsername and isFacebook inherit that.
        switch (this.accountType) {
        case 1:
            result = 3;
            break;
        case 2:
            result = 2;
            break;
        case 3:
            result = 1;
            break;
        default:
            throw new IllegalStateException("accountCapabilitiesType " + this.accountType + " does not map to an AccountType");
        }

        return result;
    }

    public Account() {
        this.server = "";
        this.proxyHost = "";
        this.username = "";
        this.countryCode = 0;
        this.password = "";
        this.accountName = "";
        this.useSsl = false;
        this.supportsVoip = false;
        this.isGoogle = false;
        this.extraData = "";
        this.avatar = Avatar.createEmpty();
        this.sessionKey = "";
        this.resource = "";
        this.enabled = true;
        this.notify = true;

        // server was just set to "", so only AppConfig.autoConnect decides here.
        if (AppConfig.autoConnect && !this.server.equals("chat.facebook.com")) {
            this.lastLogin = AppConfig.lastSync;
        } else {
            this.lastLogin = -1;
        }

        // A fresh id is generated for each new instance; copyFields and readFields from version
        // 5409 replace it.
        this.deviceId = generateDeviceId();
        this.firstName = "";
        this.lastName = "";
        this.displayName = "";

        // A new account starts available with show CHAT and an empty status, so getPresenceStatus,
        // getPresenceMessage and writeFields have a presence to read.
        this.presence = Presence.createWithType(PresenceType.AVAILABLE);
        this.presence.setShow(Show.CHAT);
        this.presence.setStatus("");
    }

    /**
     * Copies every field through copyFields. original.avatar and original.presence must be
     * non-null.
     */
    protected Account(Account original) {
        copyFields(original, this);
    }

    @Override
    protected void readFields(DataInputStream in, short version) throws IOException {
        try {
            this.server = in.readUTF();
            this.port = in.readInt();
            this.useSsl = in.readBoolean();
            // Lowercased on every read, so a stored mixed-case name comes back lowercase.
            this.username = in.readUTF().toLowerCase();
            this.password = in.readUTF();
            this.extraData = in.readUTF();
            this.accountName = in.readUTF();

            byte[] avatarData;
            // Older formats stored settings that are skipped now
            if (version < 4020) {
                // Seven retired values are read in order and discarded. The inline avatar that
                // follows is kept only when its length is non-zero.
                in.readByte();
                in.readBoolean();
                in.readByte();
                in.readUTF();
                in.readShort();
                in.readUTF();
                in.readUTF();
                avatarData = new byte[in.readInt()];
                in.readFully(avatarData);
                if (avatarData.length > 0) {
                    this.avatar = new Avatar(avatarData, MediaType.JPEG);
                }
            }

            this.keepAlive = in.readBoolean();
            this.resource = in.readUTF();
            this.legacyFlag = in.readBoolean();
            this.forceConnect = in.readBoolean();
            this.sendPresence = in.readBoolean();
            this.lockedDown = in.readBoolean();
            this.notify = in.readBoolean();

            if (version < 4020) {
                // One more retired value sits between notify and clientVersion in the old layout.
                in.readBoolean();
            }

            this.clientVersion = in.readInt();
            this.accountType = in.readInt();
            // Parsed from the name that writeFields stores via toString.
            this.securityMode = xmpp.stream.ConnectionMethod.ConnectionType.fromString(in.readUTF());
            this.enabled = in.readBoolean();
            this.presence = Presence.createWithType(PresenceType.AVAILABLE);
            this.presence.setShow(Show.fromValue(in.readUTF()));
            this.presence.setStatus(in.readUTF());
            this.proxyHost = in.readUTF();
            long sentBytes = in.readLong();
            long receivedBytes = in.readLong();
            long startTime = in.readLong();
            // accountName is read earlier, so the rebuilt logger gets the stored name.
            this.serverTime = new TrafficLogger(this.accountName, sentBytes, receivedBytes, startTime);
            this.active = in.readBoolean();
            this.accountId = in.readInt();
            // These overrides run before the version checks below, so older records get the fixed
            // settings too. A version 6102 record can still replace the forced useSsl with its
            // stored flag. Raw 3 takes MutableAccount's default server and proxy and sets
            // forceConnect unless RosterRouteController.allowSearch is set.
            if (this.accountType == 3) {
                this.port = 5222;
                this.proxyHost = MutableAccount.defaultProxy;
                this.server = MutableAccount.defaultServer;
                this.useSsl = true;
                if (!RosterRouteController.allowSearch) {
                    this.forceConnect = true;
                }
            } else if (this.accountType == 2) {
                this.port = 5222;
                this.proxyHost = "chat.facebook.com";
                this.server = "chat.facebook.com";
                this.useSsl = true;
            }

            // Records older than 4020 end here: securityMode is forced to TCP, and everything from
            // the avatar block onward keeps its current value.
            if (version < 4020) {
                this.securityMode = xmpp.stream.ConnectionMethod.ConnectionType.TCP;
                return;
            }

            // From 4020 the avatar sits at the end as a length-prefixed block. Length 0 means no
            // image and yields an empty Avatar, which matches what writeFields emits when there is
            // no image.
            avatarData = new byte[in.readInt()];
            if (avatarData.length > 0) {
                in.readFully(avatarData);
                this.avatar = new Avatar(avatarData, MediaType.JPEG);
            } else {
                this.avatar = new Avatar();
            }

            // Each newer field is read only once the record's version reaches its threshold (4038,
            // 4041, 5401, 5409, 5523, 6102, 6103). Fields not reached keep their current values.
            if (version >= 4038) {
                this.sessionKey = in.readUTF();
                if (version < 4041) {
                    // Versions 4038 to 4040 stored no country code, so for raw type 3 it is
                    // inferred from the username's leading digits: "44..." gives 44, "1..." gives
                    // 1, and anything else gives 62.
                    if (this.accountType == 3) {
                        if (this.username.startsWith("44")) {
                            this.countryCode = 44;
                        } else if (this.username.startsWith("1")) {
                            this.countryCode = 1;
                        } else {
                            this.countryCode = 62;
                        }
                    }
                } else {
                    this.countryCode = in.readInt();
                    if (version >= 5401) {
                        this.lastLogin = in.readLong();
                        if (version >= 5409) {
                            this.deviceId = in.readUTF();
                            if (version >= 5523) {
                                this.firstName = in.readUTF();
                                this.lastName = in.readUTF();
                                this.displayName = in.readUTF();
                                if (version < 6102) {
                                    // Before 6102 no flags were stored, so mapped type 1, which is
                                    // raw 3, is marked isGoogle.
                                    if (this.getAccountType() == 1) {
                                        this.isGoogle = true;
                                    }
                                } else {
                                    // Version 6102 alone also stored useSsl before isGoogle. From
                                    // 6103 only isGoogle is stored, and writeFields follows that
                                    // newest layout.
                                    if (version < 6103) {
                                        this.useSsl = in.readBoolean();
                                        this.isGoogle = in.readBoolean();
                                        if (this.getAccountType() == 1) {
                                            this.isGoogle = true;
                                        }
                                    } else {
                                        this.isGoogle = in.readBoolean();
                                    }

                                    this.supportsVoip = in.readBoolean();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable throwable) {
            // Any failure, including runtime errors, is logged. An IOException is rethrown as is
            // and everything else becomes a new IOException, so callers only see IOException.
            String error = "Couldn't upgrade account version: " + version + ", to: " + this.getCurrentVersion();
            Log2.error(error, throwable);
            if (throwable instanceof IOException) {
                throw (IOException) throwable;
            } else {
                throw new IOException(error);
            }
        }
    }

    @Override
    public void writeFields(DataOutputStream out) throws IOException {
        // The order below must match the newest readFields path field by field, or every later
        // value is misread.
        super.writeFields(out);
        out.writeUTF(this.server);
        out.writeInt(this.port);
        out.writeBoolean(this.useSsl);
        out.writeUTF(this.username);
        out.writeUTF(this.password);
        out.writeUTF(this.extraData);
        out.writeUTF(this.accountName);
        out.writeBoolean(this.keepAlive);
        out.writeUTF(this.resource);
        out.writeBoolean(this.legacyFlag);
        out.writeBoolean(this.forceConnect);
        out.writeBoolean(this.sendPresence);
        out.writeBoolean(this.lockedDown);
        out.writeBoolean(this.notify);
        out.writeInt(this.clientVersion);
        out.writeInt(this.accountType);
        out.writeUTF(this.securityMode.toString());
        out.writeBoolean(this.enabled);
        out.writeUTF(this.presence.getShow().toString());
        out.writeUTF(this.presence.getStatus());
        out.writeUTF(this.proxyHost);
        out.writeLong(this.serverTime.getSentBytes());
        out.writeLong(this.serverTime.getReceivedBytes());
        out.writeLong(this.serverTime.getStartTime());
        out.writeBoolean(this.active);
        out.writeInt(this.accountId);
        byte[] avatarData = new byte[0];
        if (this.avatar != null && this.avatar.getImage() != null) {
            // The image is converted through the image utility; readFields later tags these bytes
            // as JPEG.
            avatarData = ImageUtilLocator.getImageUtil().toByteArray(this.avatar.getImage());
        }

        out.writeInt(avatarData.length);
        out.write(avatarData);
        out.writeUTF(this.sessionKey);
        out.writeInt(this.countryCode);
        out.writeLong(this.lastLogin);
        out.writeUTF(this.deviceId);
        out.writeUTF(this.firstName);
        out.writeUTF(this.lastName);
        out.writeUTF(this.displayName);
        out.writeBoolean(this.isGoogle);
        out.writeBoolean(this.supportsVoip);
    }

    public String toString() {
        // The password is left out of this text.
        StringBuffer sb = new StringBuffer();
        sb.append("Proxy: ").append(this.proxyHost);
        sb.append(" Server: ").append(this.server);
        sb.append(" Port: ").append(this.port);
        sb.append(" Use SSl: ").append(this.useSsl);
        sb.append(" Username: ").append(this.username);
        sb.append(" Account name: ").append(this.accountName);
        return sb.toString();
    }

    public Object clone() {
        // The default constructor runs first, so its generated deviceId and default presence are
        // built and then replaced by copyFields.
        Account account = new Account();
        copyFields(this, account);
        return account;
    }

    /**
     * Every field must be listed here, or copies and clones silently lose it. avatar and
     * presence are duplicated through clone and copy. serverTime is shared by reference.
     */
    protected void copyFields(Account originalAccount, Account duplicateAccount) {
        duplicateAccount.accountType = originalAccount.accountType;
        duplicateAccount.accountId = originalAccount.accountId;
        duplicateAccount.accountName = originalAccount.accountName;
        duplicateAccount.extraData = originalAccount.extraData;
        duplicateAccount.profileSynced = originalAccount.profileSynced;
        duplicateAccount.priority = originalAccount.priority;
        duplicateAccount.avatar = (Avatar) originalAccount.avatar.clone();
        duplicateAccount.keepAlive = originalAccount.keepAlive;
        duplicateAccount.sessionKey = originalAccount.sessionKey;
        duplicateAccount.securityMode = originalAccount.securityMode;
        duplicateAccount.countryCode = originalAccount.countryCode;
        duplicateAccount.active = originalAccount.active;
        duplicateAccount.enabled = originalAccount.enabled;
        duplicateAccount.password = originalAccount.password;
        duplicateAccount.port = originalAccount.port;
        duplicateAccount.presence = originalAccount.presence.copy();
        duplicateAccount.proxyHost = originalAccount.proxyHost;
        duplicateAccount.clientVersion = originalAccount.clientVersion;
        duplicateAccount.notify = originalAccount.notify;
        duplicateAccount.server = originalAccount.server;
        duplicateAccount.sendPresence = originalAccount.sendPresence;
        duplicateAccount.lockedDown = originalAccount.lockedDown;
        duplicateAccount.forceConnect = originalAccount.forceConnect;
        duplicateAccount.serverTime = originalAccount.serverTime;
        duplicateAccount.username = originalAccount.username;
        duplicateAccount.resource = originalAccount.resource;
        duplicateAccount.legacyFlag = originalAccount.legacyFlag;
        duplicateAccount.useSsl = originalAccount.useSsl;
        duplicateAccount.isGoogle = originalAccount.isGoogle;
        duplicateAccount.supportsVoip = originalAccount.supportsVoip;
        duplicateAccount.lastLogin = originalAccount.lastLogin;
        duplicateAccount.deviceId = originalAccount.deviceId;
        duplicateAccount.firstName = originalAccount.firstName;
        duplicateAccount.lastName = originalAccount.lastName;
        duplicateAccount.displayName = originalAccount.displayName;
    }

    public int hashCode() {
        // Identity rests on accountId alone, so two accounts with different settings but the same
        // id are equal and hash alike, which keeps equals and hashCode consistent.
        return this.accountId;
    }

    public boolean equals(Object o) {
        return o != null && o instanceof Account && ((Account) o).accountId == this.accountId;
    }

    private String generateDeviceId() {
        // nextInt(1000000) yields 0 to 999999. padLeft with '0' and width 6 turns that into the
        // numeric suffix after AppConfig.statusText and a fixed platform label.
        int i = (new Random()).nextInt(1000000);

        String result = AppConfig.statusText + "-" + "Android" + "-" + StringUtils.padLeft(String.valueOf(i), '0', 6);
        return result;
    }

    public Presence getPresence() {
        return this.presence;
    }

    public boolean isFacebook() {
        // True for mapped type 2, or when the server equals the fixed chat host that readFields
        // assigns to raw type 2. Through getAccountType it also throws for raw codes outside 1 to
        // 3.
        return this.getAccountType() == 2 || this.server.equals("chat.facebook.com");
    }
}
