/*
 * Crops a picture to a region. It copies every source pixel into an int array, crops that array,
 * and rebuilds a picture of the clip size through the given codec.
 */
package codec.barcode;

import unnamed.CropRegion;
import unnamed.PixelCropper;

public class BitmapDecoder {

  public Picture decode(ImageCodec codec, Picture source, CropRegion clipBounds) {
    // copy the source pixels and crop them to the clip bounds
    int[] inputPixels = new int[source.getWidth() * source.getHeight()];
    // The stride equals the width, so row r starts at index r × width. For example, in a 4×3
    // image, row 2 starts at index 8.
    source.getPixels(inputPixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
    int[] outputPixels = new PixelCropper().crop(inputPixels, source.getWidth(), clipBounds);
    // When the cropper returns null, the decode returns null as well.
    if (outputPixels == null) {
      return null;
    }
    int cropWidth = clipBounds.getWidth();
    int cropHeight = clipBounds.getHeight();
    // The cropped array is read as clip width × height with the alpha flag set to true.
    return codec.fromPixels(outputPixels, cropWidth, cropHeight, true);
  }

}
