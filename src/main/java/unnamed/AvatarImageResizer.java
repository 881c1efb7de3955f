/*
 * Produces square avatar pictures. cropResize scales an image so its shorter side equals the
 * target size, then decodes a centred size-by-size region through BitmapDecoder. resize does the
 * same using the static defaultSize. The scaler is fetched from ServiceLocator on every call.
 */
package unnamed;

import codec.barcode.BitmapDecoder;
import codec.barcode.ImageCodec;
import codec.barcode.ImageScaler;
import codec.barcode.Picture;

public class AvatarImageResizer {    
    
    public static int defaultSize;
    private static int avatarSize = 32;

    public AvatarImageResizer() {
        super();
    }
    
    /**
     * @return the defaultSize
     */
    public static int getDefaultSize() {
        return defaultSize;
    }
    
    /**
     * @return the avatarSize
     */
    public static int getAvatarSize() {
        return avatarSize;
    }

    /**
     * Scales the image so that its shorter side matches the given size and
     * crops a centred square of that size from it.
     * 
     * @param image
     * @param size
     * @return     
     */
    public Picture cropResize(ImageCodec encoder, Picture image, int size) {
        Picture result = null;
        if (image == null) {
            return null;
        }
        int width = image.getWidth();
        int height = image.getHeight();

        // This holds the shorter side of the image; the local variable shadows the static
        // avatarSize field.
        int avatarSize = Math.min(width, height);
        double ratio = (double) size / avatarSize;

        // The shorter side is set to size directly rather than through ratio, so truncation cannot
        // leave it smaller than the crop. Example: a 200x100 image at size 32 gives ratio 0.32, a
        // 64x32 scaled image and a crop origin of (16, 0).
        int scaleWidth = width == avatarSize ? size : (int) (width * ratio);
        int scaleHeight = height == avatarSize ? size : (int) (height * ratio);
        
        ImageScaler resizer = null;
		try {
			// Either reflective failure becomes an Error, so a missing scaler aborts the caller
			// instead of yielding null.
			resizer = (ImageScaler) ServiceLocator.create(ImageScaler.class);
		} catch (IllegalAccessException  ex) {
			ex.printStackTrace();
			throw new Error("IImageResizer is not registered.");
		} catch (InstantiationException ex) {
			ex.printStackTrace();
			throw new Error("IImageResizer is not registered.");
		}
		
		Picture resized = resizer.scale(image, scaleWidth, scaleHeight);
		
        result = new BitmapDecoder().decode(encoder, resized,
                new CropRegion(resized.getWidth() / 2 - size / 2,
                        resized.getHeight() / 2 - size / 2, size, size));
        return result;
    }

    public Picture resize(ImageCodec encoder, Picture image) {

        return cropResize(encoder, image, defaultSize);
    }
    

}
