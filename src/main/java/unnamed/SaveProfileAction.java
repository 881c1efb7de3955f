/*
 * Command enabled while the model can save. Running it saves through the model and attaches the
 * route that save returns.
 */
package unnamed;

class SaveProfileAction extends Command {

    final EditProfileController controller;
    final EditProfileModel model;

    SaveProfileAction(EditProfileController controller, EditProfileModel model) {
        this.controller = controller;
        this.model = model;
    }

    @Override
    public void execute() {
        if (canExecute()) {
            this.controller.applicationContext.attachView(this.model.save());
        }
    }

    @Override
    public boolean canExecute() {
        return this.model.canSave();
    }
}
