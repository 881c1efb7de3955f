package unnamed;

/**
 * Facts about this build, for the diagnostics log.
 */
public final class BuildInfo {
	/**
	 * The versionName of AndroidManifest.xml.
	 */
	public static final String VERSION = "1.0";

	private BuildInfo() {
	}
}
