package otr;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Derives AES keys from a password and generates DSA key pairs.
 */
public class KeyDeriver {	
	// Some random bytes that will be used as a seed salt to generate a usable secret key
	private static final byte[] seedBytes = "SEED_SALT_PLACEHOLDER".getBytes();
	
	private final String provider;
	
	public KeyDeriver(String provider) {
		this.provider = provider;
	}
	
	/**
	 * Derive an AES key from some prepared entropy (such as a generated GUID).
	 */
	public SecretKeySpec deriveAesKey(byte[] entropy) throws GeneralSecurityException {
		SecretKeySpec seedKey = new SecretKeySpec(seedBytes, "HmacSHA1");
		
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(seedKey);
		
		byte[] hash = mac.doFinal(entropy);
		SecretKeySpec aesKey = new SecretKeySpec(hash, 0, 16, "AES");
		return aesKey;
	}

	/**
	 * Derive an AES key from a provided password using the pbkdf2WithHmacSHA1.
	 */
	public SecretKeySpec deriveKeyPbkdf2(char[] password, int iterations) throws GeneralSecurityException {
		long millis;
		long endMillis;

		millis = System.currentTimeMillis();
		
		final PBEKeySpec keySpec = new PBEKeySpec(password, seedBytes, iterations, 128 /* key size */);
		final SecretKey key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1", provider).generateSecret(keySpec);

		// Use SecretKeySpec for encryption and decryption with AES
		SecretKeySpec aesKey = new SecretKeySpec(key.getEncoded(), "AES");
		
		endMillis = System.currentTimeMillis();
		System.out.println("Generated key in " + (endMillis - millis) + " millis using " + iterations + " iterations");
		
		return aesKey;
	}
	
	/**
	 * Generate an appropriate DSA key pair using the provided secure random.
	 */
	public KeyPair generateDsaKeyPair(SecureRandom secureRandom) throws GeneralSecurityException {
		KeyPairGenerator dsaKeyGen = KeyPairGenerator.getInstance("DSA");
		dsaKeyGen.initialize(1024, secureRandom);
		return dsaKeyGen.generateKeyPair();
	}
	
	/**
	 * Decode the provided DSA keys into a key pair.
	 */
	public KeyPair decodeDsaKeyPair(byte[] publicKey, byte[] privateKey) throws GeneralSecurityException {
		X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKey);
		PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(privateKey);
		KeyFactory keyFactory = KeyFactory.getInstance("DSA");
		return new KeyPair(keyFactory.generatePublic(publicKeySpec), keyFactory.generatePrivate(privateKeySpec));
	}
	
	/**
	 * Decode the provided data into a DSA public key.
	 */
	public DSAPublicKey decodeDsaPublicKey(byte[] publicKey) throws GeneralSecurityException {
		X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKey);
		KeyFactory keyFactory = KeyFactory.getInstance("DSA");
		return (DSAPublicKey) keyFactory.generatePublic(publicKeySpec);
	}
	
	/**
	 * Create a SHA-1 fingerprint from the provided key spec.
	 */
	public byte[] sha1Fingerprint(X509EncodedKeySpec keySpec) throws GeneralSecurityException {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		keySpec.getFormat();
		return md.digest(keySpec.getEncoded());
	}

	/**
	 * Run a benchmark on this devices performance and return a
	 * preferred number of iterations to use with PBKDF2 key
	 * derivation.
	 * 
	 * This method will try to determine the number of iterations for
	 * key derivation that will take timeTargetMillis, within an
	 * acceptable variance.
	 */
	public int benchmarkIterations(long timeTargetMillis) throws GeneralSecurityException {
		int testsToRun = 6;
		int iterations = 1000;
		int startIterations = 0;
		int totalTime = 0;
		for (int i = 0; i < testsToRun; i++) {
			long startTimeMs = System.currentTimeMillis();
			deriveKeyPbkdf2("testingpassword".toCharArray(), iterations);
			long totalTimeMs = System.currentTimeMillis() - startTimeMs;
			if (i > 0) {
				startIterations += iterations;
				totalTime += totalTimeMs;
			}
			if (Math.abs(totalTimeMs - 200) > 50) {
				// We are not close to the target time, determine a number of
				// iterations to try again with that should take 200 millis.
				iterations = (int) (((float) iterations) / Math.max(totalTimeMs, 1) * 200.0);
			}
		}
		int result = (int) (((float) timeTargetMillis) / totalTime * startIterations);
		System.out.println("Result is " + result + " based on " + startIterations + " iterations completed in " + totalTime);
		return result;
	}
}
