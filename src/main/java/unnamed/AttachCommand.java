package unnamed;

/**
 * Picks a file for the avatar.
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
