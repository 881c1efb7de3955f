package unnamed;

/**
 * Leaves the avatar as it was.
 */
class BackCommand extends Command {
    private final ConversationRoute route;

    BackCommand(ConversationRoute route) {
        this.route = route;
    }

    public void execute() {
        route.applicationContext.attachView(route.routeBack);
    }
}
