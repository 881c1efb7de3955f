package unnamed;

/**
 * Picks a file for the avatar; the view's attach and call commands both take this way.
 */
class AttachCommand extends Command {
    private final ConversationRoute route;

    AttachCommand(ConversationRoute route) {
        this.route = route;
    }

    public void execute() {
        route.applicationContext.attachView(route.routeSkip);
    }
}
