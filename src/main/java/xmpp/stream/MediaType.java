/*
 * Fixed set of media types, compared by their mime string.
 */
package xmpp.stream;

public final class MediaType {

	public static final MediaType OCTET_STREAM = new MediaType(
			"application/octet-stream");

	public static final MediaType JPEG = new MediaType("image/jpeg");

	public static final MediaType PNG = new MediaType("image/png");

	public static final MediaType EMPTY = new MediaType("");

	private String mimeType;

	private MediaType(String mimeType) {
		this.mimeType = mimeType;
	}

	@Override
	public boolean equals(Object obj) {
		return (obj instanceof MediaType)
				&& (mimeType.equals(((MediaType) obj).mimeType));
	}

	/**
	 * Only the exact JPEG and PNG strings map to their constants; anything else, including null,
	 * empty or another image type, yields OCTET_STREAM, so EMPTY never comes back from here.
	 */
	public static MediaType fromMimeType(String mime) {
		return (JPEG.mimeType.equals(mime) ? JPEG
				: (PNG.mimeType.equals(mime) ? PNG : OCTET_STREAM));
	}

	@Override
	public String toString() {
		return mimeType;
	}
}
