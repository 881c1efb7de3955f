/*
 * Holds the app's persistent settings as one shared object. getInstance loads it from the "Config"
 * record of an ObjectStore on first use and rebuilds it with defaults when loading fails. It then
 * fills in anything an older record lacked, sorts the roster view and writes back if anything
 * changed. Setters only mark the object dirty, and nothing reaches storage until save() runs with
 * that flag set. readFields and writeFields share one field order, so the two must change
 * together. The object also implements ContactTimestamps and keeps a DSA key pair encrypted under
 * a derived secret key.
 */
package unnamed;

import app.services.RecordStoreFactoryLocator;
import app.storage.ObjectStore;
import app.xmpp.stanza.Presence;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Vector;
import javax.crypto.spec.SecretKeySpec;
import otr.CipherResult;
import otr.DataEncryptor;
import otr.EncryptedKeyHolder;
import otr.KeyDeriver;
import util.StringUtils;
import xmpp.stream.ConnectionMethod;

public class AppConfig extends StoredRecord implements ContactTimestamps {
    public static Class configClass;
    /**
     * Created lazily by getInstance and stays null until the first call.
     */
    private static AppConfig instance;
    public static String statusText = "";
    public static String nickname = "";
    public static String userName = "";
    public static String ownerName = "";
    public static String avatarUrl = "";
    public static String emailAddress = "";
    public static boolean hideOffline = false;
    public static boolean sortByName = true;
    public static boolean autoConnect = false;
    public static boolean useProxy = false;
    public static boolean REGISTRATION_ENABLED = false;
    public static boolean HIDE_REQUEST_STATUS = false;
    public static boolean showTimestamps = true;
    public static boolean showPhonebook = true;
    public static long lastSync = -1L;
    public static String currentStatus = "";
    public static String statusMessage = "";
    public static String languageCode = "";
    public static String[] languageCodes = {"auto", "en"};
    public static String[] languageNames = {"Auto", "English"};
    /**
     * These three back ContactTimestamps, returned by getLastRead, getLastSent and getLastSync in
     * that order; initTimestamps sets them to now plus one, three and six hours.
     */
    private long timeoutShort;
    private long timeoutMedium;
    private long timeoutLong;
    private long lastSeenTime;
    private long lastActiveTime;
    /**
     * Set by each setter and by getInstance when it fills in defaults; save() writes only while it
     * is true and clears it only after a successful store.
     */
    private boolean dirty = false;
    private ConfigAccountRepository roster = null;
    private boolean showGroups = false;
    private String deviceId;
    private String pinCode = "";
    private boolean notificationsEnabled = false;
    private boolean soundEnabled = false;
    private boolean vibrateEnabled = false;
    private String localeCode;
    private ConnectionMethod.ConnectionType presence;
    private String lastPresenceText;
    private boolean compactView;
    private boolean searchable;
    private long maxCacheSize;
    private String signature;
    private int schemaVersion;
    private boolean notifyOnMessage;
    private boolean sendReceipts;
    private boolean sendReadReceipts;
    private boolean showAvatars;
    private boolean showStatusIcons;
    private String customGreeting;
    /**
     * Output of EncryptedKeyHolder.getData; getInstance treats null as having no key material yet
     * and generates it.
     */
    private CipherResult wrappedPublicKey;
    private int keyIterations;
    private String keyPassword;
    /**
     * Public and private halves of the DSA key pair, each CBC-encrypted under secretKey;
     * getKeyPair decrypts them.
     */
    private CipherResult publicKeyBytes;
    private CipherResult privateKeyBytes;
    /**
     * Not written by writeFields, so after a load getSecretKey rebuilds it from the stored wrapped
     * data, iteration count and password.
     */
    private SecretKeySpec secretKey;
    private long pollInterval;
    private ObjectStore store;
    private String fallbackText;
    /**
     * Built once by sortRoster from blockedContacts plus statusTypes and then re-sorted in place
     * on each call.
     */
    private ContactList sortedRoster;
    private ContactList blockedContacts;
    /**
     * Four fixed presence entries with localised labels that sortRoster merges into sortedRoster.
     */
    private static CustomStatus[] statusTypes = new CustomStatus[]{
            new CustomStatus(Presence.Show.AVAILABLE,
                    Messages.getString("message.status.available"), false),
            new CustomStatus(Presence.Show.AWAY,
                    Messages.getString("message.status.away"), false),
            new CustomStatus(Presence.Show.DND,
                    Messages.getString("message.status.dnd"), false),
            new CustomStatus(Presence.Show.XA, Messages
                    .getString("message.status.xa"), false)
    };
    private ContactList extraContacts;

