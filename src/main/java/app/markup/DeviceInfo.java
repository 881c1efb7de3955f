package app.markup;

/**
 * Facts about the device and its mobile network: who made it, whether a data service is there,
 * the network's country and operator codes, the line's number and the device id.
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
