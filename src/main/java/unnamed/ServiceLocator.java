package unnamed;

import java.util.Hashtable;

/**
 * A static registry keyed by interface name. A later registration for the same interface replaces
 * the earlier one, and each Hashtable call is synchronized.
 */
public class ServiceLocator {
    private static Hashtable registry = new Hashtable();

    /**
     * Registers an implementation for the specified interface
     * @param intrface interface
     * @param implementation implementing instance
     */
    public static void registerInstance(Class intrface, Object implementation) {
        if (intrface == null) {
            throw new IllegalArgumentException("intrface is required");
        }

        if (implementation == null) {
            throw new IllegalArgumentException("clazz is required");
        }

        if (!intrface.isInterface()) {
            throw new IllegalArgumentException("intrface must be an interface");
        }

        if (!intrface.isInstance(implementation)) {
            throw new IllegalArgumentException(implementation.getClass().getName() + " does not implement " + intrface.getName());
        }

        // Kind 0 stores the instance itself; create returns that same object on every lookup.
        registry.put(intrface.getName(), new ServiceBinding(implementation, 0));
    }

    /**
     * Registers an factory which creates an instance of a provider for the specified interface
     * @param intrface interface
     * @param factory factory which creates provider that implements the class
     */
    public static void registerFactory(Class intrface, OtrException factory) {
        if (intrface == null) {
            throw new IllegalArgumentException("intrface is required");
        }

        if (factory == null) {
            throw new IllegalArgumentException("implementation is required");
        }

        if (!intrface.isInterface()) {
            throw new IllegalArgumentException("intrface must be an interface");
        }

        // Kind 2 stores the factory. The factory is not checked against the interface, and its
        // create() runs on every lookup.
        registry.put(intrface.getName(), new ServiceBinding(factory, 2));
    }

    /**
     * Creates an instance of the specified interface
     * @param intrface interface of requested instance
     * @throws java.lang.IllegalAccessException under JDK spec
     * @throws java.lang.InstantiationException under JDK spec
     * @return provider implementing interface
     */
    public static Object create(Class intrface) throws IllegalAccessException, InstantiationException {
        // A null interface throws NullPointerException here, before the registration check.
        final ServiceBinding linker = (ServiceBinding) registry.get(intrface.getName());
        if (linker == null) {
            throw new IllegalArgumentException(intrface.getName() + " is not registered");
        }

        // kind 0: instance, 1: class to instantiate, 2: factory
        return linker.kind == 0 ? linker.target : linker.kind == 1 ? ((Class) linker.target).newInstance() : linker.kind == 2 ? ((OtrException) linker.target).create() : null;
    }
}
