package app.markup;

/**
 * What the application learns about the phone it runs on: its description for diagnostics, and
 * the network, SIM and number details that registration sends.
 */
public interface DeviceInfo {
	String getVendor();

	String getModel();

	String getPlatform();

	String describe();

	boolean hasDataService();

	int getMcc();

	int getMnc();

	String getLine1Number();

	String getDeviceId();
}
