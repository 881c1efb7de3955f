package codec.barcode;

/**
 * A decoded image: its size and its pixels as ARGB ints.
 */
public interface Picture {
  int getWidth();

  int getHeight();

  void getPixels(int[] pixels, int offset, int stride, int x, int y, int width, int height);
}
