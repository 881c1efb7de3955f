package app.emoticon;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.tellevel.astrachat.views.chat.EmoticonImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import app.presenter.AndroidPresenter;
import app.resources.AppResources;
import unnamed.Log2;
import unnamed.ServiceLocator;
import unnamed.ViewPresenter;

/**
 * All state is static and filled by init. patternImages maps each quoted literal pattern to an
 * emoticon resource id. bitmaps caches rendered emoticons by resource id, and pictureDrawables
 * holds group icons by group resource id.
 */
public class EmoticonManager {
	private static boolean loaded;

	/** Size to render the emoticons at. */
	public static int width;	
	public static int largeWidth;	

	/** Emoticon groups. */
	private static EmoticonGroup[] groups;

	/** Pairs of regular expressions to match against, and the image to display when the pattern is matched. */
	private static final Map patternImages = new ConcurrentHashMap();

	/** Rendered emoticon bitmaps by resource id. */
	private static final Map bitmaps = new HashMap();
	private static final Map pictureDrawables = new HashMap();
	
	public static void init(Context context) {
		
		try {
			groups = loadGroups(context);
		} catch (XmlPullParserException e) {
			Log.e("Emoticon", "failed to read xml", e);
		} catch (IOException e) {
			Log.e("Emoticon", "failed to load asset folder", e);
		}

		// The emoticon size is taken from the loading placeholder.
		width = context.getResources().getDrawable(AppResources.DrawableIds.emoticon_loading).getIntrinsicWidth();
		// For example, a 24 px placeholder gives a width of 24 and a largeWidth of 72.
		largeWidth = width * 3;

		for (EmoticonGroup group : groups) {
			try {
				// Parse, and render the SVG for this group
				SVG document = SVG.getFromResource(context.getResources(), group.resourceId);
				// Group icons are rendered as width-by-width squares.
				PictureDrawable drawable = new PictureDrawable(document.renderToPicture(width, width));
				pictureDrawables.put(group.resourceId, drawable);
	
				
				// Create a pattern for each emoticon so that "replaceEmoticons" can do it's job.
				for (Emoticon emoticon : group.getEmoticons()) {
					for (String s : emoticon.patterns) {
						addPattern(patternImages, s, emoticon.resourceId);
					}
				}
			} catch (SVGParseException e) {
				Log2.debug("Emoticon", "Failed to parse " + group.name);
				e.printStackTrace();
			}
		}
		// Set even when some groups failed to parse. Those groups contribute no patterns.
		loaded = true;
	}
	
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap;

	    if (drawable instanceof BitmapDrawable) { 
	        bitmap = ((BitmapDrawable)drawable).getBitmap();
	    } else {
	        // Non-bitmap drawables are drawn onto a new ARGB_8888 bitmap at their intrinsic size.
	        // For a picture rendered at width, the result is width by width.
	        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(bitmap); 
	        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	        drawable.draw(canvas);
	    }

