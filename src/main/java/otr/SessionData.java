/*
 * Storage and callbacks that the session states read and write. It holds key pairs and key ids for
 * both sides, send and receive counters per key-id pair, the peer's commit data, the symmetric
 * key, long-term keys and policy flags. In the states shown, every outgoing message goes through
 * sendMessage, which takes both the encoded text and the plain text.
 */
package otr;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.security.interfaces.DSAPublicKey;

import org.spongycastle.crypto.AsymmetricCipherKeyPair;

public interface SessionData
{
	long getSentCounter(int senderKeyId, int recipientKeyId);
	void setOurKeyId(int i);

	void setSentCounter(int senderKeyId, int recipientKeyId, long counter);

	void setSessionTag(String s);

	void sendMessage(String messageText, String displayText);

	void setDhSharedSecret(BigInteger s);

	void setOurDhPublicKey(BigInteger y, int keyId);

	void setRemoteLongTermKey(DSAPublicKey longTermPublicKey);

	/**
	 * i is a key id; EncryptedState passes null here to clear an old id.
	 */
	void setKeyPair(AsymmetricCipherKeyPair ourNextKeyPair, int i);

	void setSymmetricKey(byte[] key);

	boolean isRequireEncryption();

	/**
	 * EncryptedState passes the recipient id first and the sender id second, the same order it
	 * uses for setReceivedCounter.
	 */
	long getReceivedCounter(int senderKeyInstance, int recipientKeyId);
	void setTheirKeyId(int i);

	void setReceivedCounter(int recipientKeyId, int senderKeyId, long counter);

	void setTheirDhPublicKey(BigInteger dhPublic, int keyId);

	/**
	 * Filled from a peer's commit and read back when its reveal-signature arrives.
	 */
	void setRemoteEncryptedGx(byte[] encryptedGx);

	boolean isAllowedToSendQuery();

	BigInteger getTheirDhPublic(int senderKeyInstance);

	void setRemoteGxHash(byte[] gxHash);

	boolean isSessionEncrypted();

	SecureRandom getRandom();

	/**
	 * States read our current pair as getKeyPair(getOurKeyId() - 1).
	 */
	AsymmetricCipherKeyPair getKeyPair(int i);

	byte[] getSessionNonce();

	String getSessionId();

	int getOurKeyId();

	int getTheirKeyId();

	KeyPair getLongTermKeyPair();

	byte[] getRemoteEncryptedGx();

	byte[] getRemoteGxHash();

	BigInteger getCurrentDhKey();

	byte[][] getOldMacKeys();

	boolean isMessageInProgress();

	String getRemoteFingerprint();

	boolean isPolicyAllowed();

	boolean isErrorMessagingEnabled();

	int getProtocolVersion();

	int getMaxFragmentSize();
}
