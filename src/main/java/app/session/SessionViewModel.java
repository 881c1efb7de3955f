package app.session;

import unnamed.ChatItem2;

/**
 * The settings screen's view of the session: its account, routes and refresh interval.
 */
public interface SessionViewModel {

  boolean hasPendingRoute();

  ChatItem2 getPendingRoute();

  boolean hasAccount();

  void setAccountId(long accountId);

  boolean isNavigable();

  void setRefreshInterval(long interval);

  ChatItem2 getHomeRoute2();

  boolean isAvailable();

}
