package unnamed;

/**
 * The values a user picked from a list, first one first.
 */
public interface SelectionValue {
    String[] getValues();
}
