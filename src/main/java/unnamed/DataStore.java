/*
 * Declares a store of entries that can be queried a page at a time and configured with
 * credentials, a page size and connection parameters. The store notifies registered listeners when
 * it suspends or resumes.
 */
package unnamed;

import java.util.Enumeration;
import net.jalvovia.ConnectionParams;

public interface DataStore {

    public interface StoreListener {
        public void onSuspend();

        public void onResume();
    }

    public boolean isLoaded();

    public Enumeration queryEntries(String entryClass, int pageSize,
            Query query) throws RepositoryException;

    public void addListener(StoreListener listener);

    public void setEnabled(ConnectionParams params, boolean enabled);

    public int getHomeRoute2();

    public void setCredentials(String email, String password);

    public void setPageSize(int pageSize);
}
