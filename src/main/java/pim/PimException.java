package pim;

/**
 * The device's contacts could not be read.
 */
public class PimException extends Exception {
	public PimException(String message) {
		super(message);
	}
}
