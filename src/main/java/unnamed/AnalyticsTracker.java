package unnamed;

/**
 * Reports user events to the analytics service.
 */
public interface AnalyticsTracker {
    void trackEvent(String category, String action, String label, Long value);

    void stopSession();
}
