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
        // Saves only when canSave() is true, then navigates to the route returned by save().
        if (isEnabled()) {
            this.controller.applicationContext.navigate(this.model.save());
        }
    }

    @Override
    public boolean isEnabled() {
        return this.model.canSave();
    }
}
