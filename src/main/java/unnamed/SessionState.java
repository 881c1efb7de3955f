/*
 * Keeps one session's state: local D/H key pairs and the contact's D/H public values, each keyed
 * by an integer key id, plus send and receive counters keyed by "our:their" id pairs. Retiring a
 * key pair or a peer value runs a D/H agreement against every entry on the other side. Each
 * agreement appends a hashed result to a MAC key list, which getOldMacKeys drains. The state is
 * written to and read from a fixed binary layout of count- and length-prefixed fields, and
 * readFields reads newer trailing fields only for higher format numbers.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.spongycastle.crypto.AsymmetricCipherKeyPair;
import org.spongycastle.crypto.agreement.DHBasicAgreement;
import org.spongycastle.crypto.params.DHParameters;
import org.spongycastle.crypto.params.DHPrivateKeyParameters;
import org.spongycastle.crypto.params.DHPublicKeyParameters;

import otr.BigIntegers;
import otr.DataWriter;
import otr.KeyDeriver;
import otr.MessageBase;
import otr.SessionData;
import util.StringUtils;

/**
 * Per-contact session state behind SessionData. toBytes/fromBytes and writeFields/readFields use
 * the same field sequence, so a change to the order in one must be made in all four.
 */
public class SessionState extends StoredRecord implements SessionData, Externalizable, Serializable {
    /**
     * Created once per instance and returned by getRandom; neither byte layout includes it, so a
     * restored session keeps its own generator.
     */
    private SecureRandom random = new SecureRandom();
    private boolean encryptionEnabled = true;
    private boolean signingEnabled = true;
    private boolean paddingEnabled = true;
    private String userId = "";
    private String contactHash = "";
    private String displayName = "";
    private boolean verified = false;
    /**
     * Local D/H key pairs by Integer key id; setKeyPair with null removes an entry and derives MAC
     * keys from it.
     */
    private transient Map keyPairs = new HashMap();
    /**
     * The contact's D/H public values by Integer key id; setTheirDhPublicKey replaces the whole
     * map when it sees an unknown or changed value.
     */
    private Map peerValues = new HashMap();
    private BigInteger dhPublic;
    private byte[] sessionKey;
    private byte[] remoteEncryptedGx;
    private byte[] remoteGxHash;
    private DSAPublicKey remotePublicKey;
    private int sendCounter;
    private int currentIndex;
    /**
     * Both counter maps are keyed by strings of the form "our:their", for instance "2:5", and hold
     * Long values.
     */
    private Map sendSequences = new HashMap();
    private Map receiveSequences = new HashMap();
    /**
     * Each entry is a 20-byte SHA-1 digest added by deriveMessageKey; getOldMacKeys returns and
     * empties the list.
     */
    private List messageKeys = new ArrayList();
    /**
     * Returned by getMaxFragmentSize and never changed in this class.
     */
    private int keySize = 256;
    private int version = 0;
    /**
     * Taken from AppConfig.sortByName when the object is created and returned by
     * isErrorMessagingEnabled.
     */
    private boolean autoAccept = AppConfig.sortByName;

    /**
     * Stores the contact hash and display name and clears the verified flag.
     */
    @Override
    public void sendMessage(String svc, String serviceName) {
        // markVerified and unmarkVerified compare against this hash, so storing a new one drops
        // any earlier verification until markVerified is called with the matching value.
        this.contactHash = svc;
        this.displayName = serviceName;
        this.verified = false;
    }

    /**
     * Marks the session as verified if the given value matches the stored contact hash.
     */
    public void markVerified(String hash) {
        if (StringUtils.nullToEmpty(hash).equals(contactHash)) {
            verified = true;
        }
    }

    /**
     * Clears the verification status if the given value matches the stored contact hash.
     */
    public void unmarkVerified(String hash) {
        if (StringUtils.nullToEmpty(hash).equals(contactHash)) {
            verified = false;
            // Clearing the hash means the old value no longer matches, so a later markVerified
            // with it has no effect until sendMessage stores a hash again.
            contactHash = "";
        }
    }

    /**
     * @return the stored display name
     */
    @Override
    public String getRemoteFingerprint() {
        return displayName;
    }

    /**
     * @return whether the session is verified
     */
    @Override
    public boolean isPolicyAllowed() {
        return verified;
    }

