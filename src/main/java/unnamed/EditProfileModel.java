package unnamed;

import app.services.ImageUtilLocator;
import codec.barcode.Picture;
import util.StringUtils;
import xmpp.stream.MediaType;

/**
 * Model of the profile editor: the nickname, personal message, status and avatar of an account,
 * written into the account when saved.
 */
public class EditProfileModel extends WeakObservable implements ProfileAction {
    private ChatItem2 previousRoute;
    private ChatItem2 nextRoute;
    private ChatItem2 editAvatarRoute;
    private MutableAccount account;
    private boolean editable;
    private String nickname = "";
    private String personalMessage = "";
    private CustomStatus status;
    private Picture avatar;

    /** The profile screen shows no error text; observers are told to refresh. */
    public void showError(String error) {
        notifyObservers();
    }

    public void setPreviousRoute(ChatItem2 previousRoute) {
        this.previousRoute = previousRoute;
    }

    public ChatItem2 getPreviousRoute() {
        return previousRoute;
    }

    public void setNextRoute(ChatItem2 nextRoute) {
        this.nextRoute = nextRoute;
    }

    public void setEditAvatarRoute(ChatItem2 editAvatarRoute) {
        this.editAvatarRoute = editAvatarRoute;
    }

    /**
     * The fields start from the account's nickname, presence message and availability.
     */
    public void setAccount(MutableAccount account) {
        this.account = account;
        nickname = StringUtils.nullToEmpty(account.getResource());
        personalMessage = StringUtils.nullToEmpty(account.getPresenceMessage());
        ContactList statuses = getStatuses();
        for (int i = 0; statuses != null && i < statuses.size(); i++) {
            CustomStatus s = (CustomStatus) statuses.get(i);
            if (status == null || s.getAvailability() == account.getPresenceStatus()) {
                status = s;
                if (s.getAvailability() == account.getPresenceStatus()) {
                    break;
                }
            }
        }
    }

    /** The screen's layout is the view's own; the model keeps nothing of it. */
    public void setScreenConfig(ProfileLayout screenConfig) {
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /** Editable is set for the first profile of a new account. */
    public boolean isSetupMode() {
        return editable;
    }

    public ProfilePermissions getPermissions() {
        return new ProfilePermissions(canChangeAvatar(), true, account.getAccountType() == AccountTypes.PRIMARY_TYPE);
    }

    public String getUsername() {
        return account.getUsername();
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        if (!nickname.equals(this.nickname)) {
            this.nickname = nickname;
            notifyObservers();
        }
    }

    public String getPersonalMessage() {
        return personalMessage;
    }

    public void setPersonalMessage(String personalMessage) {
        if (!personalMessage.equals(this.personalMessage)) {
            this.personalMessage = personalMessage;
            notifyObservers();
        }
    }

    /** The statuses the user can choose from. */
    public ContactList getStatuses() {
        return AppConfig.getInstance().getSortedRoster();
    }

    public CustomStatus getStatus() {
        return status;
    }

    public void setStatus(CustomStatus status) {
        if (status != this.status) {
            this.status = status;
            notifyObservers();
        }
    }

    public Object getAvatar() {
        return avatar;
    }

    public void setAvatar(Picture avatar) {
        this.avatar = avatar;
        notifyObservers();
    }

    public boolean canChangeAvatar() {
        return editAvatarRoute != null;
    }

    public ChatItem2 getAvatarRoute() {
        editAvatarRoute.getParams().setValue("account", account);
        return editAvatarRoute;
    }

    public boolean canSave() {
        return !StringUtils.isBlank(nickname);
    }

    /**
     * Writes the fields into the account and returns the next route, which carries it.
     */
    public ChatItem2 save() {
        account.setNickname(nickname);
        account.setStatus(personalMessage);
        if (status != null) {
            account.setAvailability(status.getAvailability());
        }
        if (avatar != null) {
            account.setAvatar(new Avatar(ImageUtilLocator.getImageUtil().toByteArray(avatar), MediaType.JPEG));
        }
        return getRoute();
    }

    @Override
    public ChatItem2 getRoute() {
        nextRoute.getParams().setValue("account", account);
        return nextRoute;
    }

    @Override
    public boolean isAvailable() {
        return canSave();
    }
}
