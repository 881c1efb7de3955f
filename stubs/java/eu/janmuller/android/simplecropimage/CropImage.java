package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the simple-crop-image library's crop screen, which is not served. Asked with an
 * image path, an aspect ratio and an output size, it crops the largest centred area of that ratio
 * from the image, scales it to the output size when asked to, writes it back over the same file
 * as a JPEG and answers RESULT_OK with the path; it shows no screen of its own.
 */
public class CropImage extends Activity {
	public static final String IMAGE_PATH = "image-path";
	public static final String SCALE = "scale";
	public static final String ASPECT_X = "aspectX";
	public static final String ASPECT_Y = "aspectY";
	public static final String OUTPUT_X = "outputX";
	public static final String OUTPUT_Y = "outputY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		String path = in.getStringExtra(IMAGE_PATH);
		Bitmap image = path == null ? null : BitmapFactory.decodeFile(path);
		if (image == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		int aspectX = in.getIntExtra(ASPECT_X, image.getWidth());
		int aspectY = in.getIntExtra(ASPECT_Y, image.getHeight());
		int width = image.getWidth();
		int height = width * aspectY / aspectX;
		if (height > image.getHeight()) {
			height = image.getHeight();
			width = height * aspectX / aspectY;
		}
		Bitmap cropped = Bitmap.createBitmap(image, (image.getWidth() - width) / 2, (image.getHeight() - height) / 2, width, height);
		if (in.getBooleanExtra(SCALE, false)) {
			cropped = Bitmap.createScaledBitmap(cropped, in.getIntExtra(OUTPUT_X, width), in.getIntExtra(OUTPUT_Y, height), true);
		}
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, path));
		} catch (IOException e) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
