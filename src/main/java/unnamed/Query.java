package unnamed;

/**
 * Options of a DataStore query; a null Query asks for every matching entry.
 */
public interface Query {
}
