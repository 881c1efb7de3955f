/*
 * Holds an image's raw bytes with their media type and a hex SHA-1 hash that alone decides
 * equality and hashCode. The bytes are decoded into a Picture only on the first getImage call, and
 * the result is cached. Two static getters each load a bundled PNG resource on first use and cache
 * it. A missing or unreadable resource gives an empty avatar that has the default hash.
 */
package unnamed;

import codec.barcode.Picture;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import app.services.ImageUtilLocator;
import util.StringUtils;
import xmpp.stream.MediaType;

public class Avatar {
	/**
	 * Cached by getTranslateAvatar on its first call, then returned on every later call.
	 */
	private static Avatar translateAvatar;
	private static Avatar weatherbotAvatar;
	private MediaType imageType;
	/**
	 * Hex SHA-1 of data, or the fixed default constant for empty avatars and when SHA-1 is
	 * unavailable.
	 */
	private String hash;
	/**
	 * Decoded lazily by getImage and cached here; stays null until then.
	 */
	private Picture image;
	private byte[] data;

	public static int avatarCount;

	public Avatar() {
		imageType = MediaType.EMPTY;
		// Same constant as createEmpty and the computeHash fallback, so all avatars built this way
		// compare equal.
		hash = "DA39A3EE5E6B4B0D3255BFEF95601890AFD80709";
		image = null;
		data = new byte[0];
	}

	public Avatar(byte[] data, MediaType imageType) {
		this(data, 0, data.length, imageType);
	}

	/**
	 * Copies length bytes from offset into a new array, so later changes to imageData do not reach
	 * this avatar.
	 */
	public Avatar(byte[] imageData, int offset, int length, MediaType type) {
		this();
		setData(imageData, offset, length, type);
	}

	public static Avatar createEmpty() {
		final Avatar avatar = new Avatar();
		avatar.image = null;
		avatar.data = new byte[0];
		avatar.imageType = MediaType.EMPTY;
		avatar.hash = "DA39A3EE5E6B4B0D3255BFEF95601890AFD80709";
		return avatar;
	}

	@Override
	public boolean equals(Object o) {
		boolean b = false;
		if ((o instanceof Avatar)) {
			final Avatar avatar = (Avatar) o;

			// Ignores letter case; hashCode upper-cases with Locale.ROOT so equal avatars get
			// equal hash codes.
			b = hash.compareToIgnoreCase(avatar.hash) == 0;
		}
		return b;
	}

	@Override
	public int hashCode() {
		return hash.toUpperCase(Locale.ROOT).hashCode();
	}

	public String getHash() {
		return hash;
	}

	private void computeHash(byte[] data) {
		try {
			final MessageDigest messagedigest = MessageDigest.getInstance("SHA-1");
			final byte[] res = messagedigest.digest(data);
			hash = StringUtils.toHex(res);
		} catch (NoSuchAlgorithmException e) {
			hash = "DA39A3EE5E6B4B0D3255BFEF95601890AFD80709";
		}
	}

	private void setData(byte[] imageData, int imageDataOffset, int imageDataLength,
	                     MediaType imgtype) {
		if (imageData == null)
			throw new IllegalArgumentException("bytes is required");

		if (imageData.length > 0) {
			imageType = imgtype;
		} else {
			imageType = MediaType.EMPTY;
		}

		// A negative length fails here, and an offset plus length past the array end fails in
		// arraycopy, before the hash is computed.
		data = new byte[imageDataLength];
		System.arraycopy(imageData, imageDataOffset, data, 0, imageDataLength);

		computeHash(data);
	}

	public Picture getImage() {
		// Decodes once and caches; empty data returns null without calling the image util.
		if (image == null && data.length != 0)
			image = ImageUtilLocator.getImageUtil()
					.decodeBytesRange(data, 0, data.length);

		if (data.length == 0) return null;
		return image;
	}

	public MediaType getType() {
		return imageType;
	}

	/**
	 * Returns the internal array, so writes through it change the data without recomputing the
	 * hash.
	 */
	public byte[] getData() {
		return data;
	}

	@Override
	public Object clone() {
		Avatar clone = new Avatar();
		// The clone shares the decoded Picture but gets its own copy of the bytes.
		clone.image = image;
		clone.data = new byte[data.length];
		System.arraycopy(data, 0, clone.data, 0, data.length);
		clone.imageType = imageType;
		clone.hash = hash;
		return clone;
	}

	public static Avatar getTranslateAvatar() {
		if (translateAvatar == null) {
			final InputStream is = String.class.getResourceAsStream("/translate.png");

			// Caching an empty avatar when the resource is missing stops later calls from retrying
			// the lookup.
			if (is == null) {
				translateAvatar = createEmpty();
				return translateAvatar;
			}

			try {
				final byte[] bytes = readAll(is);
				translateAvatar = new Avatar(bytes, MediaType.PNG);
			} catch (IOException e) {
				translateAvatar = createEmpty();
			} finally {
				try {
					// Closing in finally releases the stream whether reading succeeded or threw.
					is.close();
				} catch (IOException ignored) {
				}
			}
		}

		return translateAvatar;
	}

	public static Avatar getWeatherbotAvatar() {
		if (weatherbotAvatar == null) {
			final InputStream is = String.class.getResourceAsStream("/weatherbot.png");

			if (is == null) {
				weatherbotAvatar = createEmpty();
				return weatherbotAvatar;
			}

			try {
				final byte[] bytes = readAll(is);
				weatherbotAvatar = new Avatar(bytes, MediaType.PNG);
			} catch (IOException e) {
				weatherbotAvatar = createEmpty();
			} finally {
				try {
					is.close();
				} catch (IOException ignored) {
				}
			}
		}

		return weatherbotAvatar;
	}

	private static byte[] readAll(InputStream is) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final byte[] buf = new byte[4096];
		int n;
		// Reads 4096-byte chunks until read returns -1 and collects them in memory.
		while ((n = is.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
