package unnamed;

/**
 * What a route controller hands back for a route: started once by the application.
 */
public interface RouteDelegate {
    void start(ApplicationControl applicationControl) throws RouteStartException;
}
