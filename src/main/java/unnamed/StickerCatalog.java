package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;

import app.resources.AppResources;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stickers the application ships: res/xml/stickers.xml names the families, each with an icon,
 * and their stickers, each with its uri and SVG art. Read once, on the first getCatalog.
 */
public class StickerCatalog implements StickerResolver, StickerCollection {
	private static StickerCatalog catalog;

	private final Resources resources;
	private final Map familyStickers = new LinkedHashMap();
	private final Map familyIcons = new HashMap();
	private final Map stickers = new HashMap();

	private StickerCatalog(Resources resources) {
		this.resources = resources;
	}

	public static synchronized StickerCatalog getCatalog(Resources resources) {
		if (catalog == null) {
			catalog = new StickerCatalog(resources);
			new StickerXmlParser().readStickers(catalog, resources.getXml(AppResources.XmlIds.stickers));
		}
		return catalog;
	}

	public Resources getResources() {
		return resources;
	}

	public void registerResource(String family, int resourceId) {
		addFamily(family);
		familyIcons.put(family, Integer.valueOf(resourceId));
	}

	public void registerSticker(String uri, int resourceId, String family, String name) {
		SvgResourceSticker sticker = new SvgResourceSticker(uri, resources, resourceId);
		addFamily(family);
		((List) familyStickers.get(family)).add(sticker);
		stickers.put(uri, sticker);
	}

	private void addFamily(String family) {
		if (!familyStickers.containsKey(family)) {
			familyStickers.put(family, new ArrayList());
		}
	}

	/**
	 * The family's icon as a square of size pixels, or null when it has none.
	 */
	public Drawable renderDrawable(String family, int size) {
		Integer resourceId = (Integer) familyIcons.get(family);
		if (resourceId == null) {
			return null;
		}
		try {
			return new PictureDrawable(SVG.getFromResource(resources, resourceId.intValue()).renderToPicture(size, size));
		} catch (SVGParseException e) {
			Log2.debug("stickers", "Can't parse SVG of " + family);
			return null;
		}
	}

	@Override
	public Sticker getSticker(String uri) {
		return (Sticker) stickers.get(uri);
	}

	@Override
	public String[] getCategories() {
		return (String[]) familyStickers.keySet().toArray(new String[familyStickers.size()]);
	}

	@Override
	public Sticker[] getStickers(String category) {
		List list = (List) familyStickers.get(category);
		return list == null ? new Sticker[0] : (Sticker[]) list.toArray(new Sticker[list.size()]);
	}
}
