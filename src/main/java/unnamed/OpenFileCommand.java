/*
 * Opens a file attachment: the bound value must be a FileTransferModel, and its transfer info is
 * handed to the controller's content handler service.
 */
package unnamed;

/**
 * Command for opening an attachment.
 */
class OpenFileCommand extends ArgumentCommand {
    final ChatViewController controller;

    OpenFileCommand(ChatViewController controller) {
        this.controller = controller;
    }

    @Override
    public void execute(ValueProvider valueProvider) {
        // Both a null provider and a wrongly typed value are reported as NullPointerException, so
        // callers catching that one type see both failures.
        if (valueProvider == null) {
            throw new NullPointerException(
                    "attempt to pass a Null modelBoundObject into openFileCommand"
                            + " in ChatViewController");
        }

        Object modelBoundObject = valueProvider.getValue();

        // A null value also fails the instanceof test; the message includes the rejected value's
        // string form.
        if (modelBoundObject == null
                || !(modelBoundObject instanceof FileTransferModel)) {
            throw new NullPointerException(
                    "attempt to pass invalid data into openFileCommand"
                            + " in ChatViewController: " + modelBoundObject);
        }
        // Get the file attachment from FileTransferModel
        FileAttachment fileAttachment = ((FileTransferModel) modelBoundObject)
                .getTransferInfo();

        openFile(fileAttachment);
    }

    private void openFile(FileAttachment fileAttachment) {
        controller.getContentHandlerService().handleContent(fileAttachment);
    }

    @Override
    public boolean canExecute(ValueProvider valueProvider) {
        // Always true, so the type checks happen only inside execute.
        return true;
    }
}