    /**
     * @return the configured flag from the application settings
     */
    @Override
    public boolean isErrorMessagingEnabled() {
        return autoAccept;
    }

    /**
     * @return 0
     */
    @Override
    public int getProtocolVersion() {
        return version;
    }

    /**
     * @return 256
     */
    @Override
    public int getMaxFragmentSize() {
        return keySize;
    }

    /**
     * @return true
     */
    @Override
    public boolean isRequireEncryption() {
        return encryptionEnabled;
    }

    /**
     * @return true
     */
    @Override
    public boolean isAllowedToSendQuery() {
        return signingEnabled;
    }

    /**
     * @return true
     */
    @Override
    public boolean isSessionEncrypted() {
        return paddingEnabled;
    }

    /**
     * @return true
     */
    @Override
    public boolean isMessageInProgress() {
        return true;
    }

    /**
     * @return pre-initialized random
     */
    @Override
    public SecureRandom getRandom() {
        return random;
    }

    @Override
    public void setSymmetricKey(byte[] sessionKey) {
        // The array is kept by reference, not copied, so getSessionNonce returns this same array
        // and later changes by the caller show through.
        this.sessionKey = sessionKey;
    }

    @Override
    public byte[] getSessionNonce() {
        return sessionKey;
    }

    @Override
    public String getSessionId() {
        // Session id and session tag share the userId field, which is written first in both byte
        // layouts.
        return userId;
    }

    @Override
    public void setSessionTag(String sessionTag) {
        userId = sessionTag;
    }

    /**
     * @return our keyid
     */
    @Override
    public int getOurKeyId() {
        // Our key id is held in sendCounter and their key id in currentIndex; setTheirDhPublicKey
        // also overwrites currentIndex when it rekeys.
        return sendCounter;
    }

    /**
     * Set the local keyid
     * @param i keyid
     */
    @Override
    public void setOurKeyId(int i) {
        sendCounter = i;
    }

    /**
     * @return their keyid
     */
    @Override
    public int getTheirKeyId() {
        return currentIndex;
    }

    @Override
    public void setTheirKeyId(int i) {
        currentIndex = i;
    }

    /**
     * @return their DH public
     */
    @Override
    public BigInteger getTheirDhPublic(int keyId) {
        // Returns null when no value is stored under keyId, including after setTheirDhPublicKey
        // has cleared the map.
        return (BigInteger) peerValues.get(new Integer(keyId));
    }

    @Override
    public void setOurDhPublicKey(BigInteger gen, int keyId) {
        // Retires the value two ids back before storing the new one. With keyId 5, the entry under
        // 3 is removed and, if present, paired with every local key pair to add MAC keys; the new
        // value then goes under 5 in the same map that holds the contact's values.
        deriveKeysForPeer((BigInteger) peerValues.remove(new Integer(keyId - 2)));
        peerValues.put(new Integer(keyId), gen);
    }

    /**
     * Get the long-term public/private key pair.
     * @return key pair, or null if it could not be loaded
     */
    @Override
    public KeyPair getLongTermKeyPair() {
        KeyPair p = null;
        try {
            p = AppConfig.getInstance().getKeyPair();
        } catch (GeneralSecurityException ex) {
            // keep from runtime crash, we'll just return null
        }
        return p;
    }

    @Override
    public void setRemoteLongTermKey(DSAPublicKey dsaPublicKey) {
        remotePublicKey = dsaPublicKey;
    }

    public byte[] getRemotePublicKeyData() throws GeneralSecurityException {
        final KeyDeriver k = new KeyDeriver("SC");
        // Requires a remote key set through setRemoteLongTermKey or restored from bytes; the
        // fingerprint is computed over its X.509 encoding by a KeyDeriver built with "SC".
        return k.sha1Fingerprint(new X509EncodedKeySpec(remotePublicKey.getEncoded()));
    }

    @Override
    public byte[] getRemoteEncryptedGx() {
        return remoteEncryptedGx;
    }

    @Override
    public void setRemoteEncryptedGx(byte[] encryptedGx) {
        remoteEncryptedGx = encryptedGx;
    }

    @Override
    public byte[] getRemoteGxHash() {
        return remoteGxHash;
    }

    @Override
    public void setRemoteGxHash(byte[] gxHash) {
        remoteGxHash = gxHash;
    }

