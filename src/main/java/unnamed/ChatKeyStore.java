package unnamed;

import javax.crypto.spec.SecretKeySpec;

/**
 * Persists encryption keys.
 */
public interface ChatKeyStore {

    /** Sets the master key of the key store */
    void setMasterKey(SecretKeySpec masterkey);

    /** Loads a persisted key from the key store. */
    byte[] loadKey(Xmpp.Jid peerJid, String messagePacketId);

    /** Removes a key from the key store. */
    void removeKey(Xmpp.Jid peerJid);

    /** Stores an encryption key to the key store. */
    void storeKey(Xmpp.Jid peerJid, String messagePacketId, byte[] keyData);
}
