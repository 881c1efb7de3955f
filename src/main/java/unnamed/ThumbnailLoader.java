package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import net.jalvovia.HttpUrl;
import app.resources.AppResources;
import app.services.FileCacheLocator;
import util.StringUtils;

/**
 * Loads a thumbnail for native file storage and assigns a name to the thumbnail
 * and a default thumbnail image.
 * 
 */
public class ThumbnailLoader implements ThumbnailProvider {

    /**
     * Supplies resources, display metrics and the content resolver.
     */
    private final Context context;

    public ThumbnailLoader(Context context) {
        this.context = context;
    }

    /**
     * Returns null if the file cannot be opened or read. With type 3 the default thumbnail ignores
     * the path, so the path only serves to open the file and build the URI.
     */
    @Override
    public FileAttachment buildAttachment(String path) {
        // 3 selects the generic file thumbnail
        Bitmap defaultThumbnail = (Bitmap) getDefaultThumbnail(path, 3);
        // Copies the drawable into an int array with a row stride equal to its width, so it can be
        // rebuilt as a BitmapImage; a 64x64 drawable needs 4096 ints.
        final int length = defaultThumbnail.getWidth()
                * defaultThumbnail.getHeight();
        int[] pixels = new int[length];
        defaultThumbnail.getPixels(pixels, 0, defaultThumbnail.getWidth(), 0,
                0, defaultThumbnail.getWidth(), defaultThumbnail.getHeight());
        File attachedFile = new File(path);
        FileInputStream fileInputStream = null;
        try {
            // Opening the stream fails with FileNotFoundException for a missing file, which ends
            // in null before any name lookup.
            fileInputStream = new FileInputStream(attachedFile);
            final String fileName = FileCacheLocator.getFileCache().getParentName(
                    path);
            final String extension = FileCacheLocator.getFileCache().resolveAlias(
                    fileName);
            String mimeType = null;
            if (extension != null) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        extension);
            }
            // A missing extension and one MimeTypeMap doesn't know both end up as
            // application/octet-stream.
            if (StringUtils.isEmpty(mimeType)) {
                mimeType = "application/octet-stream";
            }
            final HttpUrl fileUri = HttpUrl.parse("file://" + path);
            // The size is available() on the freshly opened stream, an int widened to long.
            return new FileAttachment(fileUri, fileName, mimeType,
                    fileInputStream.available(),
                    BitmapImage.fromPixels(pixels, defaultThumbnail.getWidth(),
                            defaultThumbnail.getHeight(), false));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed on every path, including after the return value has been built.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException x) {
                    x.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    public Object getDefaultThumbnail(String path, int fileType) {

        Bitmap thumbnail;

        // 1: audio, 2: video, 3: generic file, anything else: image
        switch (fileType) {
        case 1:
            thumbnail = BitmapFactory.decodeResource(context.getResources(),
                    AppResources.DrawableIds.thumbnail_audio);
            break;
        case 2:
            thumbnail = BitmapFactory.decodeResource(context.getResources(),
                    AppResources.DrawableIds.thumbnail_video);
            break;
        case 3:
            thumbnail = BitmapFactory.decodeResource(context.getResources(),
                    AppResources.DrawableIds.thumbnail_file);
            break;
        default:
            // for now let's assume that it's an image
            try {
                String decodedImagePath = path;
                // The smaller of 250 and 40% of the screen width: a 480-pixel-wide screen gives
                // min(250, 192) = 192.
                int previewSide = Math.min(250,
                        (int) (context.getResources().getDisplayMetrics().widthPixels * 0.4));

                Bitmap defaultThumbnail = null;
                final BitmapFactory.Options options = new BitmapFactory.Options();
                // This first pass reads only the dimensions. A zero width or height, for example
                // from a file that is not an image, throws, and the catch below returns the
                // generic file drawable.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(decodedImagePath, options);
                final int frameWidth = options.outWidth;
                final int frameHeight = options.outHeight;
                if (frameWidth == 0 || frameHeight == 0) {
                    throw new RuntimeException("Could not find a fileType for "
                            + decodedImagePath);
                }
                final int frameSide = Math.max(frameWidth, frameHeight);

                // Maps the long side onto the preview side: a 4000x3000 photo with a 192 preview
                // side gives ratio 0.048 and a 192x144 preview.
                double ratio = previewSide / (double) frameSide;
                int previewWidth = (int) (frameWidth * ratio);
                int previewHeight = (int) (frameHeight * ratio);

                // Above half scale the full image is decoded. Otherwise inSampleSize is 1/ratio
                // truncated (20 for ratio 0.048), which cuts memory before the exact resize.
                if (ratio > 0.5) {
                    defaultThumbnail = BitmapFactory.decodeFile(decodedImagePath);
                } else {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inSampleSize = (int) (1d / ratio);
                    defaultThumbnail = BitmapFactory.decodeFile(decodedImagePath,
                            opts);
                }
                // Sets the exact preview size, which also enlarges images smaller than the preview
                // side.
                defaultThumbnail = Bitmap.createScaledBitmap(defaultThumbnail,
                        previewWidth, previewHeight, true);
                // Rotation is applied after scaling, so a 90 or 270 degree turn swaps the
                // preview's width and height.
                try {
                    ExifInterface ei = new ExifInterface(decodedImagePath);
                    final int orientation = ei.getAttributeInt(
                            ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);

                    final Matrix matrix = new Matrix();
                    switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.postRotate(90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.postRotate(180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix.postRotate(270);
                        break;
                    default:
                        break;
                    }

                    defaultThumbnail = Bitmap.createBitmap(defaultThumbnail, 0,
                            0, defaultThumbnail.getWidth(),
                            defaultThumbnail.getHeight(), matrix, true);
                } catch (IOException x) {
                    // keep the unrotated thumbnail
                }

                thumbnail = defaultThumbnail;

            } catch (RuntimeException x) {
                Log2.debug(getClass().getName()
                        + ".getThumbnail Exception retrieving thumnail, returning R.drawable.thumbnail_file -",
                        x);
                thumbnail = BitmapFactory.decodeResource(context.getResources(),
                        AppResources.DrawableIds.thumbnail_file);
            }
        }
        return thumbnail;
    }

    @Override
    public Object decodeThumbnail(String uri, String filePath,
            int desiredHeight, int desiredWidth) throws OutOfMemoryError {
        // Delegates unchanged; note the parameter order, height before width.
        return decodeScaledBitmap(uri, filePath, desiredHeight, desiredWidth);
    }

    /**
     * Bounds come from filePath and rotation from uri, so both must name the same image. Images
     * inside the box keep their size, and larger ones are reduced, keeping the aspect ratio, to
     * fit desiredWidth by desiredHeight.
     */
    public Bitmap decodeScaledBitmap(String uri, String filePath,
            int desiredHeight, int desiredWidth) throws OutOfMemoryError {

        Bitmap frame = null;
        try {

            Uri selectedImage = Uri.parse(uri);

            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);

            // A 90 or 270 degree rotation swaps the measured width and height, so fitting is done
            // on the upright image.
            int degrees = getExifRotation(selectedImage);

            int actualWidth = options.outWidth;
            int actualHeight = options.outHeight;

            if ((degrees == 90) || (degrees == 270)) {
                actualWidth = options.outHeight;
                actualHeight = options.outWidth;
            }

            // widthRatio compares height with desiredHeight and heightRatio compares width with
            // desiredWidth. Both are clamped to at least 1, so an image already inside the box is
            // never enlarged.
            float widthRatio = Math.max(1.0f, ((float) actualHeight)
                    / ((float) desiredHeight));
            float heightRatio = Math.max(1.0f, ((float) actualWidth)
                    / ((float) desiredWidth));
            float changeRatio = Math.max(widthRatio, heightRatio);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // inSampleSize becomes the largest power of two not above changeRatio. Fitting
            // 4000x3000 into 800x600 gives changeRatio 5 and inSampleSize 4.
            while ((options.inSampleSize * 2) <= changeRatio) {
                options.inSampleSize *= 2;
            }

            frame = BitmapFactory.decodeFile(filePath, options);

            // Rotate the bitmap if needed
            if (degrees > 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                frame = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(),
                        frame.getHeight(), matrix, true);
            }
            // Scale down if necessary

            if ((widthRatio != 1.0f) || (heightRatio != 1.0f)) {
                // The final size uses the full upright dimensions, not the sampled ones: in the
                // example the 1000x750 sampled frame becomes 4000/5 by 3000/5 = 800x600.
                frame = Bitmap.createScaledBitmap(frame,
                        (int) (actualWidth / changeRatio),
                        (int) (actualHeight / changeRatio), true);
            }
            return frame;
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is rethrown unchanged to the caller.
            throw e;
        }
    }

    /**
     * Gets the EXIF rotation with respect to portrait position of given image.
     * If given Uri doesn't correspond to an image it returns -1.
     * 
     * @param uri
     *            Uri
     * @return Integer An integer value corresponding to the orientation.
     */
    private int getExifRotation(final Uri uri) {
        if (uri == null) {
            return -1;
        }

        int orientation = -1;
        // attempt to read the orientation from the media store.
        // If it's not there, read from file
        Cursor cursor = context.getContentResolver().query(uri,
                new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null,
                null, null);
        // The media store value, already in degrees, is used only when the query returns exactly
        // one row. Otherwise the cursor is closed and the EXIF tag is read from uri.getPath().
        if (cursor != null && cursor.getCount() == 1) {
            cursor.moveToFirst();
            orientation = cursor.getInt(0);
            cursor.close();
            return orientation;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            try {
                ExifInterface ei = new ExifInterface(uri.getPath());
                int exifOrientation = ei.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);

                switch (exifOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    break;
                }

                // A normal or unrecognised tag returns -1 here, the same as an unreadable file, so
                // callers skip rotation for any value not above zero.
                return orientation;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        return -1;
    }

}
