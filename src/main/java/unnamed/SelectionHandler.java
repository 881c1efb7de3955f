/*
 * Argument command that stores the first value of the selection it receives as the chat view
 * model's alias. It is enabled only while the view model is ready.
 */
package unnamed;

class SelectionHandler extends ArgumentCommand {

    final ChatViewController screen;

    SelectionHandler(ChatViewController controller) {
        this.screen = controller;
    }

    @Override
    public void execute(ValueProvider valueProvider) {
        SelectionValue value = (SelectionValue) valueProvider.getValue();
        ((ChatViewContract) this.screen.viewModel).setAlias(value.getValues()[0]);
    }

    @Override
    public boolean canExecute(ValueProvider valueProvider) {
        return ((ChatViewContract) this.screen.viewModel).isReady();
    }
}
