/*
 * Scales a Picture to a target size with one of the resize methods chosen through setResizeMethod.
 * scale returns the input unchanged when its size already matches. The nearest and bilinear paths
 * both copy the source into a packed ARGB int array with getPixels, build a new array and wrap it
 * through BitmapImage.fromPixels with transparency removal requested. The method field starts at
 * 0, so nearest neighbour is used until another id is set.
 */
package bitmap;

import codec.barcode.ImageScaler;
import codec.barcode.Picture;

import unnamed.BitmapImage;

/**
 * Image scaler with selectable resize methods.
 *
 */
public class BitmapResizer implements ImageScaler
{
	/* ATTRIBUTES */
	private int method;

	/* OPERATIONS */
	@Override
	public Picture scale(final Picture image, final int targetWidth, final int targetHeight)
	{
		final Picture result;
		// Both dimensions must match to skip scaling, and then the same instance is returned
		// rather than a copy.
		if(image.getWidth() != targetWidth || image.getHeight() != targetHeight)
		{
			// setResizeMethod limits the id to 0, 1 or 2, and a new instance keeps the default 0.
			if(this.method == 0)
			{
				// use the internal nearest neighbour scaling method:
				result = resizeNearest(image, targetWidth, targetHeight);
			} else if(this.method == 1)
			{
				// use bilinear scaling:
				result = resizeBilinear(image, targetWidth, targetHeight);
			} else if(this.method == 2)
			{
				result = resizeFallback(image, targetWidth, targetHeight);
			} else
			{
				result = null; // unknown scaling method id
			}
		} else
		{
			// no scaling needed:
			result = image;
		}
		return result;
	}

	/* HELPER */
	private Picture resizeNearest(final Picture image, final int xresize, final int yresize)
	{
		final int[] rawData = new int[image.getHeight() * image.getWidth()];
		image.getPixels(rawData, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		final int[] scaled  = new int[xresize * yresize];

		// The factors are target size over source size, so dividing a target coordinate by them
		// maps it back to the source. Example: width 4 scaled to 8 gives factor 2.0, so target x=5
		// reads source column (int)2.5 = 2.
		final float factorX = ((float) xresize) / image.getWidth();
		final float factorY = ((float) yresize) / image.getHeight();

		// The Math.min clamps keep float rounding from indexing past the last source row or
		// column.
		for (int y = 0; y < yresize; y++)
			for (int x = 0; x < xresize; x++)
				scaled[x+y*xresize] = rawData[Math.min(sourceIndex(y/factorY), image.getHeight() - 1) * image.getWidth() + Math.min(sourceIndex(x/factorX), image.getWidth() - 1)];

		return BitmapImage.fromPixels(scaled, xresize, yresize, true);
	}

	private int sourceIndex(final float f)
	{
		// This cast truncates toward zero, which for the non-negative coordinates used here equals
		// floor.
		return (int) f;
	}

	private Picture resizeFallback(final Picture image, final int xresize, final int yresize)
	{
		return null;
	}

	private Picture resizeBilinear(final Picture picture, final int width, final int height)
	{
		final int[] sourcePixels = new int[picture.getHeight() * picture.getWidth()];
		picture.getPixels(sourcePixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
		final int[] targetPixels = bilinearPixels(sourcePixels, picture.getWidth(), picture.getHeight(), width, height);
		return BitmapImage.fromPixels(targetPixels, width, height, true);
	}

	private int[] bilinearPixels(int[] sourcePixels, int sourceWidth, int sourceHeight, int targetWidth, int targetHeight)
	{	// apply bilinear scaling:
		int[] OutputBitmap = new int[targetWidth * targetHeight];

		// Create scaling factors
		float pWidthScale = (float)(sourceWidth - 1) / (targetWidth);
		// The scales use source size minus one, so x*scale stays below sourceWidth-1 and sX+1
		// stays inside the row. Example: source width 5 and target 8 give a scale of 0.5. Then x=3
		// maps to 1.5, so sX=1 and xDiff=0.5, and columns 1 and 2 are weighted equally.
		float pHeightScale = (float)(sourceHeight - 1) / (targetHeight);

		int pOutPos = 0;
		for(int y=0; y < targetHeight; y++) {
			for(int x=0; x < targetWidth; x++) {
				// start with the lower x,y pixel
				int sX = (int)(x * pWidthScale);
				int sY = (int)(y * pHeightScale);
				// x diff is the weighting of the first x value verses the next x value
				float xDiff = ((x * pWidthScale) - sX);
				float yDiff = ((y * pHeightScale) - sY);
				// so we can find the weighting of the 4 test pixels
				int newPixelColor;
				// The four samples form the 2x2 block whose top-left is (sX, sY): +1 is the right
				// neighbour, and +sourceWidth is the pixel below.
				int testPixelPos = sX + (sY*sourceWidth);
				int testPixel1 = sourcePixels[testPixelPos];
				int testPixel2 = sourcePixels[testPixelPos+1];
				int testPixel3 = sourcePixels[testPixelPos+sourceWidth];
				int testPixel4 = sourcePixels[testPixelPos+sourceWidth+1];
				// and we must work out the weighting so we are doing bili rather than lin
				float alphaW = ((testPixel1 >> 24) & 0xFF) * (1-xDiff) * (1-yDiff) +
						((testPixel2 >> 24) & 0xFF) * (xDiff) * (1-yDiff) +
						((testPixel3 >> 24) & 0xFF) * (yDiff) * (1-xDiff) +
						((testPixel4 >> 24) & 0xFF) * (xDiff * yDiff);
				// Each channel is taken by shift and mask and weighted by products of the
				// fractional offsets. The four weights sum to 1, so each result stays within
				// 0..255.
				float redW = ((testPixel1 >> 16) & 0xFF) * (1-xDiff) * (1-yDiff) +
						((testPixel2 >> 16) & 0xFF) * (xDiff) * (1-yDiff) +
						((testPixel3 >> 16) & 0xFF) * (yDiff) * (1-xDiff) +
						((testPixel4 >> 16) & 0xFF) * (xDiff * yDiff);
				float greenW = ((testPixel1 >> 8) & 0xFF) * (1-xDiff) * (1-yDiff) +
						((testPixel2 >> 8) & 0xFF) * (xDiff) * (1-yDiff) +
						((testPixel3 >> 8) & 0xFF) * (yDiff) * (1-xDiff) +
						((testPixel4 >> 8) & 0xFF) * (xDiff * yDiff);
				float blueW = ((testPixel1 ) & 0xFF) * (1-xDiff) * (1-yDiff) +
						((testPixel2 ) & 0xFF) * (xDiff) * (1-yDiff) +
						((testPixel3 ) & 0xFF) * (yDiff) * (1-xDiff) +
						((testPixel4 ) & 0xFF) * (xDiff * yDiff);
				// combine the four components
				newPixelColor = (((int)alphaW) << 24) & 0xFF000000
						| (((int)redW) << 16) & 0xFF0000
						| (((int)greenW) << 8) & 0xFF00
						| ((int)blueW);
				// finally. set our pixel :)
				OutputBitmap[pOutPos] = newPixelColor;
				// The output is filled row by row, so pOutPos always equals x + y*targetWidth.
				pOutPos++;
			}
		}
		return OutputBitmap;
	}

	public void setResizeMethod(final int method)
	{
		// Any other id throws and leaves the current method unchanged.
		if(method >= 0 && method <= 2)
		{
			this.method = method;
		} else
		{
			throw new IllegalArgumentException("resize method " + method + " undefined");
		}
	}
}
