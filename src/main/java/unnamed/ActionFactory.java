package unnamed;

/**
 * Builds the application action described by a spec and a settings map.
 */
public interface ActionFactory {
    ApplicationAction createAction(ActionSpec a, Util.SettingsMap m);
}
