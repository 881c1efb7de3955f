package unnamed;

import java.util.Hashtable;

/**
 * A Hashtable whose keys can be taken as an array.
 */
public class KeyTable extends Hashtable {
	public Object[] keyArray() {
		return keySet().toArray();
	}
}
