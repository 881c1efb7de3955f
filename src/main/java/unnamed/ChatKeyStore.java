package unnamed;

import javax.crypto.spec.SecretKeySpec;

/**
 * Persists encryption keys.
 */
public interface ChatKeyStore {

    /** Sets the master key of the key store */
    void setMasterKey(SecretKeySpec masterkey);

    /** Loads a persisted key from the key store. */
    byte[] loadKey(xmpp.stream.Jid peerJid, String messagePacketId);

    /** Removes a key from the key store. */
    void removeKey(xmpp.stream.Jid peerJid);

    /** Stores an encryption key to the key store. */
    void storeKey(xmpp.stream.Jid peerJid, String messagePacketId, byte[] keyData);
}
