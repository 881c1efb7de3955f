package io;

import util.ObjectComparator;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A name/string processing helper for key/value store implementations
 */
public interface StorageLocator {
	/**
	 * Only encodeKey, listEntries and makeDirectories declare IOException; callers of the other
	 * methods need not handle it.
	 */
	File resolveFile(String rootDir, String encodedKey, String ttlSuffix);
	String normalizeName(String rootDir);
	String buildNameWithIndex(String fileName, int index);
	String combinePath(String path, String name);
	String encodeKey(String encodedKey, byte[] key) throws IOException;
	String joinNames(Vector keys);
	/**
	 * Takes an ObjectComparator that may be used to order the entries.
	 */
	Enumeration listEntries(String rootDir, ObjectComparator compare) throws IOException;
	void bindFile(String rootDir, File rootFile);
	String[] listNames();
	String getRootDir();
	String resolveAlias(String storeName);
	String getSeparator();
	String stripSuffix(String rootDir);
	String getParentName(String encodedKey);
	void makeDirectories(String name) throws IOException;
	String decodeName(String encodedKey);
	String makeKey(String path);
	
}
