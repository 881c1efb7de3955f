/*
 * Adapts the Android text clipboard to TextHolder. It fetches the system service on every call and
 * notifies observers after each write made through this object.
 */
package com.tellevel.astrachat.android.os;

import android.content.Context;
import android.text.ClipboardManager;

import unnamed.TextHolder;
import unnamed.WeakObservable;

public class AndroidClipboard extends WeakObservable implements TextHolder {
    private Context context;

    public AndroidClipboard(Context context) {
        if (context == null) {
            throw new NullPointerException("AndroidClipboard.ctor");
        }
        this.context = context;
    }

    @Override
    public void setText2(String text) {
        ((ClipboardManager) this.context.getSystemService("clipboard")).setText(text);
        // Runs after the write, so observers that read back get the new text. Clipboard changes
        // made elsewhere raise no notification.
        notifyObservers();
    }

    @Override
    public String getText2() {
        CharSequence text = ((ClipboardManager) this.context.getSystemService("clipboard")).getText();
        if (text != null) {
            return text.toString();
        }
        return null;
    }
}
