package io;

/**
 * What a directory listing tells of one file: its name, its full path (url), its size in bytes,
 * its modification time in milliseconds, and whether it is a directory.
 */
public class FileInfo {
	public String name;
	public String path;
	public long length;
	public long lastModified;
	public boolean isDirectory;
}
