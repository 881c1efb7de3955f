package app.services;

import app.markup.DeviceInfo;

/**
 * Holds what the application knows of the phone it runs on (app.device.DeviceInfo), set once at
 * start-up.
 */
public class DeviceInfoLocator {
	private static DeviceInfo deviceInfo;

	public static DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	public static void setDeviceInfo(DeviceInfo info) {
		deviceInfo = info;
	}
}