	    return bitmap;
	}

	public static void preloadBitmaps(Context context) {
		// for all groups & smilies
		for (EmoticonGroup group : groups) {
			for (Emoticon emoticon : group.getEmoticons()) {

				try {
					Bitmap result;

					SVG document = SVG.getFromResource(context.getResources(), emoticon.resourceId);
					PictureDrawable drawable = new PictureDrawable(document.renderToPicture(width, width));
					result = drawableToBitmap(drawable);
					
					bitmaps.put(emoticon.resourceId, result);
				} catch (SVGParseException e) {
					Log2.debug("Emoticons", "Failed to parse " + emoticon.name);
					e.printStackTrace();
				}
	        }
		}
	}
	
	/** Creates a pattern to match a emoticon, and associates it with an image. */
	private static void addPattern(Map map, String pattern, int resourceId) {
		// Pattern.quote wraps the text as \Q...\E, so symbols like ")" match literally.
		// applyEmoticons relies on that 4-character wrapper. Pattern keys compare by identity, so
		// a duplicate pattern text adds a second entry.
		map.put(Pattern.compile(Pattern.quote(pattern)), resourceId);
	}

	/** Loads all emoticon groups. */
	private static EmoticonGroup[] loadGroups(Context context) throws XmlPullParserException, IOException {
		String[] xmls;

		try {
			xmls = context.getAssets().list("Emoticons");
		} catch (IOException e) {
			throw new IOException();
		}

		Resources resources = context.getResources();

		ArrayList<EmoticonGroup> emoticonGroups = new ArrayList<EmoticonGroup>();

		// Loop through all files in Emoticons.
		for (String xml : xmls) {

			InputStream inputStream = context.getAssets().open("Emoticons/" + xml);
			try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(inputStream, "UTF-8");
			int eventType = xpp.getEventType();

			EmoticonGroup.Builder emoticonGroup = null;
			ArrayList<Emoticon> emoticons = null;

			// Each file forms one group, and only its first header counts. Emoticons whose
			// resource does not resolve (id 0) are dropped, and a group whose own resource does
			// not resolve is skipped.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					emoticons = new ArrayList<Emoticon>();
					break;
				case XmlPullParser.START_TAG:
					String name = xpp.getName();
					if (name.equals("emoticon")) {
						Emoticon.Builder emoticon = new Emoticon.Builder();
						emoticon.name = xpp.getAttributeValue(null, "name");
						// Patterns are comma-separated, and spaces after a comma are ignored, so
						// "a, b,c" gives a, b and c.
						emoticon.patterns = xpp.getAttributeValue(null, "patterns").split(",[ ]*");
						emoticon.resourceId = resources.getIdentifier(xpp.getAttributeValue(null, "resource"), "drawable", context.getPackageName());
						if (emoticon.resourceId == 0) {
							// Cannot be used, there is no resource listed with that identifier.
						} else {
							assert emoticons != null;
							emoticons.add(emoticon.build());
						}
					} else if (name.equals("header") && emoticonGroup == null) {
						emoticonGroup = new EmoticonGroup.Builder();
						emoticonGroup.name = xpp.getAttributeValue(null, "name");
						emoticonGroup.resourceId = resources.getIdentifier(xpp.getAttributeValue(null, "resource"), "drawable", context.getPackageName());
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xpp.next();
			}

			assert emoticonGroup != null;
			if (emoticonGroup.resourceId == 0) {
				Log2.debug("Emoticon", "Emoticon group resource no resource with identifier");
			} else {
				emoticonGroup.emoticons = emoticons.toArray(new Emoticon[emoticons.size()]);
				emoticonGroups.add(emoticonGroup.build());
			}
			} finally {
				inputStream.close();
			}
		}

		return emoticonGroups.toArray(new EmoticonGroup[emoticonGroups.size()]);
	}

	/**
	 * Replaces all patterns in a string with their image representation.
	 * @param text Text to replace patterns in.
	 * @param context Context.
	 * @return A CharSequence that represents the replaced text.
	 */
	public static CharSequence replaceEmoticons(Context context, CharSequence text, boolean preview) {
		Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
		// Returns a new Spannable. The passed text itself gets no spans.
		applyEmoticons(context, spannable, 0, text.length() - 1, preview);
		return spannable;
	}
	
	/**
	 * Applies emoticons in a string.
	 * @param context Context.
	 * @param spanned 
	 * @param start 
	 * @param end 
	 * @param preview
	 * @return
	 */
	public static boolean applyEmoticons(Context context, Spannable spanned,
			int start, int end, boolean preview) {
		
		// Clamps start and end into 0..length-1, with end not below start. Empty text becomes
		// 0..0, so nothing is scanned.
		if (start >= spanned.length()) {
			start = spanned.length() - 1;
		}
		
		if (end >= spanned.length()) {
			end = spanned.length() - 1;
		}
		
		if (start < 0) {
			start = 0;
		}

		if (end < start) {
			end = start;
		}
		
		boolean found = false;
		int pos = start;

		while (pos < end)
		{
			Character c = Character.valueOf(spanned.charAt(pos));

			// Only characters accepted by isBoundaryChar are tried as the start of an emoticon.
			if (isBoundaryChar(c))
			{
				// Loop through all the images, searching for its pattern.
				Map.Entry best = null;
				for (Map.Entry entry : (Set<Map.Entry>) patternImages.entrySet()) {
					// strip the \Q and \E quoting from the pattern to get the literal text
					String regex = ((Pattern)entry.getKey()).toString();
					// Removes two characters at each end, so "\Q:-)\E" gives ":-)".
					String regexSub = regex.substring(2, regex.length() - 2);
					
					if (matchesAt(regexSub, spanned, pos)
							&& (best == null || regex.length() > ((Pattern) best.getKey()).pattern().length())) {
						best = entry;
					}
				}
				if (best != null) {
					Map.Entry entry = best;
						
						applySpan(entry, spanned, pos, preview, context);
						
						found = true;
						// The quoted length minus 4 is the literal length. Minus 5, plus the pos++
						// below, moves past the match; for "\Q:-)\E" that is 2 + 1 = 3. The
						// longest matching pattern is the one applied.
						pos += ((Pattern) entry.getKey()).pattern().length() - 5;
				}
			}
			
			pos++;
		}
		
		return found;
	}	
	
	public static boolean matchesAt(String s, Spannable spanned, int pos) {
		// Returns false when fewer characters remain than the pattern has, so it never reads past
		// the end.
		if (spanned.length() - pos >= s.length()) {
			for (int offset = 0 ; offset < s.length() ; offset++) {
				if (spanned.toString().charAt(pos + offset) != s.charAt(offset)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	private static void applySpan(Map.Entry entry, Spannable spanned, int pos,
			boolean preview, Context context) {

		Bitmap drawable = (Bitmap) bitmaps.get(entry.getValue());

		// An emoticon that was not preloaded is rendered now and cached for later calls.
		if (drawable == null) {
			try {
				SVG document = SVG.getFromResource(context.getResources(), (Integer)entry.getValue());
				PictureDrawable pictureDrawable = new PictureDrawable(document.renderToPicture(width, width));
				drawable = drawableToBitmap(pictureDrawable);
				bitmaps.put(entry.getValue(), drawable);
			} catch (SVGParseException e) {
				Log2.debug("Emoticon", "Failed to parse " + ((Pattern) entry.getKey()).pattern());
				e.printStackTrace();
			}
		}
		
		// A preview halves the size, so 40x40 becomes 20x20.
		if (preview) {
			drawable = Bitmap.createScaledBitmap(drawable,
				(int)(drawable.getWidth() * 0.5f),
				(int)(drawable.getHeight() * 0.5f), true);
		}

		// Show the image in place of the matched text.
		spanned.setSpan(new ImageSpan(context, drawable), pos, pos + ((Pattern) entry.getKey()).pattern().length() - 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	
		
	}

	/** Tells if all emoticons has been loaded. */
	public static boolean isLoaded() {
		return loaded;
	}

	public static EmoticonGroup[] getGroups() {
		return groups;
	}

	/** Tells whether a char may start an emoticon. */
	private static boolean isBoundaryChar(Character c) {
		boolean isAlphaNum = Character.isLetterOrDigit(c);
		// Letters and digits cannot start an emoticon unless they are in this set. Spaces and
		// newlines never start one.
		boolean isEmoticonChar = (("oOxXz03pPDLEsSIdB".contains(c.toString())));
		boolean isWhiteSpace = c == ' ';
		boolean isNewLine = (c == '\n');
		
		if (isAlphaNum == true && isEmoticonChar == false) {
			return false;
		} else if (isWhiteSpace) {
			return false;
		} else if (isNewLine) {
			return false;
		} else {
			return true;
		}
	}

	public static void setEmoticonImage(EmoticonImageView emoticonImageView) {
		Bitmap bitmap = (Bitmap) bitmaps.get(emoticonImageView.getEmoticon().resourceId);
		
		// On a cache miss, the bitmap is loaded in the background, and the view shows it once it
		// is ready.
		if (bitmap != null) {
			emoticonImageView.setImageBitmap(bitmap);
		} else {
			try {
				Activity activity = (Activity)((AndroidPresenter)ServiceLocator.create(ViewPresenter.class)).getCurrentActivity();
				EmoticonLoadTask loadTask = new EmoticonLoadTask(activity, bitmaps, emoticonImageView.maxSize, emoticonImageView);
				loadTask.execute(activity, new Void[0]);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
		}
	}

	public static Drawable getDrawable2(int emoticonType) {
		// Keyed by group resource id. Returns null for an unknown id.
		return (Drawable)pictureDrawables.get(emoticonType);
	}
}
