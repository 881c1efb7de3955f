package unnamed;

/**
 * A sticker; its name is the uri that a sticker message carries.
 */
public interface Sticker {
	String getName();
}
