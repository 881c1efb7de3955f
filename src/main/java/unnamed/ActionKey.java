package unnamed;

/**
 * An action of a route, compared by identity: one instance per constant in ActionKeys.
 */
public final class ActionKey {
    private final String label;

    public ActionKey(String label) {
        this.label = label;
    }

    public String toString() {
        return label;
    }
}