    @Override
    public BigInteger getCurrentDhKey() {
        return dhPublic;
    }

    @Override
    public void setDhSharedSecret(BigInteger j) {
        // The shared secret is stored in the dhPublic field, so getCurrentDhKey returns it and
        // both byte layouts write it second.
        dhPublic = j;
    }

    /**
     * Stores their D/H public value under the given keyid, deriving message keys
     * from the previously stored values and resetting the counters.
     * @param peerValue their D/H public value
     * @param keyid their keyid
     */
    @Override
    public void setTheirDhPublicKey(BigInteger peerValue, int keyid) {
        final Integer renewed = new Integer(keyid);
        // The comparisons unbox to int. Nothing changes only when keyid is the current index or
        // one below it and an equal value is already stored there. With currentIndex 4, keyid 4
        // and an equal stored value, the call does nothing, while keyid 6 triggers a rekey.
        if ((renewed != currentIndex
                && renewed != currentIndex - 1)
                || peerValues.get(renewed) == null
                || !peerValue.equals(peerValues.get(renewed))) {
            // Every stored peer value is retired against all local key pairs before the map is
            // cleared, so their MAC keys are collected first.
            final Iterator i = peerValues.values().iterator();
            while (i.hasNext()) {
                deriveKeysForPeer((BigInteger) i.next());
            }

            // Reset lifetimes and store new values
            peerValues.clear();
            receiveSequences.clear();
            sendSequences.clear();
            // Their key id becomes keyid, replacing any value set through setTheirKeyId.
            currentIndex = keyid;
            peerValues.put(renewed, peerValue);
        }
    }

    /**
     * @param ourKeyid our keyid
     * @param theirKeyid their keyid
     * @return sent counter
     */
    @Override
    public long getSentCounter(int ourKeyid, int theirKeyid) {
        // Ids 2 and 5 give the key "2:5"; a pair that was never set reads as 0.
        final String key = String.valueOf(ourKeyid) + ":" + String.valueOf(theirKeyid);
        final Long value = (Long) sendSequences.get(key);
        return value != null ? value.longValue() : 0;
    }

    @Override
    public void setSentCounter(int ourKeyid, int theirKeyid, long counter) {
        final String key = String.valueOf(ourKeyid) + ":" + String.valueOf(theirKeyid);
        sendSequences.put(key, Long.valueOf(counter));
    }

    /**
     * Last seen value of their counter.
     */
    @Override
    public long getReceivedCounter(int ourKeyid, int theirKeyid) {
        final String key = String.valueOf(ourKeyid) + ":" + String.valueOf(theirKeyid);
        final Long value = (Long) receiveSequences.get(key);
        return value != null ? value.longValue() : 0;
    }

    @Override
    public void setReceivedCounter(int ourKeyid, int theirKeyid, long counter) {
        final String key = String.valueOf(ourKeyid) + ":" + String.valueOf(theirKeyid);
        receiveSequences.put(key, Long.valueOf(counter));
    }

    /**
     * Return the collected MAC keys and clear them out.
     * @return MAC keys
     */
    @Override
    public byte[][] getOldMacKeys() {
        // Copies in list order, then empties the list, so a second call with nothing newly derived
        // returns an empty array.
        byte[][] ret = new byte[messageKeys.size()][];
        for (int x = 0; x < messageKeys.size(); x++) {
            ret[x] = (byte[]) messageKeys.get(x);
        }
        messageKeys.clear();
        return ret;
    }

    @Override
    public AsymmetricCipherKeyPair getKeyPair(int keyid) {
        return (AsymmetricCipherKeyPair) keyPairs.get(new Integer(keyid));
    }

