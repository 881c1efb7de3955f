package unnamed;

/**
 * A sticker known by its uri.
 */
public abstract class BaseSticker implements Sticker {
	private final String uri;

	protected BaseSticker(String uri) {
		this.uri = uri;
	}

	@Override
	public String getName() {
		return uri;
	}
}
