/*
 * Drives the profile editing screen. The constructor checks and stores the routes, account, layout
 * and editable flag. createViewModel copies them into a new EditProfileModel. onBindView attaches
 * commands for next, back, save and avatar to the EditProfileView. The avatar-too-big flag shows
 * as an error whether it is set before the model exists or after. The start, stop, pause and
 * resume hooks do nothing.
 */
package unnamed;

public class EditProfileController extends AbstractPresenter {

    private ProfileLayout screenConfig;
    private MutableAccount account;
    private ChatItem2 nextRoute;
    private ChatItem2 previousRoute;
    protected ChatItem2 editAvatarRoute;
    private boolean avatarTooBig;
    private boolean editable;

    /**
     * Shorthand for the full constructor with no previous route. previousRoute is the only
     * argument allowed to be null.
     */
    public EditProfileController(ProfileLayout screenConfig, MutableAccount account, ChatItem2 nextRoute,
                                 ChatItem2 avatarRoute, boolean editable) {
        this(screenConfig, account, nextRoute, avatarRoute, null, editable);
    }

    public EditProfileController(ProfileLayout screenConfig, MutableAccount account, ChatItem2 nextRoute,
                                 ChatItem2 avatarRoute, ChatItem2 previousRoute, boolean editable) {
        super();

        // The first null argument found throws a NullPointerException, and no field has been
        // assigned by then.
        if (screenConfig == null) {
            throw new NullPointerException("screenConfig null in creation of EditProfileViewController");
        }
        if (account == null) {
            throw new NullPointerException("account null in creation of EditProfileViewController");
        }
        if (nextRoute == null) {
            throw new NullPointerException("nextRoute null in creation of EditProfileViewController");
        }
        if (avatarRoute == null) {
            throw new NullPointerException("editAvatarRoute null in creation of EditProfileViewController");
        } else {
            this.previousRoute = previousRoute;
            this.screenConfig = screenConfig;
            this.account = account;
            this.nextRoute = nextRoute;
            this.editAvatarRoute = avatarRoute;
            this.editable = editable;
        }
    }

    @Override
    protected void onStart() {
    }

    @Override
    protected ControllerModel createViewModel() {
        EditProfileModel model = new EditProfileModel();
        // A flag set before this model existed is carried into it here. setAvatarTooBig covers the
        // case where the model already exists.
        if (avatarTooBig) {
            model.showError(Messages.getString("message.avatarTooBig"));
        }
        model.setPreviousRoute(previousRoute);
        model.setNextRoute(nextRoute);
        model.setEditAvatarRoute(editAvatarRoute);
        model.setAccount(account);
        model.setScreenConfig(screenConfig);
        model.setEditable(editable);
        return model;
    }

    @Override
    protected Class getViewClass() {
        return EditProfileView.class;
    }

    @Override
    protected void onBindView() {
        EditProfileView view = (EditProfileView) this.view;
        EditProfileModel viewModel = (EditProfileModel) this.viewModel;
        // Each bind call creates a new command that holds this controller and the current view
        // model. The commands therefore read state from the model at run time, not at bind time.
        bindNextAction(view, viewModel);
        bindCancelAction(view, viewModel);
        bindSaveAction(view, viewModel);
        bindSaveAction(view, viewModel);
        bindAvatarAction(view, viewModel);
    }

    private void bindAvatarAction(EditProfileView view, EditProfileModel viewModel) {
        view.setAvatarCommand(new EditAvatarAction(this, viewModel));
    }

    private void bindSaveAction(EditProfileView view, EditProfileModel viewModel) {
        view.setSaveCommand(new SaveProfileAction(this, viewModel));
    }

    private void bindNextAction(EditProfileView view, EditProfileModel viewModel) {
        view.setProfileCommand(new ConditionalTask(this, viewModel));
    }

    private void bindCancelAction(EditProfileView view, EditProfileModel viewModel) {
        view.setBackCommand(new CancelAction(this));
    }

    @Override
    protected void onStop() {
    }

    @Override
    protected void onPause() {
    }

    @Override
    protected void onResume() {
    }

    /**
     * Stores the flag for models created later. When a model already exists and the flag is true,
     * the error is shown on it at once. Passing false clears the flag but does not remove an error
     * that is already shown.
     */
    public void setAvatarTooBig(boolean value) {
        this.avatarTooBig = value;
        if (value && this.viewModel != null) {
            ((EditProfileModel) this.viewModel).showError(Messages.getString("message.avatarTooBig"));
        }
    }
}
