/*
 * Declares the image operations the barcode code depends on: decoding from an archive, stream,
 * file or byte array or slice, building from pixels, cropping, and encoding back to bytes.
 */
package codec.barcode;

import io.ArchiveStore;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public interface ImageCodec {

  Picture decodeResource(ArchiveStore archive, double sizing) throws IOException;

  Picture decodeStream(InputStream stream) throws IOException;
  
  Picture decodeFile(String filename, int sampleSize) throws IOException;

  Picture decodeFileWithHints(String filename, String mime, Hashtable hints) throws IOException;

  Picture cropBitmap(Picture mainImage, int width, int height);

  Picture decodeBytes(byte[] image);

  Picture decodeBytesRange(byte[] image, int offset, int length);

  /**
   * BitmapDecoder calls this with cropped pixels and hasAlpha set to true.
   */
  Picture fromPixels(int[] pixels, int width, int height, boolean hasAlpha);

  byte[] toByteArray(Picture image);

  byte[] toByteArrayRange(Picture image, int fmt, int quality);

}
