package unnamed;

/**
 * Something that can be held while the application is in the background.
 */
public interface Pausable {
    void setPaused(boolean paused);
}
