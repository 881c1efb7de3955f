package app.services;

import codec.barcode.ImageCodec;

/**
 * Holds the image codec the application decodes and encodes pictures with.
 */
public class ImageUtilLocator {
	private static ImageCodec imageUtil;

	public static ImageCodec getImageUtil() {
		return imageUtil;
	}

	public static void setImageUtil(ImageCodec codec) {
		imageUtil = codec;
	}
}
