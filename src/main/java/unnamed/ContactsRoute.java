package unnamed;

/**
 * PROFILE/BROWSE_FILES: no file browser ships with the application, so this returns to where the
 * profile was opened from.
 */
class ContactsRoute implements RouteDelegate {
    private final ProfileRouteHandler handler;

    ContactsRoute(ProfileRouteHandler handler) {
        this.handler = handler;
    }

    public void start(ApplicationControl applicationControl) {
        applicationControl.attachView(handler.profileRoute);
    }
}
