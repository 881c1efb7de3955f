package unnamed;

import app.route.AccountSaveRouteDelegate;

/**
 * PROFILE/SAVE: stores the edited account, then returns to where the profile was opened from.
 */
class ChatRoute implements RouteDelegate {
    private final ProfileRouteHandler handler;
    private final MutableAccount account;

    ChatRoute(ProfileRouteHandler handler, MutableAccount account) {
        this.handler = handler;
        this.account = account;
    }

    public void start(ApplicationControl applicationControl) throws RouteStartException {
        new AccountSaveRouteDelegate(account, handler.profileRoute).start(applicationControl);
    }
}
