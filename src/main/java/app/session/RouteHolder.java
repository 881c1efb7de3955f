/*
 * Holds three optional routes in memory: home, work and login. Each has a setter, a getter and a
 * presence check that tests for null. Nothing is persisted or observed beyond the inherited
 * observable.
 */
package app.session;

import unnamed.ChatItem2;
import unnamed.WeakObservable;

public class RouteHolder extends WeakObservable implements RouteSource {

  private ChatItem2 homeRoute;
  private ChatItem2 workRoute;
  private ChatItem2 loginRoute;

  public void setHomeRoute(ChatItem2 homeRoute) {
    this.homeRoute = homeRoute;
  }

  public void setWorkRoute(ChatItem2 workRoute) {
    this.workRoute = workRoute;
  }

  public void setLoginRoute(ChatItem2 loginRoute) {
    this.loginRoute = loginRoute;
  }

  /**
   * Serves RouteSource's home getter from the homeRoute field.
   */
  @Override
  public ChatItem2 getHomeRoute2() {
    return homeRoute;
  }

  @Override
  public boolean hasHomeRoute() {
    return homeRoute != null;
  }

  @Override
  public ChatItem2 getWorkRoute() {
    return workRoute;
  }

  @Override
  public boolean hasWorkRoute() {
    return workRoute != null;
  }

  @Override
  public ChatItem2 getLoginRoute() {
    return loginRoute;
  }

  @Override
  public boolean hasLoginRoute() {
    return loginRoute != null;
  }

}
