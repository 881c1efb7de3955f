/*
 * Registers a domain with selected groups and exposes the backing data store.
 */
package unnamed;

import java.util.List;

public interface Registrar {

    public int register(String domain, List selectedGroups);

    public DataStore getStore();

}
