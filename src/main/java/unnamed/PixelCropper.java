/*
 * Copies a rectangular window out of a row-major int pixel buffer. crop validates the buffer,
 * derives its height as length divided by width, clamps the region with clampBounds, then copies
 * the rows one at a time.
 */
package unnamed;

public class PixelCropper {
	/**
	 * Crops a row-major pixel array. The caller's CropRegion is clamped in place. Returns null
	 * for an empty source or a box wholly outside it.
	 */
	public int[] crop(int[] source, int sourceWidth, CropRegion bounds) {
		// parameter checking
		validateSource(source, sourceWidth);
		if(source.length == 0) {
			return null;
		}
		
		// This division is exact because validateSource rejects lengths not divisible by the
		// width; for example, 12 pixels at width 4 give height 3.
		int sourceHeight = source.length / sourceWidth;
		
		try {
			clampBounds(bounds, sourceWidth, sourceHeight);
		} catch (CropBoundsException cbe) {
			return null;
		}
		
		int x = bounds.getX();
		int y = bounds.getY();
		
		int w = bounds.getWidth();
		int h = bounds.getHeight();
		
		int[] retval = new int[w * h];
		
		int i = 0;
		// retY is the offset of row y's first pixel. With width 4 and a clamped box x=0, y=1, w=2,
		// h=2, the rows start at 4 and 8, and the output is source[4], source[5], source[8],
		// source[9].
		for(int retY = y * sourceWidth, endY = y + h; y < endY; y++, retY += sourceWidth) {
			int startX = Math.max(0, x);
			for(int a = retY + startX, endX = a + w; a < endX; a++, i++) {
				retval[i] = source[a];
			}
		}
		
		return retval;
	}
	
	private void validateSource(int[] source, int sourceWidth) {
		if(source == null) {
			throw new NullPointerException("source was null in crop.");
		}
		if(sourceWidth <= 0) {
			throw new IllegalArgumentException("source width is not positive in crop");
		}
		if(source.length % sourceWidth != 0) {
			throw new IllegalArgumentException("the bitmap passed into crop is not of size width*n");
		}
	}
	
	/**
	 * On success the caller's region is rewritten to its overlap with the source. The rejection
	 * checks throw before any setter runs, so a rejected region is left unchanged.
	 */
	public void clampBounds(CropRegion bounds, int sourceWidth, int sourceHeight) throws CropBoundsException {
		if(bounds == null) {
			throw new NullPointerException("bounding box null in clampCounds.");
		}
		if(sourceWidth < 0) {
			throw new IllegalArgumentException("sourceWidth negative in clampBounds");
		}
		if(sourceHeight < 0) {
			throw new IllegalArgumentException("sourceHeight negative in clampBounds");
		}
		
		int x = bounds.getX();
		int y = bounds.getY();
		
		int w = bounds.getWidth();
		int h = bounds.getHeight();
		
		if(x >= sourceWidth) {
			throw new CropBoundsException();
		}
		if(y >= sourceHeight) {
			throw new CropBoundsException();
		}
		if(x + w < 0) {
			throw new CropBoundsException();
		}
		if(y + h < 0) {
			throw new CropBoundsException();
		}
		
		// Example: x=-1, w=3 becomes x=0, w=2. A box with x=-3, w=3 passes the checks above and
		// ends with width 0, so crop returns an empty array rather than null.
		if(x < 0) {
			w += x;
			x = 0;
		}
		if(x + w > sourceWidth) {
			w = sourceWidth - x;
		}
		
		if(y < 0) {
			h += y;
			y = 0;
		}
		if(y + h > sourceHeight) {
			h = sourceHeight - y;
		}
		
		bounds.setX(x);
		bounds.setY(y);
		bounds.setWidth(w);
		bounds.setHeight(h);
	}
}
