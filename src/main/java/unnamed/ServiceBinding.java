package unnamed;

/**
 * A ServiceLocator entry: the target and its kind (0 instance, 1 class, 2 factory).
 */
public class ServiceBinding {
    final Object target;
    final int kind;

    ServiceBinding(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }
}
