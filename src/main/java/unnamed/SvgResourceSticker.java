/*
 * Renders an SVG resource into a square PictureDrawable, holding Resources only weakly and caching
 * one rendered size. A request at the cached size returns the cached drawable; any other size
 * parses the SVG again and replaces the cache.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.lang.ref.WeakReference;

public class SvgResourceSticker extends BaseSticker implements StickerSource {
	private final WeakReference resourcesRef;
	private final int resourceId;
	
	private Drawable cachedDrawable;
	private int cachedSize;
	
	public SvgResourceSticker(String uri, Resources resources, int resourceId) {
		super(uri);
		resourcesRef = new WeakReference(resources);
		this.resourceId = resourceId;
	}
	
	@Override
	public Drawable getDrawable(int size) {
		Resources resources = (Resources)resourcesRef.get();
		// Once the Resources object is collected, every call returns null.
		if(resources == null) {
			return null;
		}
		
		synchronized(this) {
			// cachedSize starts at 0 with no drawable, so a size-0 request returns null before
			// anything is rendered.
			if(cachedSize == size) {
				return cachedDrawable;
			}
		}
		
		if(resourceId == 0) {
			return null;
		}
		
		synchronized(this) {
			try {
				SVG svg = SVG.getFromResource(resources, resourceId);
				
				cachedSize = size;
				cachedDrawable = new PictureDrawable(svg.renderToPicture(size, size));
				
				return cachedDrawable;
			} catch(SVGParseException fse) {
				// The parse throws before the cache fields are set, so a failure leaves the
				// previous cache intact.
				Log2.debug("SVGResourceSticker", "Can't parse SVG");
				fse.printStackTrace();
				return null;
			}
		}
	}
}
