/*
 * Supplies a home route and successive next routes once it has been given a list of routes.
 */
package unnamed;

import java.util.ArrayList;

public interface RouteProvider {
    public ChatItem2 getHomeRoute2();

    public boolean setRoutes(ArrayList routes);

    public boolean isReady();

    public ChatItem2 nextRoute();
}
