package unnamed;

/**
 * Model of the welcome screen: whether the service's own features, its terms and privacy policy,
 * are offered.
 */
public class WelcomeViewModel extends WeakObservable {
    private boolean featureEnabled;

    public void setFeatureEnabled(boolean enabled) {
        if (enabled != featureEnabled) {
            featureEnabled = enabled;
            notifyObservers();
        }
    }

    public boolean isLockEnabled() {
        return featureEnabled;
    }

    public boolean canViewTerms() {
        return featureEnabled;
    }
}
