/*
 * Defines the named routes, each binding a route name to the class that handles its actions. For
 * example, ROSTER maps "roster" to RosterRouteController, which builds its screen targets from
 * these same constants.
 */
package unnamed;

public final class Routes {
    public static final RouteDefinition ROSTER = new RouteDefinition("roster", RosterRouteController.class);
    public static final RouteDefinition PROFILE = new RouteDefinition("profile", ProfileRouteHandler.class);
    public static final RouteDefinition SETUP = new RouteDefinition("setup", SetupRouter.class);
    public static final RouteDefinition CONTACT = new RouteDefinition("contact", ContactRouteController.class);
    public static final RouteDefinition CHAT = new RouteDefinition("chat", ContactActionRouter.class);
    public static final RouteDefinition PREFERENCES = new RouteDefinition("preferences", MainRouter.class);
    public static final RouteDefinition ADDRESS_BOOK = new RouteDefinition("address book", RouteBackHandler.class);
    public static final RouteDefinition CALL = new RouteDefinition("call", CallPresenterFactory.class);
}
