package app.emoticon;

/**
 * One page of the smiley picker: its name, the raw SVG resource of its tab icon and its smileys.
 */
public class EmoticonGroup {
	public final String name;
	public final int resourceId;
	private final Emoticon[] emoticons;

	private EmoticonGroup(Builder builder) {
		this.name = builder.name;
		this.resourceId = builder.resourceId;
		this.emoticons = builder.emoticons;
	}

	public Emoticon[] getEmoticons() {
		return emoticons;
	}

	public static class Builder {
		public String name;
		public int resourceId;
		public Emoticon[] emoticons;

		public EmoticonGroup build() {
			return new EmoticonGroup(this);
		}
	}
}
