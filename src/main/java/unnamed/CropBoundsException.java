/*
 * Checked exception that clampBounds throws when a crop box misses the source entirely.
 */
package unnamed;

public class CropBoundsException extends Exception {

}
