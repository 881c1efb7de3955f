/*
 * Declares read access to pending, home, work, login, signup, recovery, sync, fallback and error
 * routes, plus status flags. Only pending, home, work, login and signup have presence checks.
 */
package app.session;

import unnamed.ChatItem2;

public interface RouteProvider {

  ChatItem2 getPendingRoute();

  boolean hasPendingRoute();

  ChatItem2 getHomeRoute();

  boolean hasHomeRoute();

  ChatItem2 getWorkRoute();

  boolean hasWorkRoute();

  ChatItem2 getLoginRoute();

  boolean hasLoginRoute();

  ChatItem2 getSignupRoute();

  boolean hasSignupRoute();

  ChatItem2 getRecoveryRoute();

  boolean isOffline();

  boolean isSyncEnabled();

  ChatItem2 getSyncRoute();

  boolean isReady();

  ChatItem2 getFallbackRoute();

  ChatItem2 getErrorRoute();

  boolean isEnabled();

}
