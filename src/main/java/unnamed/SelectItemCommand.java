/*
 * Forwards a Long bound value to the view model as its last activity, but only when the view
 * model's canSend accepts that value.
 */
package unnamed;

/**
 * Command that passes a Long model value to the view model.
 */
class SelectItemCommand extends ArgumentCommand {

    final ChatViewController controller;

    SelectItemCommand(ChatViewController controller) {
        this.controller = controller;
    }

    @Override
    public void execute(ValueProvider valueProvider) {
        if (canExecute(valueProvider)) {
            ((ChatViewContract) controller.viewModel)
                    .setLastActivity(((Long) valueProvider.getValue()).longValue());
        }
    }

    @Override
    public boolean canExecute(ValueProvider valueProvider) {
        // A null or non-Long value returns false, so execute ignores it.
        if (!(valueProvider.getValue() instanceof Long)) {
            return false;
        }

        return ((ChatViewContract) controller.viewModel)
                .canSend(((Long) valueProvider.getValue()).longValue());
    }
}
