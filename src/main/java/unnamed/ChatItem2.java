package unnamed;

import util.SettingsMap;

/**
 * A route: the target, the action on it and the arguments handed to its controller. A null
 * argument map becomes an empty one, so controllers and callers can always add to it.
 */
public class ChatItem2 {
    private final RouteDefinition target;
    private final ActionKey action;
    private final SettingsMap params;

    public ChatItem2(RouteDefinition target, ActionKey action, SettingsMap params) {
        this.target = target;
        this.action = action;
        this.params = params != null ? params : new SettingsMap();
    }

    public RouteDefinition getTarget() {
        return target;
    }

    public ActionKey getAction() {
        return action;
    }

    public SettingsMap getParams() {
        return params;
    }

    public String toString() {
        return target + "/" + action;
    }
}
