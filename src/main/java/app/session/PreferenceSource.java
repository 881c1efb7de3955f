package app.session;

import unnamed.ChatItem2;

/**
 * The notification settings' route back, if one was given.
 */
public interface PreferenceSource {

  ChatItem2 getHomeRoute2();

  boolean hasRoute();

}
