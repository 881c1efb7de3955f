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
    private final List managers = new ArrayList();

    AccountConnectionListener(Account account) {
        managers.add(AccountManager.getPresence(account));
        managers.add(AccountManager.getRoster(account));
        managers.add(AccountManager.getSessionInfo(account));
        managers.add(AccountManager.getConnection(account));
        managers.add(AccountManager.getStream(account));
        if (AccountManager.getAuth(account) != null) {
            managers.add(AccountManager.getAuth(account));
        }
    }

    private Connection.ConnectionListener[] targets() {
        return (Connection.ConnectionListener[]) managers.toArray(new Connection.ConnectionListener[managers.size()]);
    }

    public void onAuthenticated(Connection c, Account account, boolean registered) {
        for (Connection.ConnectionListener l : targets()) {
            l.onAuthenticated(c, account, registered);
        }
    }

    public void onClosed(Connection c, Account account) {
        for (Connection.ConnectionListener l : targets()) {
            l.onClosed(c, account);
        }
    }

    public void onOpened(Connection c, Account account) {
        for (Connection.ConnectionListener l : targets()) {
            l.onOpened(c, account);
        }
    }

    public void onError(Connection c, Account account, Object error) {
        for (Connection.ConnectionListener l : targets()) {
            l.onError(c, account, error);
        }
    }

    public void onReply(Connection c, Account account, Object packet) {
        for (Connection.ConnectionListener l : targets()) {
            l.onReply(c, account, packet);
        }
    }

    public void onSent(Connection c, Account account, Object packet) {
        for (Connection.ConnectionListener l : targets()) {
            l.onSent(c, account, packet);
        }
    }

    public void onIdle(Connection c, Account account) {
        for (Connection.ConnectionListener l : targets()) {
            l.onIdle(c, account);
        }
    }

    public void onReset(Connection c, Account account) {
        for (Connection.ConnectionListener l : targets()) {
            l.onReset(c, account);
        }
    }
}
