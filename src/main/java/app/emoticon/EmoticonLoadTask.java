/*
 * Renders one emoticon SVG into a bitmap for an image view that may be reused for another emoticon
 * while the work is pending. The constructor records the view's emoticonType as expectedId.
 * loadBitmap checks that id again before rendering. onBitmapLoaded caches any non-null bitmap
 * under that id and sets it on the view only if the view still shows that id. Each of these checks
 * holds the view's monitor.
 */
package app.emoticon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.PictureDrawable;
import android.util.Log;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.tellevel.astrachat.views.chat.EmoticonImageView;

import java.util.Map;
import java.util.concurrent.Executors;

import app.task.BackgroundTask;

public class EmoticonLoadTask extends BackgroundTask {
	
	private EmoticonImageView imageView;
	private int expectedId;
	private Context context;
	private final Map cache;
	private int size;
	
	static {
		// A pool with one thread means queued emoticon renders run one at a time, in submission
		// order.
		executor = Executors.newFixedThreadPool(1, namedThreadFactory("emoticon-load"));
	}
	
    @Override
    public Object doInBackground(Object[] objects) {
        return loadBitmap((Void[])objects);
    }
    
    @Override
    protected void onPostExecute(Object result) {
        onBitmapLoaded((Bitmap)result);
    }

	public EmoticonLoadTask(Context context, Map cache, int size, EmoticonImageView imageView) {
		this.context = context;
		this.cache = cache;
		this.size = size;

		// remember the emoticon the view shows, so a reused view can be detected
		synchronized(imageView) {
			this.imageView = imageView;
			this.expectedId = imageView.emoticonType;
		}
	}

	public Bitmap loadBitmap(Void... params) {
	    // Holding the view's lock through the render blocks any other code that locks the view
	    // until the bitmap is ready.
	    synchronized(imageView) {
	    	// view has been reused already..
	        if (imageView.emoticonType != expectedId) {
	            return null;
	        }

	        return renderSvg();
	    }
	}

	private Bitmap renderSvg() {
		SVG document;
		Bitmap bitmap;

		try {
			document = SVG.getFromResource(context.getResources(), expectedId);
			PictureDrawable drawable = new PictureDrawable(document.renderToPicture(size, size));
			bitmap = EmoticonManager.drawableToBitmap(drawable);
		} catch (SVGParseException e) {
			Log.d("EmoticonLoadTask", "Failed to parse SVG");
			e.printStackTrace();
			bitmap = null;
		}

		return bitmap;
	}
	
	protected void onBitmapLoaded(Bitmap bitmap) {
		synchronized(imageView) {
			synchronized(cache) {
				if (bitmap != null) {
					// save it!
					cache.put(expectedId, bitmap);
				}
			}
			
			if (bitmap != null && imageView.emoticonType == expectedId) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
