/*
 * Command that, when the model allows avatar changes, navigates to the model's avatar route
 * through the controller's application context.
 */
package unnamed;

class EditAvatarAction extends Command {

    final EditProfileController controller;
    final EditProfileModel model;

    EditAvatarAction(EditProfileController controller, EditProfileModel model) {
        this.controller = controller;
        this.model = model;
    }

    @Override
    public void execute() {
        // execute checks canExecute again, so a call made while avatar changes are not allowed
        // does nothing.
        if (canExecute()) {
            this.controller.applicationContext.attachView(this.model.getAvatarRoute());
        }
    }

    @Override
    public boolean canExecute() {
        return this.model.canChangeAvatar();
    }

}
