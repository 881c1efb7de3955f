package io;

import net.jalvovia.HttpResource;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * Archive store
 */
public interface ArchiveStore extends HttpResource {
	
	/**
	 * Opens an InputStream for reading from this record file
	 */
	public InputStream openInputStream() throws IOException;
	
	/**
	 * Opens an OutputStream for writing to this record file
	 */
	public OutputStream openOutputStream() throws IOException;

	/**
	 * Like the other open methods, this may fail with IOException.
	 */
	public DataOutputStream openDataOutput() throws IOException;

	public boolean exists();
	/**
	 * Returns the number of bytes in this record file
	 */
	public long fileSize() throws IOException;
	
	/**
	 * Declares IOException like fileSize and create; this interface does not fix the element type of
	 * the Enumeration.
	 */
	public Enumeration list() throws IOException;
	
	/**
	 * Creates this record file, empty
	 */
	public void create() throws IOException;
	/**
	 * Tests if the abstract pathname denotes a directory
	 */
	boolean isDirectory ();
	/**
	 * Deletes this record file
	 */
	void delete() throws IOException;
	
	/**
	 * Returns the name of this record file
	 */
	String getName();
	
	String getPath();
	
	/**
	 * Get record file modification time in milliseconds
	 */
	long lastModified();
	
	/**
	 * Makes this directory; declares IOException, unlike exists, isDirectory and lastModified.
	 */
	void mkdir() throws IOException;
	
	
}