    /**
     * Defaults for fields that readFields may skip when a stored record is older; getInstance's
     * fallback path overrides several of them. maxCacheSize starts at 2097152, which is 2^21.
     */
    public AppConfig() {
        this.presence = ConnectionMethod.ConnectionType.TCP;
        this.lastPresenceText = "";
        this.compactView = false;
        this.searchable = true;
        this.maxCacheSize = 2097152L;
        this.signature = "";
        this.schemaVersion = 2;
        this.sendReadReceipts = true;
        this.showAvatars = true;
        this.showStatusIcons = true;
        this.customGreeting = "";
        this.keyIterations = 10000;
        this.fallbackText = "";
        this.lastSeenTime = 0L;
        this.lastActiveTime = 0L;
    }

    /**
     * Loads or creates the config on the first call and returns the same object afterwards. The
     * local flag gathers every change made here and is copied to instance.dirty before save(),
     * because save() checks only the field.
     */
    public static AppConfig getInstance() {
        boolean dirty = false;
        if (instance == null) {
            ObjectStore ds = new ObjectStore();
            ds.setStoreFactory(RecordStoreFactoryLocator.getRecordStoreFactory());
            try {
                instance = (AppConfig) ds.load("Config");
                instance.store = ds;
            } catch (IOException e) {
                if (Log2.isTraceEnabled()) {
                    Log2.debug("No config data found in RMS, creating initial config", e);
                }

                instance = new AppConfig();
                instance.store = ds;
                instance.dirty = true;
                instance.roster = new ConfigAccountRepository(new ArrayList());
                instance.blockedContacts = new ContactList();
                instance.deviceId = generateDeviceId();
                instance.pinCode = "";
                instance.localeCode = languageCodes[0];
                instance.sendReceipts = true;
                instance.showAvatars = true;
                instance.sendReadReceipts = true;
                instance.showStatusIcons = true;
                instance.notifyOnMessage = false;
                initTimestamps(instance);
                dirty = true;
            }

            // A fresh config, or a record read back without the key fields, has no wrapped key, so
            // a key pair is generated. If generation fails before the wrapped key is assigned, the
            // field stays null and the next startup tries again.
            if (instance.wrappedPublicKey == null) {
                initKeyMaterial(instance);
                dirty = true;
            }

            // Zero means the value was never read from storage; the default is 60000 ms.
            if (instance.pollInterval == 0L) {
                instance.pollInterval = 60000L;
                dirty = true;
            }

            if (instance.extraContacts == null) {
                instance.extraContacts = new ContactList();
                dirty = true;
            }

            // sortRoster reads blockedContacts.size(), and both the readFields path and the
            // fallback path leave blockedContacts non-null.
            instance.sortRoster();
            if (dirty) {
                instance.dirty = true;
                instance.save();
            }
        }

        return instance;
    }

