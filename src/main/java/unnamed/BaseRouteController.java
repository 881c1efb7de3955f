/*
 * Shared base for route controllers that keeps the ApplicationControl they act on.
 */
package unnamed;

public abstract class BaseRouteController implements ActionFactory {
    protected ApplicationControl route;

    public void setRoute(ApplicationControl route) {
        this.route = route;
    }
}
