package com.tellevel.mangga;

import java.util.ArrayList;
import java.util.List;

import unnamed.Account;
import unnamed.AccountManager;
import unnamed.Connection;

/**
 * Hands one account's connection events on to that account's session managers: the connection
 * tracker, chats, roster and avatars, own presence, calls and the phonebook registration.
 */
class AccountConnectionListener implements Connection.ConnectionListener {
    private final Connection.ConnectionListener[] managers;

    AccountConnectionListener(Account account) {
        List list = new ArrayList();
        list.add(AccountManager.getPresence(account));
        list.add(AccountManager.getRoster(account));
        list.add(AccountManager.getSessionInfo(account));
        list.add(AccountManager.getConnection(account));
        list.add(AccountManager.getStream(account));
        if (AccountManager.getAuth(account) != null) {
            list.add(AccountManager.getAuth(account));
        }
        managers = (Connection.ConnectionListener[]) list.toArray(new Connection.ConnectionListener[list.size()]);
    }

    public void onAuthenticated(Connection c, Account account, boolean registered) {
        for (Connection.ConnectionListener l : managers) {
            l.onAuthenticated(c, account, registered);
        }
    }

    public void onClosed(Connection c, Account account) {
        for (Connection.ConnectionListener l : managers) {
            l.onClosed(c, account);
        }
    }

    public void onOpened(Connection c, Account account) {
        for (Connection.ConnectionListener l : managers) {
            l.onOpened(c, account);
        }
    }

    public void onError(Connection c, Account account, Object error) {
        for (Connection.ConnectionListener l : managers) {
            l.onError(c, account, error);
        }
    }

    public void onReply(Connection c, Account account, Object packet) {
        for (Connection.ConnectionListener l : managers) {
            l.onReply(c, account, packet);
        }
    }

    public void onSent(Connection c, Account account, Object packet) {
        for (Connection.ConnectionListener l : managers) {
            l.onSent(c, account, packet);
        }
    }

    public void onIdle(Connection c, Account account) {
        for (Connection.ConnectionListener l : managers) {
            l.onIdle(c, account);
        }
    }

    public void onReset(Connection c, Account account) {
        for (Connection.ConnectionListener l : managers) {
            l.onReset(c, account);
        }
    }
}
