/*
 * Starts the XMPP service through the application context whenever this receiver gets a broadcast,
 * whatever the intent's action.
 */
package com.tellevel.mangga;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tellevel.xmppservice.AndroidXMPPService;

public class BootCompleteListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context.getApplicationContext(), AndroidXMPPService.class));


    }


}
