package bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import codec.barcode.ImageCodec;
import codec.barcode.ImageInfo;
import codec.barcode.Picture;
import io.ArchiveStore;

import unnamed.BitmapImage;

/**
 * ImageCodec built on Android Bitmap. The dimensions set the reference size that decodeResource
 * and the pixel threshold in decodeFileWithHints are computed from.
 */
public class BitmapImageFactory implements ImageCodec
{
	/* ATTRIBUTES */
	private final ImageInfo dimensions;

	/* OPERATIONS */
	public BitmapImageFactory(final ImageInfo dimensions)
	{
		this.dimensions = dimensions;
	}

	@Override
	public byte[] toByteArray(final Picture image)
	{
		final ByteArrayOutputStream pngOutputStream = new ByteArrayOutputStream();
		final Bitmap imageBitmap = this.toBitmap(image);
		// PNG is lossless, so compress ignores the quality argument of 0.
		imageBitmap.compress(Bitmap.CompressFormat.PNG, 0, pngOutputStream);
		return pngOutputStream.toByteArray();
	}

	@Override
	public byte[] toByteArrayRange(final Picture image, int startQuality, final int sizeThreshold)
	{
		/* 
		 * pre-condition
		 */
		if(0 > startQuality || startQuality > 100)
			throw new IllegalArgumentException("invalid quality: " + startQuality);

		/*
		 * get the JPEG byte-array-presentation
		 */
		final ByteArrayOutputStream imageOutputStream = new ByteArrayOutputStream();
		this.toBitmap(image);
		final Bitmap imageBitmap = this.toBitmap(image);
		imageBitmap.compress(Bitmap.CompressFormat.JPEG, startQuality, imageOutputStream);
		byte[] imageByteArray = imageOutputStream.toByteArray();

		/*
		 * find a good quality ratio
		 */
		int finalQuality = startQuality;
		// A sizeThreshold of zero or less means no limit. Otherwise quality drops in steps of 5
		// until the bytes fit or quality is 10 or less. Starting at 87 this can go down to 7.
		while(imageByteArray.length > sizeThreshold && sizeThreshold > 0 && finalQuality > 10)
		{
			finalQuality -= 5;
			// Each attempt must replace the previous bytes, not append to them.
			imageOutputStream.reset();
			final Bitmap anotherImageBitmap = this.toBitmap(image);
			anotherImageBitmap.compress(Bitmap.CompressFormat.JPEG, finalQuality, imageOutputStream);

			/* get the new byte-array-presentation */
			imageByteArray = imageOutputStream.toByteArray();
		}

		/*
		 * finish and return the result
		 */
		return imageByteArray;
	}

	@Override
	public Picture cropBitmap(final Picture sourceImage, final int maxHeight, final int maxWidth)
	{
		final float xFactor = (float) sourceImage.getWidth() / maxWidth;
		final float yFactor = (float) sourceImage.getHeight() / maxHeight;
		// The factor is never below 1, so the picture only shrinks and keeps its aspect ratio. For
		// 800x600 with max 400x400: xFactor 2, yFactor 1.5, factor 2, result 400x300.
		final float factor = Math.max(Math.max(1.0F, yFactor), Math.max(1.0F, xFactor));
		
		final Bitmap image = this.toBitmap(sourceImage);
		final Bitmap compressedBitmap = Bitmap.createScaledBitmap(image, (int)(sourceImage.getWidth() / factor), (int)(sourceImage.getHeight() / factor), true);
		return new BitmapImage(compressedBitmap);
	}

	@Override
	public Picture decodeResource(final ArchiveStore store, final double size) throws IOException
	{		
		// The first seven characters of the store path are dropped. A shorter path throws
		// StringIndexOutOfBoundsException.
		final String path = store.getPath().substring(7);
		// The target size is a fraction of the smaller reference side. With 480x800 and size 0.5
		// that gives 240.
		return this.decodeFile(path, (int) (Math.min(this.dimensions.getWidth(), this.dimensions.getHeight()) * size));
	}

