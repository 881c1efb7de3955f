/*
 * Wraps an Android Bitmap as a Picture so the barcode codec can read its size and ARGB pixels; the
 * static factories decode from a resource path, a byte range, a stream or a pixel array.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import codec.barcode.Picture;
import resource.ResourceLoader;

import java.io.IOException;
import java.io.InputStream;

public class BitmapImage implements Picture {
    private Bitmap bitmap;

    public BitmapImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * A missing resource and an undecodable image both become IOException, and the stream is
     * closed even if decoding throws.
     */
    public static BitmapImage fromPath(String path) throws IOException {
        InputStream stream = ResourceLoader.openStream(path);
        if (stream == null) {
            throw new IOException("for " + path);
        } else {
            Bitmap decoded;
            try {
                decoded = BitmapFactory.decodeStream(stream);
            } finally {
                stream.close();
            }
            if (decoded == null) {
                throw new IOException("Failed to decode image for " + path);
            } else {
                return new BitmapImage(decoded);
            }
        }
    }

    /**
     * Unlike fromPath, this method and fromStream keep a null result from BitmapFactory, so a
     * failed decode gives a wrapper whose size calls throw NullPointerException; fromStream leaves
     * closing the stream to the caller.
     */
    public static BitmapImage fromBytes(byte[] data, int offset, int length) {
        Bitmap decoded = BitmapFactory.decodeByteArray(data, offset, length);
        return new BitmapImage(decoded);
    }

    @Override
    public int getWidth() {
        return this.bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return this.bitmap.getHeight();
    }

    public static BitmapImage fromStream(InputStream stream) throws IOException {
        return new BitmapImage(BitmapFactory.decodeStream(stream));
    }

    /**
     * hasAlpha is not read; the bitmap is always ARGB_8888.
     */
    public static BitmapImage fromPixels(int[] pixels, int width, int height, boolean hasAlpha) {
        return new BitmapImage(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
    }

    @Override
    public void getPixels(int[] pixels, int offset, int stride, int x, int y, int width, int height) {
        this.bitmap.getPixels(pixels, offset, stride, x, y, width, height);
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }
}
