package unnamed;

/**
 * What a component registration hands back.
 */
public interface RegistrationHandle {
}