    // Creates a random key password and a key pair stored encrypted with the derived key
    private static void initKeyMaterial(AppConfig config) {
        // The password is 16 random bytes in Base64, and the iteration count comes from
        // KeyDeriver.benchmarkIterations, so it differs per device. Any exception is printed and
        // swallowed, leaving whichever fields were already assigned.
        try {
            SecureRandom r = new SecureRandom();
            byte[] pwBytes = new byte[16];
            r.nextBytes(pwBytes);
            config.keyPassword = StringUtils.encodeBase64(pwBytes);
            config.keyIterations = (new KeyDeriver("SC")).benchmarkIterations(100L);
            EncryptedKeyHolder keyData = new EncryptedKeyHolder(config.keyIterations, "SC");
            config.wrappedPublicKey = keyData.getData(config.keyPassword.toCharArray());
            // The same password unlocks the secret key that encrypts both halves of the new DSA
            // key pair; getSecretKey later rebuilds this key from wrappedPublicKey, keyIterations
            // and keyPassword.
            config.secretKey = keyData.getKey(config.keyPassword.toCharArray());
            DataEncryptor encryptor = new DataEncryptor(config.secretKey);
            KeyPair keyPair = (new KeyDeriver("SC")).generateDsaKeyPair(r);
            config.publicKeyBytes = encryptor.encryptCbc(keyPair.getPublic().getEncoded());
            config.privateKeyBytes = encryptor.encryptCbc(keyPair.getPrivate().getEncoded());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Example: at now = 1,000,000 ms the three values become 4,600,000, 11,800,000 and 22,600,000.
     */
    private static void initTimestamps(AppConfig config) {
        long now = System.currentTimeMillis();
        config.timeoutShort = now + 3600000L;
        config.timeoutMedium = now + 10800000L;
        config.timeoutLong = now + 21600000L;
    }

    /**
     * Joins the current millis and a random long as decimal text, encodes those bytes with
     * StringUtils.encodeSafe and prefixes "Chat"; the random part makes two calls in the same
     * millisecond unlikely to collide.
     */
    public static String generateDeviceId() {
        return "Chat" + StringUtils.encodeSafe((Long.toString(System.currentTimeMillis()) + Long.toString((new Random()).nextLong())).getBytes());
    }

    /**
     * Decrypts both stored halves with the key from getSecretKey and decodes them back into a DSA
     * pair; a RuntimeException from getSecretKey passes through unchanged.
     */
    public KeyPair getKeyPair() throws GeneralSecurityException {
        DataEncryptor encryptor = new DataEncryptor(this.getSecretKey());
        byte[] publicKey = encryptor.decryptCbc(this.publicKeyBytes);
        byte[] privateKey = encryptor.decryptCbc(this.privateKeyBytes);
        return (new KeyDeriver("SC")).decodeDsaKeyPair(publicKey, privateKey);
    }

    /**
     * The first call builds sortedRoster with a capacity of blockedContacts.size() plus twice the
     * four status entries; for example, 3 blocked contacts give a capacity of 11 and 7 entries.
     * Each call then copies the list to an array, sorts it with ObjectShellSorter and writes it
     * back index by index, so callers holding the list see the new order.
     */
    private void sortRoster() {
        if (this.sortedRoster == null) {
            this.sortedRoster = new ContactList(this.blockedContacts.size() + statusTypes.length * 2);
            this.sortedRoster.addAll(this.blockedContacts);
            this.sortedRoster.addAll(statusTypes);
        }

        int size = this.sortedRoster.size();
        Object[] sr = new Object[size];

        for (int i = 0; i < size; ++i) {
            sr[i] = this.sortedRoster.get(i);
        }

        ObjectShellSorter.sort(sr);

        for (int i = 0; i < size; ++i) {
            this.sortedRoster.set(i, sr[i]);
        }

    }

    @Override
    public void save() {
        // Does nothing when not dirty. On IOException the flag stays set, so a later save() tries
        // again.
        if (this.dirty) {
            try {
                this.store.store(this, "Config");
                this.dirty = false;
            } catch (IOException e) {
                Log2.error("Failed to save config changes", e);
            }
        }

    }

    public ConfigAccountRepository getRoster() {
        return this.roster;
    }

    /**
     * Scans every account in order, comparing names with equals, and returns false on an empty
     * roster.
     */
    public boolean hasAccount(String accountName) {
        Iterator accounts = getRoster().getAllAccounts().iterator();

        Account account;
        do {
            if (!accounts.hasNext()) {
                return false;
            }

            account = (Account) accounts.next();
        } while (!account.getAccountName().equals(accountName));

        return true;
    }

    public List getAccounts() {
        return this.roster.getAllAccounts();
    }

    public ContactList getSortedRoster() {
        return this.sortedRoster;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getCurrentStatus() {
        return currentStatus;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public boolean isNotificationsEnabled() {
        return this.notificationsEnabled;
    }

    public void setNotificationsEnabled(boolean notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
        this.dirty = true;
    }

    public String getLocaleCode() {
        return this.localeCode;
    }

    public boolean isSearchable() {
        return this.searchable;
    }

    public void setSearchable(boolean searchable) {
        this.searchable = searchable;
        this.dirty = true;
    }

    /**
     * Derived on first use from the wrapped data, iteration count and password, then cached; any
     * failure becomes an unchecked RuntimeException.
     */
    public SecretKeySpec getSecretKey() {
        if (this.secretKey == null) {
            try {
                this.secretKey = (new EncryptedKeyHolder(this.wrappedPublicKey, this.keyIterations, "SC")).getKey(this.keyPassword.toCharArray());
            } catch (Exception e) {
                throw new RuntimeException();
            }
        }

        return this.secretKey;
    }

    public boolean isCompactView() {
        return this.compactView;
    }

    public void setCompactView(boolean compactView) {
        this.compactView = compactView;
        this.dirty = true;
    }

    public ContactList getExtraContacts() {
        return this.extraContacts;
    }

    /**
     * Stores a new list that holds the given entries, so later changes to the caller's list don't
     * alter this one; a null argument throws NullPointerException at size().
     */
    public void setExtraContacts(ContactList contactList) {
        this.extraContacts = new ContactList(contactList.size());
        this.extraContacts.addAll(contactList);
        this.dirty = true;
    }

    /**
     * Package-private way to make the next save() write the record.
     */
    void markDirty() {
        this.dirty = true;
    }

    // Fields added in later versions are read only when the stored version is new enough
    @Override
    protected void readFields(DataInputStream dis, short schemaVersion) throws IOException {
        // Fields are read in the same order writeFields writes them, and each version check
        // returns early. Example: a record at version 5300 is read through the three timestamps
        // and then returns, so the key fields, poll interval, extra contacts and later fields are
        // not loaded from it.
        try {
            this.roster = new ConfigAccountRepository((Vector) ObjectSerializer.readObject(dis));
            this.showGroups = dis.readBoolean();
            this.blockedContacts = (ContactList) ObjectSerializer.readObject(dis);
            // A stored null is replaced so that sortRoster can always read the list's size.
            if (this.blockedContacts == null) {
                this.blockedContacts = new ContactList();
            }

            this.deviceId = dis.readUTF();
            this.notificationsEnabled = dis.readBoolean();
            this.soundEnabled = dis.readBoolean();
            this.vibrateEnabled = dis.readBoolean();
            this.localeCode = dis.readUTF();
            // Stored as the enum's toString text and parsed back by fromString.
            this.presence = ConnectionMethod.ConnectionType.fromString(dis.readUTF());
            this.pinCode = dis.readUTF();
            this.lastPresenceText = dis.readUTF();
            if (schemaVersion < 617) {
                return;
            }

            this.compactView = dis.readBoolean();
            this.searchable = dis.readBoolean();
            if (schemaVersion < 3120) {
                return;
            }

            this.signature = dis.readUTF();
            if (schemaVersion < 4032) {
                return;
            }

            this.maxCacheSize = dis.readLong();
            if (schemaVersion < 4202) {
                return;
            }

            this.schemaVersion = dis.readInt();
            if (schemaVersion < 5106) {
                return;
            }

            this.sendReceipts = dis.readBoolean();
            // Records from 5106 up to 5207 carry no timestamps, so these are set relative to the
            // current time instead.
            if (schemaVersion < 5208) {
                initTimestamps(this);
                return;
            }

            this.timeoutShort = dis.readLong();
            this.timeoutMedium = dis.readLong();
            this.timeoutLong = dis.readLong();
            if (schemaVersion < 5400) {
                return;
            }

            this.wrappedPublicKey = (CipherResult) ObjectSerializer.readObject(dis);
            this.keyIterations = dis.readInt();
            this.keyPassword = dis.readUTF();
            this.publicKeyBytes = (CipherResult) ObjectSerializer.readObject(dis);
            this.privateKeyBytes = (CipherResult) ObjectSerializer.readObject(dis);
            if (schemaVersion < 5404) {
                return;
            }

            this.pollInterval = dis.readLong();
            this.extraContacts = (ContactList) ObjectSerializer.readObject(dis);
            if (schemaVersion < 5407) {
                return;
            }

            this.fallbackText = dis.readUTF();
            if (schemaVersion < 6029) {
                return;
            }

            this.sendReadReceipts = dis.readBoolean();
            this.showAvatars = dis.readBoolean();
            this.showStatusIcons = dis.readBoolean();
            this.customGreeting = dis.readUTF();
            if (schemaVersion < 6103) {
                return;
            }
            this.lastSeenTime = dis.readLong();
            this.lastActiveTime = dis.readLong();
            if (schemaVersion >= 6213) {
                notifyOnMessage = dis.readBoolean();
            }
        } finally {
            this.schemaVersion = 1;
        }
    }

    /**
     * Always writes the newest layout, every field in the order readFields reads them; a new field
     * is appended here and read in readFields behind a new version check.
     */
    @Override
    public void writeFields(DataOutputStream dos) throws IOException {
        super.writeFields(dos);
        Vector vector = new Vector();
        // Only active accounts are written, gathered into a Vector because readFields casts what
        // it reads to a Vector and wraps it in a ConfigAccountRepository.
        Iterator itr = this.roster.getActiveAccounts().iterator();

        while (itr.hasNext()) {
            vector.addElement(itr.next());
        }

        ObjectSerializer.writeObject(vector, dos);
        dos.writeBoolean(this.showGroups);
        ObjectSerializer.writeObject(this.blockedContacts, dos);
        dos.writeUTF(this.deviceId);
        dos.writeBoolean(this.notificationsEnabled);
        dos.writeBoolean(this.soundEnabled);
        dos.writeBoolean(this.vibrateEnabled);
        dos.writeUTF(this.localeCode);
        dos.writeUTF(this.presence.toString());
        dos.writeUTF(this.pinCode);
        dos.writeUTF(this.lastPresenceText);
        dos.writeBoolean(this.compactView);
        dos.writeBoolean(this.searchable);
        dos.writeUTF(this.signature);
        dos.writeLong(this.maxCacheSize);
        dos.writeInt(this.schemaVersion);
        dos.writeBoolean(this.sendReceipts);
        dos.writeLong(this.timeoutShort);
        dos.writeLong(this.timeoutMedium);
        dos.writeLong(this.timeoutLong);
        ObjectSerializer.writeObject(this.wrappedPublicKey, dos);
        dos.writeInt(this.keyIterations);
        dos.writeUTF(this.keyPassword);
        ObjectSerializer.writeObject(this.publicKeyBytes, dos);
        ObjectSerializer.writeObject(this.privateKeyBytes, dos);
        dos.writeLong(this.pollInterval);
        ObjectSerializer.writeObject(this.extraContacts, dos);
        dos.writeUTF(this.fallbackText);
        dos.writeBoolean(this.sendReadReceipts);
        dos.writeBoolean(this.showAvatars);
        dos.writeBoolean(this.showStatusIcons);
        dos.writeUTF(this.customGreeting);
        dos.writeLong(this.lastSeenTime);
        dos.writeLong(this.lastActiveTime);
        dos.writeBoolean(this.notifyOnMessage);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Device ID: ").append(this.deviceId);
        builder.append(" Serialise Version: ").append(n());
        Iterator accountIterator = this.getAccounts().iterator();

        while (accountIterator.hasNext()) {
            Account account = (Account) accountIterator.next();
            builder.append(account.toString());
        }

        return builder.toString();
    }

    public String getLastPresenceText() {
        return this.lastPresenceText;
    }

    /**
     * Returns the first account of type 1, or null when the roster has none.
     */
    public Account getFirstAccount() {
        List<? extends Account> accounts = this.roster.getAccountsByType(1);
        return accounts.size() > 0 ? accounts.get(0) : null;
    }

    public String getSignature() {
        return this.signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
        this.dirty = true;
    }

    public boolean isSendReceipts() {
        return this.sendReceipts;
    }

    public void setSendReceipts(boolean sendReceipts) {
        this.sendReceipts = sendReceipts;
        this.dirty = true;
    }

    public boolean isSendReadReceipts() {
        return this.sendReadReceipts;
    }

    public void setSendReadReceipts(boolean sendReadReceipts) {
        this.sendReadReceipts = sendReadReceipts;
        this.dirty = true;
    }

    public boolean isShowAvatars() {
        return this.showAvatars;
    }

    public void setShowAvatars(boolean showAvatars) {
        this.showAvatars = showAvatars;
        this.dirty = true;
    }

    public boolean isShowStatusIcons() {
        return this.showStatusIcons;
    }

    public void setShowStatusIcons(boolean showStatusIcons) {
        this.showStatusIcons = showStatusIcons;
        this.dirty = true;
    }

    public String getCustomGreeting() {
        return this.customGreeting;
    }

    public void setCustomGreeting(String customGreeting) {
        this.customGreeting = customGreeting;
        this.dirty = true;
    }

    public long getPollInterval() {
        return this.pollInterval;
    }

    public void setPollInterval(long pollInterval) {
        this.pollInterval = pollInterval;
        this.dirty = true;
    }

    public String getFallbackText() {
        return this.fallbackText;
    }

    public void setFallbackText(String fallbackText) {
        this.fallbackText = fallbackText;
        this.dirty = true;
    }

    @Override
    public long getLastRead() {
        return this.timeoutShort;
    }

    /**
     * Backed by timeoutShort; the dirty flag is set only when the value changes, so writing the
     * same value again does not force a save.
     */
    @Override
    public void setLastRead(long timeoutShort) {
        if (this.timeoutShort != timeoutShort) {
            this.timeoutShort = timeoutShort;
            this.dirty = true;
        }

    }

    @Override
    public long getLastSent() {
        return this.timeoutMedium;
    }

    /**
     * Same change-only dirty rule, backed by timeoutMedium.
     */
    @Override
    public void setLastSent(long timeoutMedium) {
        if (this.timeoutMedium != timeoutMedium) {
            this.timeoutMedium = timeoutMedium;
            this.dirty = true;
        }

    }

    @Override
    public long getLastSync() {
        return this.timeoutLong;
    }

    /**
     * Same change-only dirty rule, backed by timeoutLong.
     */
    @Override
    public void setLastSync(long timeoutLong) {
        if (this.timeoutLong != timeoutLong) {
            this.timeoutLong = timeoutLong;
            this.dirty = true;
        }

    }

    /**
     * Same change-only dirty rule; readFields loads this value only from records at version 6103
     * or later.
     */
    public void setLastSeenTime(long lastSeenTime) {
        if (this.lastSeenTime != lastSeenTime) {
            this.lastSeenTime = lastSeenTime;
            this.dirty = true;
        }

    }

    public long getLastSeenTime() {
        return this.lastSeenTime;
    }

    public void setLastActiveTime(long lastActiveTime) {
        if (this.lastActiveTime != lastActiveTime) {
            this.lastActiveTime = lastActiveTime;
            this.dirty = true;
        }

    }

    public long getLastActiveTime() {
        return this.lastActiveTime;
    }

    /**
     * readFields loads this flag only from records at version 6213 or later.
     */
    public void setNotifyOnMessage(boolean enabled) {
        this.notifyOnMessage = enabled;
        this.dirty = true;
    }

    public boolean isNotifyOnMessage() {
        return this.notifyOnMessage;
    }
}