    /**
     * Stores the key pair, or removes it and its counters when the pair is null.
     */
    @Override
    public void setKeyPair(AsymmetricCipherKeyPair pair, int keyid) {
        if (pair == null) {
            // The removed pair, if any, is paired with every stored peer value to add MAC keys; an
            // unknown keyid removes nothing and derives nothing.
            deriveAllMessageKeys((AsymmetricCipherKeyPair) keyPairs.remove(new Integer(keyid)));

            // Cleanup counters
            final String prefix = keyid + ":";
            // Keys are collected first and removed afterwards, because removing from a HashMap
            // while iterating its key set makes the iterator throw
            // ConcurrentModificationException.
            final List remove = new ArrayList();
            Iterator iterator = receiveSequences.keySet().iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                // The prefix includes the colon, so keyid 3 removes "3:4" and "3:7" but not "13:4"
                // or "4:3".
                if (key.startsWith(prefix)) {
                    remove.add(key);
                }
            }
            iterator = remove.iterator();
            while (iterator.hasNext()) {
                receiveSequences.remove(iterator.next());
            }
            // The same list is reused for the send counters, so it is emptied here.
            remove.clear();

            iterator = sendSequences.keySet().iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                if (key.startsWith(prefix)) {
                    remove.add(key);
                }
            }
            iterator = remove.iterator();
            while (iterator.hasNext()) {
                sendSequences.remove(iterator.next());
            }
        } else {
            // A non-null pair replaces any pair already under keyid without deriving keys from the
            // replaced one.
            keyPairs.put(new Integer(keyid), pair);
        }
    }

    /**
     * Each retired key pair yields one MAC key per stored peer value; with three values stored,
     * three keys are added.
     */
    private void deriveAllMessageKeys(AsymmetricCipherKeyPair pair) {
        if (pair != null) {
            Iterator iterator = peerValues.values().iterator();
            while (iterator.hasNext()) {
                BigInteger value = (BigInteger) iterator.next();
                deriveMessageKey(pair, value);
            }
        }
    }

    /**
     * Mirrors deriveAllMessageKeys: one retired peer value yields one MAC key per local key pair,
     * and null adds nothing.
     */
    private void deriveKeysForPeer(BigInteger peerValue) {
        if (peerValue != null) {
            Iterator iterator = keyPairs.values().iterator();
            while (iterator.hasNext()) {
                AsymmetricCipherKeyPair pair = (AsymmetricCipherKeyPair) iterator.next();
                deriveMessageKey(pair, peerValue);
            }
        }
    }

    /**
     * Computes the D/H agreement and adds the derived key to the collected MAC keys.
     */
    void deriveMessageKey(AsymmetricCipherKeyPair pair, BigInteger their) {
        // The agreement uses the fixed prime and generator from MessageBase, whatever parameters
        // the key pair itself carries.
        final DHParameters dhParams = new DHParameters(MessageBase.DH_PRIME, MessageBase.DH_GENERATOR);
        final DHBasicAgreement a = new DHBasicAgreement();
        final DHPublicKeyParameters p = new DHPublicKeyParameters(their, dhParams);
        a.init(pair.getPrivate());
        final BigInteger s = a.calculateAgreement(p);

        // Order public keys so both sides use same order in SHA-1 digest
        final byte order = (((DHPublicKeyParameters) pair.getPublic()).getY()).compareTo(their) > 0 ? (byte) 2 : (byte) 1;

        // Hash shared secret using correct public key order
        try {
            final MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            final byte[] sikm16 = new byte[16];
            // Only the first 16 bytes of the 20-byte hash are kept, and the MAC key is the SHA-1
            // of those 16 bytes, so every collected key is 20 bytes.
            System.arraycopy(hashSharedSecret(s, order), 0, sikm16, 0, sikm16.length);
            final byte[] digest = sha1.digest(sikm16);
            messageKeys.add(digest);
        } catch (Exception fe) {
            // ignored
        }
    }

    /**
     * SHA-1 of the order byte followed by the encoded shared secret.
     */
    private byte[] hashSharedSecret(BigInteger b, byte order) throws GeneralSecurityException, IOException {
        final MessageDigest digest = MessageDigest.getInstance("SHA-1");
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The order byte precedes the secret, so the two order values give different digests for
        // the same secret.
        baos.write(order);
        DataWriter.writeBigInteger(b, baos);
        return digest.digest(baos.toByteArray());
    }

    /**
     * Writes the same field sequence as writeFields, without the superclass fields. Map entries
     * come out in HashMap iteration order, which fromBytes does not rely on because it rebuilds
     * the maps by key.
     */
    public byte[] toBytes() throws IOException {
        DataOutputStream dos = null;
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            dos = new DataOutputStream(baos);
            dos.writeUTF(userId);
            writeBigInteger(dhPublic, dos);
            writeBytes(sessionKey, dos);
            writeBytes(remoteEncryptedGx, dos);
            writeBytes(remoteGxHash, dos);
            // A missing remote key is written as length -1, which fromBytes reads back as null.
            writeBytes(remotePublicKey != null ? remotePublicKey.getEncoded() : null, dos);
            dos.writeInt(sendCounter);
            dos.writeInt(currentIndex);
            // Each collection is written as an int count followed by that many entries, and the
            // reader uses the count as its loop bound.
            dos.writeInt(keyPairs.size());

            Iterator rs = keyPairs.entrySet().iterator();
            while (rs.hasNext()) {
                Map.Entry entry = (Map.Entry) rs.next();
                dos.writeInt(((Integer) entry.getKey()).intValue());
                writeKeyPair((AsymmetricCipherKeyPair) entry.getValue(), dos);
            }

            dos.writeInt(peerValues.size());
            rs = peerValues.entrySet().iterator();
            while (rs.hasNext()) {
                Map.Entry entry = (Map.Entry) rs.next();
                dos.writeInt(((Integer) entry.getKey()).intValue());
                writeBigInteger((BigInteger) entry.getValue(), dos);
            }

            dos.writeInt(messageKeys.size());
            rs = messageKeys.iterator();
            while (rs.hasNext()) {
                byte[] message = (byte[]) rs.next();
                writeBytes(message, dos);
            }

            dos.writeInt(sendSequences.size());
            rs = sendSequences.entrySet().iterator();
            while (rs.hasNext()) {
                Map.Entry entry = (Map.Entry) rs.next();
                dos.writeUTF((String) entry.getKey());
                dos.writeLong(((Long) entry.getValue()).longValue());
            }

            dos.writeInt(receiveSequences.size());
            rs = receiveSequences.entrySet().iterator();
            while (rs.hasNext()) {
                Map.Entry entry = (Map.Entry) rs.next();
                dos.writeUTF((String) entry.getKey());
                dos.writeLong(((Long) entry.getValue()).longValue());
            }

            dos.writeUTF(displayName);
            dos.writeUTF(contactHash);
            dos.writeBoolean(verified);

            // The array is taken before the finally block closes the streams; closing a
            // ByteArrayOutputStream does not change its contents.
            return baos.toByteArray();
        } finally {
            if (dos != null) {
                dos.close();
            }
            baos.close();
        }
    }

    /**
     * Expects bytes from toBytes, read back field by field in the order they were written; a
     * truncated array ends in an EOFException from the DataInputStream.
     */
    public void fromBytes(byte[] data) throws IOException {
        final ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(bais);

            userId = dis.readUTF();
            dhPublic = readBigInteger(dis);
            sessionKey = readBytes(dis);
            remoteEncryptedGx = readBytes(dis);
            remoteGxHash = readBytes(dis);
            final byte[] remotePublic = readBytes(dis);
            // A decode failure is logged and rethrown as IOException, and the fields read before
            // it stay replaced.
            if (remotePublic != null) {
                final KeyDeriver derive = new KeyDeriver("SC");
                try {
                    remotePublicKey = derive.decodeDsaPublicKey(remotePublic);
                } catch (GeneralSecurityException ex) {
                    Log2.error("Failed to deserialize contact's public key", ex);
                    throw new IOException(ex.getMessage());
                }
            } else {
                remotePublicKey = null;
            }

            sendCounter = dis.readInt();
            currentIndex = dis.readInt();

            int max = dis.readInt();
            // Each map and the list are replaced with new instances rather than cleared, so a
            // failure partway leaves a partly filled new collection in place.
            keyPairs = new HashMap();
            for (int x = 0; x < max; x++) {
                Integer key = new Integer(dis.readInt());
                AsymmetricCipherKeyPair pair = readKeyPair(dis);
                keyPairs.put(key, pair);
            }

            max = dis.readInt();
            peerValues = new HashMap();
            for (int x = 0; x < max; x++) {
                Integer key = new Integer(dis.readInt());
                BigInteger value = readBigInteger(dis);
                peerValues.put(key, value);
            }

            max = dis.readInt();
            messageKeys = new ArrayList();
            for (int x = 0; x < max; x++) {
                byte[] message = readBytes(dis);
                messageKeys.add(message);
            }

            max = dis.readInt();
            sendSequences = new HashMap();
            for (int x = 0; x < max; x++) {
                String key = dis.readUTF();
                Long value = new Long(dis.readLong());
                sendSequences.put(key, value);
            }

            max = dis.readInt();
            receiveSequences = new HashMap();
            for (int x = 0; x < max; x++) {
                String key = dis.readUTF();
                Long value = new Long(dis.readLong());
                receiveSequences.put(key, value);
            }

            // If the stream ends before these trailing fields, the exception propagates and they
            // stay at these defaults.
            displayName = "";
            contactHash = "";
            verified = false;

            displayName = dis.readUTF();
            contactHash = dis.readUTF();
            verified = dis.readBoolean();
        } finally {
            bais.close();
            if (dis != null) {
                dis.close();
            }
        }
    }

    private BigInteger readBigInteger(DataInputStream dis) throws IOException {
        byte[] data = readBytes(dis);
        // A length of -1 gives null, matching writeBigInteger's null case.
        return data == null ? null : BigIntegers.fromUnsignedBytes(data);
    }

    private void writeBigInteger(BigInteger data, DataOutputStream dos) throws IOException {
        if (data == null) {
            writeBytes((byte[]) null, dos);
        } else {
            // Writes the signed two's-complement bytes from toByteArray behind an int length, the
            // same framing that writeBytes uses.
            byte[] bs = data.toByteArray();
            dos.writeInt(bs.length);
            dos.write(bs);
        }
    }

    /**
     * Reads a length-prefixed byte array; a negative length stands for null.
     */
    private byte[] readBytes(DataInputStream dis) throws IOException {
        // A size of 0 gives an empty array, which is distinct from null.
        int size = dis.readInt();
        byte[] data;
        if (size < 0) {
            data = null;
        } else {
            data = new byte[size];
            dis.readFully(data);
        }
        return data;
    }

    /**
     * Writes a length-prefixed byte array; null is written as length -1.
     */
    private void writeBytes(byte[] data, DataOutputStream dos) throws IOException {
        if (data == null) {
            dos.writeInt(-1);
        } else {
            dos.writeInt(data.length);
            dos.write(data);
        }
    }

    /**
     * Reads the five values in the order writeKeyPair writes them: p, q and g, then the private x
     * and the public y.
     */
    private AsymmetricCipherKeyPair readKeyPair(DataInputStream dis) throws IOException {
        BigInteger p = readBigInteger(dis);
        BigInteger q = readBigInteger(dis);
        BigInteger g = readBigInteger(dis);
        BigInteger x = readBigInteger(dis);
        BigInteger y = readBigInteger(dis);
        // The constructor takes p, g, q, which differs from the stream order p, q, g.
        DHParameters dhParams = new DHParameters(p, g, q);
        DHPublicKeyParameters pub = new DHPublicKeyParameters(y, dhParams);
        // The public and private halves share one DHParameters instance.
        DHPrivateKeyParameters priv = new DHPrivateKeyParameters(x, dhParams);
        return new AsymmetricCipherKeyPair(pub, priv);
    }

    private void writeKeyPair(AsymmetricCipherKeyPair pair, DataOutputStream dos) throws IOException {
        DHPublicKeyParameters pubParams = (DHPublicKeyParameters) pair.getPublic();
        DHPrivateKeyParameters privParams = (DHPrivateKeyParameters) pair.getPrivate();
        // The parameters are taken from the public half only.
        DHParameters params = pubParams.getParameters();
        writeBigInteger(params.getP(), dos);
        writeBigInteger(params.getQ(), dos);
        writeBigInteger(params.getG(), dos);
        writeBigInteger(privParams.getX(), dos);
        writeBigInteger(pubParams.getY(), dos);
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    }

    @Override
    protected void readFields(DataInputStream in, short formatVersion) throws IOException {
        // Formats below 5401 read nothing and leave every field as it was.
        if (formatVersion >= 5401) {
            final DataInputStream dis = in;

            userId = dis.readUTF();
            dhPublic = readBigInteger(dis);
            sessionKey = readBytes(dis);
            remoteEncryptedGx = readBytes(dis);
            remoteGxHash = readBytes(dis);
            final byte[] remotePublic = readBytes(dis);
            if (remotePublic != null) {
                final KeyDeriver derive = new KeyDeriver("SC");
                try {
                    remotePublicKey = derive.decodeDsaPublicKey(remotePublic);
                } catch (GeneralSecurityException ex) {
                    Log2.error("Failed to deserialize contact's public key", ex);
                    throw new IOException(ex.getMessage());
                }
            } else {
                remotePublicKey = null;
            }

            sendCounter = dis.readInt();
            currentIndex = dis.readInt();

            int max = dis.readInt();
            keyPairs = new HashMap();
            for (int x = 0; x < max; x++) {
                Integer key = new Integer(dis.readInt());
                AsymmetricCipherKeyPair pair = readKeyPair(dis);
                keyPairs.put(key, pair);
            }

            max = dis.readInt();
            peerValues = new HashMap();
            for (int x = 0; x < max; x++) {
                Integer key = new Integer(dis.readInt());
                BigInteger value = readBigInteger(dis);
                peerValues.put(key, value);
            }

            max = dis.readInt();
            messageKeys = new ArrayList();
            for (int x = 0; x < max; x++) {
                byte[] message = readBytes(dis);
                messageKeys.add(message);
            }

            max = dis.readInt();
            sendSequences = new HashMap();
            for (int x = 0; x < max; x++) {
                String key = dis.readUTF();
                Long value = new Long(dis.readLong());
                sendSequences.put(key, value);
            }

            max = dis.readInt();
            receiveSequences = new HashMap();
            for (int x = 0; x < max; x++) {
                String key = dis.readUTF();
                Long value = new Long(dis.readLong());
                receiveSequences.put(key, value);
            }

            // Formats 5505 to 5513 read the display name only to move past it, then drop it.
            // Format 5514 and later keep the display name, contact hash and verified flag. Below
            // 5505, all three stay at these defaults.
            displayName = "";
            contactHash = "";
            verified = false;
            if (formatVersion >= 5505) {
                displayName = in.readUTF();
                if (formatVersion >= 5514) {
                    contactHash = in.readUTF();
                    verified = in.readBoolean();
                } else {
                    // older formats do not keep the display name
                    displayName = "";
                }
            }
        }
    }

    @Override
    public void writeFields(DataOutputStream dos) throws IOException {
        // The superclass fields come first, so a reader must consume them before this class's
        // fields.
        super.writeFields(dos);

        dos.writeUTF(userId);
        writeBigInteger(dhPublic, dos);
        writeBytes(sessionKey, dos);
        writeBytes(remoteEncryptedGx, dos);
        writeBytes(remoteGxHash, dos);
        byte[] encoded = remotePublicKey != null ? remotePublicKey.getEncoded() : null;
        writeBytes(encoded, dos);
        dos.writeInt(sendCounter);
        dos.writeInt(currentIndex);
        dos.writeInt(keyPairs.size());

        Iterator rs = keyPairs.entrySet().iterator();
        while (rs.hasNext()) {
            Map.Entry entry = (Map.Entry) rs.next();
            dos.writeInt(((Integer) entry.getKey()).intValue());
            writeKeyPair((AsymmetricCipherKeyPair) entry.getValue(), dos);
        }

        dos.writeInt(peerValues.size());
        rs = peerValues.entrySet().iterator();
        while (rs.hasNext()) {
            Map.Entry entry = (Map.Entry) rs.next();
            dos.writeInt(((Integer) entry.getKey()).intValue());
            writeBigInteger((BigInteger) entry.getValue(), dos);
        }

        dos.writeInt(messageKeys.size());
        rs = messageKeys.iterator();
        while (rs.hasNext()) {
            byte[] message = (byte[]) rs.next();
            writeBytes(message, dos);
        }

        dos.writeInt(sendSequences.size());
        rs = sendSequences.entrySet().iterator();
        while (rs.hasNext()) {
            Map.Entry entry = (Map.Entry) rs.next();
            dos.writeUTF((String) entry.getKey());
            dos.writeLong(((Long) entry.getValue()).longValue());
        }

        dos.writeInt(receiveSequences.size());
        rs = receiveSequences.entrySet().iterator();
        while (rs.hasNext()) {
            Map.Entry entry = (Map.Entry) rs.next();
            dos.writeUTF((String) entry.getKey());
            dos.writeLong(((Long) entry.getValue()).longValue());
        }

        // All three trailing fields are always written, which matches the layout that readFields
        // accepts only for format 5514 or later.
        dos.writeUTF(displayName);
        dos.writeUTF(contactHash);
        dos.writeBoolean(verified);
    }
}
