/*
 * A contract for starting phonebook observation against a data store and for requesting a refresh.
 */
package unnamed;

public interface PhonebookWatcher{
	public void refresh();

	public void start(DataStore store, net.jalvovia.ConnectionParams callback);
}
