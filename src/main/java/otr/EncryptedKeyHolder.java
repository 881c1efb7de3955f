package otr;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.spec.SecretKeySpec;

/**
 * This class provides methods for encrypting or decrypting an
 * AES key that has been encrypted and stored in a field.
 * 
 * The number of iterations can be determined using
 * KeyDeriver.benchmarkIterations().
 */
public class EncryptedKeyHolder {
	KeyDeriver keyDeriver;
	private CipherResult data;
	private SecretKeySpec key;
	private int iterations = 7000;

	/**
	 * Allocate a key field with the provided number of
	 * iterations to use part of the key strengthening algorithm.
	 * @throws GeneralSecurityException 
	 */
	public EncryptedKeyHolder(int iterations, String provider) throws GeneralSecurityException {
		SecureRandom secureRandom = new SecureRandom();
		
		byte[] entropy = new byte[16];
		secureRandom.nextBytes(entropy);

		keyDeriver = new KeyDeriver(provider);
		key = keyDeriver.deriveAesKey(entropy);
				
		this.iterations = iterations;
	}
	
	/**
	 * Create a set of keys from the provided cipher data.
	 * @param iterations number of iterations to use for key
	 * strengthening.
	 */
	public EncryptedKeyHolder(CipherResult data, int iterations, String provider) {
		this.data = data;
		this.iterations = iterations;
		this.keyDeriver = new KeyDeriver(provider);
	}
	
	/**
	 * Get an AES key using the password and the encrypted 
	 * data value.
	 * @throws GeneralSecurityException 
	 */
	public SecretKeySpec getKey(char[] pass) throws GeneralSecurityException {
		if(key == null) {
			// Get a derived key using the key strengthening algorithm.
			SecretKeySpec strongKey = keyDeriver.deriveKeyPbkdf2(pass, this.iterations);
			DataEncryptor e = createEncryptor(strongKey);
			
			// Decrypt the local key
			byte[] rawKey = e.decryptEax(data);
			this.key = new SecretKeySpec(rawKey, "AES");
		}

		return key;
	}
	
	/**
	 * Get the underlying encrypted data.
	 */
	public CipherResult getData(char[] pass) throws GeneralSecurityException {
		CipherResult result = data;

		if(key != null) {
			// Get a derived key using the key strengthening algorithm.
			SecretKeySpec strongKey = keyDeriver.deriveKeyPbkdf2(pass, this.iterations);

			// Prepare the encryptor
			DataEncryptor e = createEncryptor(strongKey);
			
			// Encrypt the local key
			result = e.encryptEax(key.getEncoded());

			this.data = result;
		}
		
		return result;
	}
	
	/**
	 * Create a data encryptor with the provided key; this method
	 * can be overridden.
	 */
	protected DataEncryptor createEncryptor(SecretKeySpec strongKey) {
		return new DataEncryptor(strongKey);
	}	
}
