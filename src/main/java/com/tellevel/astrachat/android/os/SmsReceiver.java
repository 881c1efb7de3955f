package com.tellevel.astrachat.android.os;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.Vector;

import unnamed.SmsService;
import unnamed.StickerListener;

/**
 * The SmsService of the device: registered for the SMS_RECEIVED broadcast from creation until
 * close, it keeps the text of each message that arrives meanwhile.
 */
public class SmsReceiver extends BroadcastReceiver implements SmsService {
	private final Context context;
	private final Vector messages = new Vector();
	private StickerListener listener;

	public SmsReceiver(Context context) {
		this.context = context;
		context.registerReceiver(this, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
	}

	@Override
	public void onReceive(Context c, Intent intent) {
		// A long message comes in parts; together they are one text.
		StringBuffer text = new StringBuffer();
		SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		for (int i = 0; parts != null && i < parts.length; i++) {
			if (parts[i] != null && parts[i].getMessageBody() != null) {
				text.append(parts[i].getMessageBody());
			}
		}
		StickerListener l;
		synchronized (messages) {
			messages.addElement(new Sms(text.toString()));
			l = listener;
		}
		if (l != null) {
			l.onCatalogReady();
		}
	}

	@Override
	public void setListener(StickerListener listener) {
		synchronized (messages) {
			this.listener = listener;
		}
	}

	@Override
	public int getPort() {
		return 0;
	}

	@Override
	public boolean hasMessages() {
		synchronized (messages) {
			return !messages.isEmpty();
		}
	}

	@Override
	public Sms nextMessage() {
		synchronized (messages) {
			Sms next = (Sms) messages.firstElement();
			messages.removeElementAt(0);
			return next;
		}
	}

	@Override
	public void close() {
		context.unregisterReceiver(this);
	}
}
