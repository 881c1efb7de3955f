package unnamed;

import java.util.Vector;

/**
 * Model of the country code list: the countries with their dialing codes (StringPair of name and
 * code) that the list offers.
 */
public class AutoCompleteCache extends WeakObservable {
    private Vector cache = new Vector();

    public void setCache(Vector cache) {
        this.cache = cache != null ? cache : new Vector();
        notifyObservers();
    }

    /** The entries the list shows. */
    public Vector filter() {
        return cache;
    }
}
