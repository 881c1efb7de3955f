package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;

import app.services.ImageUtilLocator;
import bitmap.BitmapImageFactory;
import codec.barcode.ImageInfo;
import codec.barcode.Picture;
import util.StringUtils;
import xmpp.stream.MediaType;

import java.security.MessageDigest;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The way a contact's vCard photo becomes its avatar: decoded, scaled so its shorter side fits,
 * cut to a centred square and stored with the SHA-1 of its bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class AvatarImageTest {

	@Before
	public void setUp() {
		ImageUtilLocator.setImageUtil(new BitmapImageFactory(new ImageInfo() {
			public int getWidth() {
				return 480;
			}

			public int getHeight() {
				return 800;
			}

			public float getScale() {
				return 1;
			}
		}));
	}

	/** A wide picture: red, green and blue thirds. */
	private static Picture stripes(int width, int height) {
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = x < width / 3 ? Color.RED : x < 2 * width / 3 ? Color.GREEN : Color.BLUE;
			}
		}
		return ImageUtilLocator.getImageUtil().fromPixels(pixels, width, height, true);
	}

	private static int pixel(Picture picture, int x, int y) {
		int[] one = new int[1];
		picture.getPixels(one, 0, 1, x, y, 1, 1);
		return one[0];
	}

	@Test
	public void aWidePhotoIsScaledAndCutToItsCentredSquare() {
		Picture avatar = new AvatarImageResizer().cropResize(ImageUtilLocator.getImageUtil(), stripes(300, 100), 30);

		assertEquals(30, avatar.getWidth());
		assertEquals(30, avatar.getHeight());
		// the scaled picture is 90 wide and the square its columns 30 to 59: the green third
		assertEquals(Color.GREEN, pixel(avatar, 1, 1));
		assertEquals(Color.GREEN, pixel(avatar, 15, 15));
		assertEquals(Color.GREEN, pixel(avatar, 28, 28));
	}

	@Test
	public void anAvatarIsKnownByTheSha1OfItsBytesAndDecodesBackToItsPicture() throws Exception {
		byte[] png = ImageUtilLocator.getImageUtil().toByteArray(stripes(12, 6));
		Avatar avatar = new Avatar(png, MediaType.PNG);

		assertEquals(StringUtils.toHex(MessageDigest.getInstance("SHA-1").digest(png)), avatar.getHash());
		assertEquals(12, avatar.getImage().getWidth());
		assertEquals(Color.BLUE, pixel(avatar.getImage(), 11, 5));
		assertNull(Avatar.createEmpty().getImage());
		assertEquals(Avatar.createEmpty(), new Avatar(new byte[0], MediaType.PNG));
	}

	@Test
	public void aPictureInTwoWidthsIsDecodedToItsNarrowestSize() throws Exception {
		// sizes0.png is 1 pixel wide, sizes1.png 2 pixels
		Picture picture = ImageUtilLocator.getImageUtil().decodeFileWithHints("sizes", "png", new Hashtable());

		assertEquals(1, picture.getWidth());
	}
}
