/*
 * Contract for a string key-value store with removal and size, where every operation may throw
 * IOException.
 */
package net.jalvovia;

import java.io.IOException;

public interface Store extends ByteKey {

	public void put(String key, String value) throws IOException;

	public String get(String key) throws IOException;

	public void remove(String key) throws IOException;

	public int size() throws IOException;

}
