package unnamed;

/**
 * A step from the profile editor: where it goes, and whether it can be taken now.
 */
public interface ProfileAction {
    ChatItem2 getRoute();

    boolean isAvailable();
}
