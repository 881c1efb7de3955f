package unnamed;

/**
 * A listener registered with a contacts manager (AccountAware).
 */
public interface ContactsListener {
}
