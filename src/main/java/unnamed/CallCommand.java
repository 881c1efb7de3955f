package unnamed;

/**
 * Takes the avatar from another source.
 */
class CallCommand extends Command {
    private final ConversationRoute route;

    CallCommand(ConversationRoute route) {
        this.route = route;
    }

    public void execute() {
        route.applicationContext.attachView(route.routeSkip);
    }
}
