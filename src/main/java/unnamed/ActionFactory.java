/*
 * Declares a factory that builds a RouteDelegate from an ActionKey and a SettingsMap.
 */
package unnamed;

import util.SettingsMap;

public interface ActionFactory {
    RouteDelegate createAction(ActionKey a, SettingsMap m);
}
