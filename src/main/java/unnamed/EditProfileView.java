package unnamed;

/**
 * The profile editor: go on, change the avatar, save, or go back.
 */
public interface EditProfileView extends ViewInterface {
    void setProfileCommand(Command command);

    void setAvatarCommand(Command command);

    void setSaveCommand(Command command);

    void setBackCommand(Command command);
}
