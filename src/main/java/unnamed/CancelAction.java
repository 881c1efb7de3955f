package unnamed;

/**
 * Leaves the profile editor for the route it came from; there is none during setup.
 */
class CancelAction extends Command {
    final EditProfileController controller;

    CancelAction(EditProfileController controller) {
        this.controller = controller;
    }

    @Override
    public void execute() {
        if (canExecute()) {
            controller.applicationContext.attachView(((EditProfileModel) controller.viewModel).getPreviousRoute());
        }
    }

    @Override
    public boolean canExecute() {
        return controller.viewModel != null && ((EditProfileModel) controller.viewModel).getPreviousRoute() != null;
    }
}
