package unnamed;

/**
 * Work done on ShutdownThread when AccountManager.setPolling(false) reports that the application
 * went to the background, where the process may be killed without further notice.
 */
final class Shutdown {

    private Shutdown() {
    }

    /**
     * Writes the settings changed since the last save; AppConfig.save does nothing when none are.
     */
    static void perform() {
        AppConfig.getInstance().save();
    }
}
