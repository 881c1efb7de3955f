package com.tellevel.xmppservice;

import android.os.Binder;

/**
 * Hands the bound XMPP service to its in-process clients.
 */
public class LocalBinder extends Binder {
	private final AndroidXMPPService service;

	public LocalBinder(AndroidXMPPService service) {
		this.service = service;
	}

	public AndroidXMPPService getService() {
		return service;
	}
}
