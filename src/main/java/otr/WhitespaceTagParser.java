package otr;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Parses whitespace tags that are appended to messages.
 */
public class WhitespaceTagParser implements OtrMessage {
	static String tagBase, tagVersion2, tagVersion3, tagVersion4;
	
	private String text;
	private byte tagFlags;
	private boolean tagged;

	/**
	 * Initialize the tag strings
	 */
	static void initTags() {
		if(tagBase == null) {
			try {
				byte[] base = new byte[] { 32, 9, 32, 32, 9, 9, 9, 9, 32, 9, 32, 9, 32, 9, 32, 32 };
				
				byte[] v2 = new byte[] { 32, 9, 32, 9, 32, 32, 9, 32 };
				byte[] v3 = new byte[] { 32, 32, 9, 9, 32, 32, 9, 32 };
				byte[] v4 = new byte[] { 32, 32, 9, 9, 32, 32, 9, 9 };
				tagBase = new String(base, "US-ASCII");
				tagVersion2 = new String(v2, "US-ASCII");
				tagVersion3 = new String(v3, "US-ASCII");
				tagVersion4 = new String(v4, "US-ASCII");
			} catch(UnsupportedEncodingException e) {
				// must not happen
				throw new RuntimeException(e.getMessage());
			}
		}			
	}
	
	public WhitespaceTagParser() {
		initTags();
	}

	/**
	 * Get the message text.  It will be stripped of any trailing
	 * whitespace tags.
	 */
	public String getText() {
		return text;
	}
	
	/**
	 * Check if the message text had a whitespace tag.
	 */
	public boolean isTagged() {
		return tagged;
	}
	
	/**
	 * Check if all bits of the mask are set in the tag flags.
	 */
	public boolean hasFlag(byte mask) {
		return (tagFlags & mask) == mask;
	}

	/**
	 * Parse the message text, searching and decoding any whitespace tags
	 * that are present.  
	 */
	public void parse(String rawMessageText) throws IOException {
		int index = indexOfTagBase(rawMessageText);
		
		if(index == -1) {
			// not a tagged message.
			text = rawMessageText;
		} else {
			text = rawMessageText.substring(0, index);
			tagged = true;
			
			String asciiData = rawMessageText.substring(index);
			int start = tagBase.length();
			
			// parse the flags into tagFlags; the tag base is skipped.
			parseVersionFlags(asciiData.substring(start));
		}
	}

	/**
	 * Search the input string for the tag base sequence.
	 * @return the index of the beginning of the tag, or 
	 * -1 if no tag was found.
	 */
	private int indexOfTagBase(String rawText) {
		int index = rawText.lastIndexOf(tagBase);
		return index;
	}
	
	/**
	 * Parse the flags into tagFlags.  This simply sets
	 * a flag bit for every tag present in the message.
	 */
	private void parseVersionFlags(String flags) {
		tagFlags = 0;
		
		if(flags.contains(tagVersion2)) {
			tagFlags |= 1;
		}
		if(flags.contains(tagVersion3)) {
			tagFlags |= 2;
		}
		if(flags.contains(tagVersion4)) {
			tagFlags |= 4;
		}
	}
}
