package codec.barcode;

/**
 * Pixel dimensions of an image, plus a scale value.
 */
public interface ImageInfo {

  /**
   * The image's width in pixels.
   */
  int getWidth();

  /**
   * The image's height in pixels.
   */
  int getHeight();

  float getScale();

}
