package app.files;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import io.ArchiveStore;

public class FileConnection implements ArchiveStore {
	OutputStream output;
	InputStream input;
	File file;
	DataInputStream dataInput;
	DataOutputStream dataOutput;
	String url;

	public FileConnection(String url, int readOnly) {
		this.url = url;

		final String PROTO = "file://";
		String path = url.substring(PROTO.length());
		System.out.println("opening file " + path);

		if ("//".equals(path)) {
			path = "/";
		}

		this.file = new File(path);
	}

	@Override
	public void create() throws IOException {
		file.createNewFile();
	}

	@Override
	public void delete() throws IOException {
		// A failed delete is an error only if the file still exists, so deleting a missing file
		// succeeds silently.
		if (!file.delete() && file.exists()) {
			throw new IOException("Could not delete " + file.getAbsolutePath());
		}
	}

	@Override
	public boolean exists() {
		return file.exists();
	}

	@Override
	public long fileSize() throws IOException {
		return file.length();
	}

	@Override
	public String getName() {
		String filename = file.getName();

		int pos = filename.lastIndexOf('/');
		if (pos != -1) {
			return filename.substring(pos);
		}
		return filename;
	}

	@Override
	public String getPath() {
		return url;
	}

	@Override
	public boolean isDirectory() {
		return file.isDirectory();
	}

	@Override
	public long lastModified() {
		return file.lastModified();
	}

	@Override
	public Enumeration list() throws IOException {
		// listFiles returns null both for a missing path and for a plain file, hence the combined
		// message.
		File[] files = file.listFiles();
		if (files == null) {
			throw new IOException(file.getAbsolutePath()
					+ " does not exist or is not a directory.");
		}

		Vector keys = new Vector(files.length);
		for (int i = 0; i < files.length; i++) {
			File child = files[i];

			// Don't list directories or hidden files
			if (child.isDirectory() || child.isHidden()) {
				continue;
			}

			// Only bare names are collected, not paths; listEntries prefixes them with the store
			// path itself.
			keys.addElement(child.getName());
		}

		return keys.elements();
	}

	@Override
	public void mkdir() throws IOException {
		// Succeeds when the directory already exists, since mkdir returns false in that case.
		if (!file.mkdir() && !file.isDirectory()) {
			throw new IOException("Could not create directory " + file.getAbsolutePath());
		}
	}

	@Override
	public DataOutputStream openDataOutput() throws IOException {
		this.dataOutput = new DataOutputStream(openOutputStream());
		return this.dataOutput;
	}

	@Override
	public InputStream openInputStream() throws IOException {
		this.input = new FileInputStream(file);
		return this.input;
	}

	@Override
	public OutputStream openOutputStream() throws IOException {
		// FileOutputStream truncates an existing file, so writes replace its content instead of
		// appending.
		this.output = new FileOutputStream(file);
		return this.output;
	}

	@Override
	public void close() throws IOException {
		// Wrappers are closed before the raw streams beneath them, and each field is nulled so a
		// second close does nothing further.
		if (dataOutput != null) {
			dataOutput.close();
			dataOutput = null;
		}

		if (dataInput != null) {
			dataInput.close();
			dataInput = null;
		}

		if (output != null) {
			output.close();
			output = null;
		}

		if (input != null) {
			input.close();
			input = null;
		}
	}
}
