package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The stickers the application ships: read from res/xml/stickers.xml, found by the uri a sticker
 * message carries, and drawn from their SVG art.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerCatalogTest {

	@Test
	public void stickersOfTheCatalogAreFoundByUriAndDrawn() {
		StickerCatalog catalog = StickerCatalog.getCatalog(RuntimeEnvironment.getApplication().getResources());

		assertArrayEquals(new String[] {"Objects"}, catalog.getCategories());
		Sticker[] stickers = catalog.getStickers("Objects");
		assertEquals(2, stickers.length);
		assertEquals("sticker://objects/10", stickers[0].getName());

		Drawable drawn = ((StickerSource) catalog.getSticker("sticker://objects/100")).getDrawable(48);
		assertEquals(48, drawn.getIntrinsicWidth());
		assertNotNull(catalog.renderDrawable("Objects", 24));
		// a sticker whose art is not in the application is left out; a message naming it waits
		assertNull(catalog.getSticker("sticker://objects/missing"));
	}
}
