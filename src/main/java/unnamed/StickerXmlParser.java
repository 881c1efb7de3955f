/*
 * Reads a stickers XML document of family elements, each holding sticker elements, into temporary
 * records, then registers them in a StickerCatalog. Parsing finishes before any registration, so
 * an XML or IO error anywhere is logged and nothing is registered. Resource names are resolved to
 * ids through the catalog's Resources, and any name that resolves to 0 is logged and skipped.
 */
package unnamed;

import android.util.Log;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StickerXmlParser {
	public void readStickers(StickerCatalog catalog, XmlPullParser parser) {
		List families = null;
		
		try {
			// Two events are consumed before readFamilies requires the stickers start tag; if the
			// root is not there, require throws and the error is logged.
			parser.next();
            parser.next();
            families = readFamilies(parser);
		} catch(XmlPullParserException xppe) {
			Log.e("stickers", "failed to read xml", xppe);
		} catch(IOException ioe) {
			Log.e("stickers", "failed to read xml", ioe);
		}
		
		if(families != null) {
			Iterator i = families.iterator();
			while(i.hasNext()) {
				StickerFamily family = (StickerFamily)(i.next());
				// With null type and package, getIdentifier expects a fully qualified name in
				// package:type/entry form. A family whose own resource is missing is still walked,
				// so its stickers can still register.
				int resId = catalog.getResources().getIdentifier(family.resource, null, null);
				if(resId == 0) {
					Log2.debug("stickers", "no resource with identifier " + family.resource);
				} else {
					catalog.registerResource(family.name, resId);
				}
				
				Iterator j = family.stickers.iterator();
				while(j.hasNext()) {
					StickerEntry entry = (StickerEntry)(j.next());
					int entryResId = catalog.getResources().getIdentifier(entry.resource, null, null);
					if(entryResId == 0) {
						Log2.debug("stickers", "no resource with identifier " + entry.resource);
					} else {
						catalog.registerSticker(entry.uri, entryResId, family.name, entry.name);
					}
				}
			}
		}
	}
	
	private List readFamilies(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, null, "stickers");
		
		List retval = new LinkedList();
		// The loop stops at the first END_TAG at this level, because readFamily and skipElement
		// each consume their own element's end tag. Text and other events between children are
		// ignored.
		while(parser.next() != XmlPullParser.END_TAG) {
			if(parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			
			String name = parser.getName();
			if(name.equals("family")) {
				retval.add(readFamily(parser));
			} else {
				skipElement(parser);
			}
		}
		
		return retval;
	}
	
	private StickerFamily readFamily(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, null, "family");
		
		StickerFamily retval = new StickerFamily();
		// Family name and resource come from attributes, while sticker fields come from child
		// elements.
		retval.name = parser.getAttributeValue(null, "name");
		retval.resource = parser.getAttributeValue(null, "resource");
		retval.stickers = new LinkedList();
		
		while(parser.next() != XmlPullParser.END_TAG) {
			if(parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			
			String name = parser.getName();
			if(name.equals("sticker")) {
				retval.stickers.add(readSticker(parser));
			} else {
				skipElement(parser);
			}
		}
		
		return retval;
	}
	
	private StickerEntry readSticker(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, null, "sticker");
		
		StickerEntry retval = new StickerEntry();
		while(parser.next() != XmlPullParser.END_TAG) {
			if(parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			
			String name = parser.getName();
			if(name.equals("uri")) {
				retval.uri = readText("uri", parser);
			} else if(name.equals("name")) {
				retval.name = readText("name", parser);
			} else if(name.equals("resource")) {
				retval.resource = readText("resource", parser);
			} else {
				skipElement(parser);
			}
		}
		
		return retval;
	}
	
	private String readText(String elementName, XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, elementName);
		String retval = "";
		// For <uri>abc</uri> this returns abc and nextTag lands on the end tag. For an empty
		// element the next event is already END_TAG, so an empty string is returned.
		if(parser.next() == XmlPullParser.TEXT) {
			retval = parser.getText();
			parser.nextTag();
		}
		parser.require(XmlPullParser.END_TAG, null, elementName);
		return retval;
	}
	
	private void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
		if(parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		
		// The count starts at depth 1 for the opening tag, so <a><b/></a> goes 2, 1, 0 and stops
		// on a's end tag, which leaves the caller's loop to move past it.
		int depth = 1;
		while(depth != 0) {
			switch(parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}
	
	private static class StickerFamily {
		public String name;
		public String resource;
		public List stickers;
	}
	
	private static class StickerEntry {
		public String uri;
		public String name;
		public String resource;
	}
}
