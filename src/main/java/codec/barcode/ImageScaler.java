/*
 * Declares resizing a picture to a given width and height.
 */
package codec.barcode;

public interface ImageScaler {

  Picture scale(Picture picture, int width, int height);

}
