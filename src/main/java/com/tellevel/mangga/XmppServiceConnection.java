package com.tellevel.mangga;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.tellevel.xmppservice.AndroidXMPPService;
import com.tellevel.xmppservice.LocalBinder;

import java.util.HashMap;
import java.util.Map;

import unnamed.Account;
import unnamed.AccountListener;
import unnamed.AccountManager;
import unnamed.Connection;

/**
 * Once the XMPP service is bound, keeps it told of every account the sessions were started
 * for. The service holds each account's listener only weakly, so they are kept here.
 */
public class XmppServiceConnection implements ServiceConnection, AccountListener {
    private AndroidXMPPService service;
    private final Map listeners = new HashMap();

    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = ((LocalBinder) binder).getService();
        AccountManager.addListener(this);
    }

    public void onServiceDisconnected(ComponentName name) {
        AccountManager.removeListener(this);
        service = null;
    }

    public void onAccountAdded(Account account) {
        Connection.ConnectionListener listener = new AccountConnectionListener(account);
        listeners.put(Integer.valueOf(account.getAccountId()), listener);
        service.add(account, listener);
    }

    public void onAccountChanged(Account oldAccount, Account newAccount) {
        service.update(newAccount, (Connection.ConnectionListener) listeners.get(Integer.valueOf(newAccount.getAccountId())));
    }

    public void onAccountRemoved(Account account) {
        listeners.remove(Integer.valueOf(account.getAccountId()));
        service.disconnect(account);
    }
}
