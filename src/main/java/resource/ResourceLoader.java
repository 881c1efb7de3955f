package resource;

import java.io.InputStream;

/**
 * Opens the resources packed with the application, by absolute path such as "/file0.png".
 */
public class ResourceLoader {

	/**
	 * Returns null when there is no such resource.
	 */
	public static InputStream openStream(String path) {
		return ResourceLoader.class.getResourceAsStream(path);
	}
}
