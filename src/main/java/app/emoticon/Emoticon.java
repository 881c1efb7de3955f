package app.emoticon;

/**
 * A smiley: its name, the texts that stand for it (the first is the one typed in), and the raw
 * SVG resource it is drawn from, which is also its cache key.
 */
public class Emoticon {
	public final String name;
	public final String[] patterns;
	public final int resourceId;

	private Emoticon(Builder builder) {
		this.name = builder.name;
		this.patterns = builder.patterns;
		this.resourceId = builder.resourceId;
	}

	public static class Builder {
		public String name;
		public String[] patterns;
		public int resourceId;

		public Emoticon build() {
			return new Emoticon(this);
		}
	}
}