	@Override
	public Picture decodeFileWithHints(final String baseName, final String fileEnding, final Hashtable cache) throws IOException
	{
		/*
		 * search for an image in the cache
		 */
		final Object imageKey = baseName + "." + fileEnding;
		if (!cache.containsKey(imageKey))
		{
			/*
			 * fix the file ending
			 * (if necessary)
			 */
			final char dot = '.';
			// "png" and ".png" both become ".png".
			final String realEnding = fileEnding.startsWith(dot + "") ? fileEnding : dot + fileEnding;
			tempSizeLists = new Vector();
			tempPaths = new Vector();

			/*
			 * find all available image sizes
			 */
			{
				int i = 0;
				try
				{
					// Files are probed as base0, base1 and so on until a load throws IOException,
					// so the numbering must run without gaps from 0.
					while (true)
					{
						/*
						 * load the image
						 * using the base name with the size as a suffix
						 */
						final String filePath = "/" + baseName + i++ + realEnding;
						final BitmapImage partialImage = BitmapImage.fromPath(filePath);

						/*
						 * store it in the temp size list
						 */
						final int partialImageSize = partialImage.getWidth();
						// Both vectors are changed at the same index, so position g always pairs a
						// size with its path.
						boolean inserted = false;
						for (int g = 0; g < tempSizeLists.size() && !inserted; ++g)
							if (((Integer) tempSizeLists.elementAt(g)).intValue() < partialImageSize)
							{
								tempSizeLists.insertElementAt(new Integer(partialImageSize), g);
								tempPaths.insertElementAt(filePath, g);
								inserted = true;
							}
						if (!inserted)
						{
							tempSizeLists.addElement(new Integer(partialImageSize));
							tempPaths.addElement(filePath);
						}
					}
				} catch (final IOException e)
				{
					// The IOException that ends probing is expected. It is an error only when
					// nothing at all was found.
					if (tempSizeLists.size() == 0)
						throw new IOException("found no " + realEnding + " images with the base name: " + baseName);
				}
			}

			/*
			 * load a specific image 
			 * and store it in the cache
			 */
			{
				/*
				 * load the images up to the size threshold,
				 * then the last listed image
				 */
				Picture result = null;
				try
				{
					// A quarter of the smaller reference side, rounded. 482 gives 120.5 + 0.5,
					// which is 121.
					final int pixelThreshold = (int)(0.25 * Math.min(dimensions.getWidth(), dimensions.getHeight()) + 0.5);
					for (int i = 0; i < tempSizeLists.size(); ++i)
						if (((Integer) tempSizeLists.elementAt(i)).intValue() <= pixelThreshold)
							BitmapImage.fromPath((String) tempPaths.elementAt(i));
					// The returned picture is always the last listed entry.
					result = BitmapImage.fromPath((String) tempPaths.elementAt(tempPaths.size() - 1));
				} catch (final IOException e)
				{
				}

				/*
				 * store the result in the cache
				 */
				cache.put(imageKey, result);

				/*
				 * return
				 */
				return result;
			}
		} else
			return (Picture) cache.get(imageKey);
	}

	@Override
	public Picture decodeStream(final InputStream imageStream) throws IOException
	{
		return BitmapImage.fromStream(imageStream);
	}

	@Override
	public Picture decodeBytes(final byte[] bytes)
	{
		return BitmapImage.fromBytes(bytes, 0, bytes.length);
	}

	@Override
	public Picture decodeBytesRange(final byte[] encodedBytes, final int offset, final int length)
	{
		return BitmapImage.fromBytes(encodedBytes, offset, length);
	}

	@Override
	public Picture decodeFile(final String filename, final int maxDimension)
	{
		/*
		 * get the image bounds (width/height)
		 * (without loading the whole image to memory)
		 */
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
		// allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);
		final int bitmapRawWidth = options.outWidth;
		final int bitmapRawHeight = options.outHeight;

		/*
		 * check for success:
		 */
		if(bitmapRawWidth == 0 || bitmapRawHeight == 0)
		{
			// The image could not be decoded:
			return null;
		} else
		{
			/*
			 * the resize of the image can be optimised for preserving system resources:
			 * do a inSampleSize calculation before the creation of the bitmap
			 */
			final double newSize = ((double) maxDimension) / Math.max(bitmapRawWidth, bitmapRawHeight);
			// newSize maps the longer side onto maxDimension. 2000x1000 with 500 gives 0.25, so
			// the result is 500x250.
			final int bitmapNewWidth = (int) (bitmapRawWidth * newSize);
			final int bitmapNewHeight = (int) (bitmapRawHeight * newSize);
			final Bitmap croppedBitmap;
			// Above 0.5 the sample size would truncate to 1, so a plain decode is the same.
			if(newSize > 0.5d)
			{
				// just decode the full image due to small inSampleSize values:
				croppedBitmap = BitmapFactory.decodeFile(filename);
			} else
			{
				// decode the image with a reduced size (reduce memory consumption):
				final BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
				// The sample size is 1/newSize truncated. 0.25 gives 4 and 0.3 gives 3, and
				// createScaledBitmap then brings the result to the exact size.
				decodingOptions.inSampleSize = (int) (1.0d / newSize);
				croppedBitmap = BitmapFactory.decodeFile(filename, decodingOptions); // get a bitmap			
			}

			/*
			 *  scale to the requested dimension:
			 */
			final Bitmap scaledBitmap = Bitmap.createScaledBitmap(croppedBitmap, bitmapNewWidth, bitmapNewHeight, true);

			/*
			 * get the raw pixel data
			 * (based on an array)
			 */
			final int[] imageData = new int[bitmapNewWidth * bitmapNewHeight];
			// The stride equals the width, so rows lie packed one after another in imageData.
			scaledBitmap.getPixels(imageData, 0, bitmapNewWidth, 0, 0, bitmapNewWidth, bitmapNewHeight);			
			BitmapImage result = BitmapImage.fromPixels(imageData, bitmapNewWidth, bitmapNewHeight, false);
			return result;
		}
	}

	@Override
	public Picture fromPixels(final int[] imageData, final int width, final int height, final boolean removeTransparency)
	{
		return BitmapImage.fromPixels(imageData, width, height, removeTransparency);
	}

	/* HELPER */
	private Bitmap toBitmap(final Picture image)
	{
		final Bitmap result;
		// Other Picture types are copied pixel by pixel into a new ARGB_8888 bitmap.
		if (image instanceof BitmapImage)
			result = ((BitmapImage) image).getBitmap();
		else
		{
			/*
			 * create a new bitmap
			 */
			result = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);

			/*
			 * copy the pixel data
			 * (as array operation)
			 */
			final int[] pixels = new int[image.getWidth() * image.getHeight()];
			image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
			result.setPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		}
		return result;
	}

	/*
	 * lists of the found image sizes and paths
	 */
	private Vector tempSizeLists;
	private Vector tempPaths;
}
