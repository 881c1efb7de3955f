package unnamed;

/**
 * A route target: a name and the controller class that handles its actions. One instance per
 * target, compared by identity.
 */
public final class RouteDefinition {
    private final String name;
    private final Class controllerClass;

    public RouteDefinition(String name, Class controllerClass) {
        this.name = name;
        this.controllerClass = controllerClass;
    }

    public String getKey() {
        return name;
    }

    public Class getControllerClass() {
        return controllerClass;
    }

    public String toString() {
        return name;
    }
}
