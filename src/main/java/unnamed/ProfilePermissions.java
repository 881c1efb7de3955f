package unnamed;

/**
 * Which fields of the profile editor are shown, and which of those the user can change.
 */
public class ProfilePermissions {
    private final boolean avatarClickable;
    private final boolean statusVisible;
    private final boolean phoneVisible;

    public ProfilePermissions(boolean avatarClickable, boolean statusVisible, boolean phoneVisible) {
        this.avatarClickable = avatarClickable;
        this.statusVisible = statusVisible;
        this.phoneVisible = phoneVisible;
    }

    public boolean isAvatarVisible() {
        return true;
    }

    public boolean isAvatarClickable() {
        return avatarClickable;
    }

    public boolean isNicknameVisible() {
        return true;
    }

    public boolean isNicknameEditable() {
        return true;
    }

    public boolean isPersonalMessageVisible() {
        return true;
    }

    public boolean isPersonalMessageEditable() {
        return true;
    }

    public boolean isStatusVisible() {
        return statusVisible;
    }

    public boolean isStatusClickable() {
        return statusVisible;
    }

    public boolean isPhoneVisible() {
        return phoneVisible;
    }
}
