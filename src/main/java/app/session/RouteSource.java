/*
 * Read access to the home, work and login routes, each with a presence check.
 */
package app.session;

import unnamed.ChatItem2;

public interface RouteSource {

  ChatItem2 getHomeRoute2();

  boolean hasHomeRoute();

  ChatItem2 getWorkRoute();

  boolean hasWorkRoute();

  ChatItem2 getLoginRoute();

  boolean hasLoginRoute();

}
