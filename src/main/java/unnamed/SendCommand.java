package unnamed;

/**
 * Accepts the avatar and goes on.
 */
class SendCommand extends Command {
    private final ConversationRoute route;

    SendCommand(ConversationRoute route) {
        this.route = route;
    }

    public void execute() {
        route.applicationContext.attachView(route.routeNext);
    }
}
