package otr;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import unnamed.Persistable;

/**
 * Encrypted data and the initialization vector it was encrypted with. In its byte form the 16
 * byte vector comes first, then the data.
 */
public class CipherResult implements Persistable {
	private static final int IV_LENGTH = 16;

	private byte[] data;
	private byte[] iv;

	public CipherResult() {
	}

	public CipherResult(byte[] data, byte[] iv) {
		this.data = data;
		this.iv = iv;
	}

	/**
	 * Splits the byte form back into vector and data.
	 */
	public CipherResult(byte[] bytes) {
		this.iv = new byte[IV_LENGTH];
		this.data = new byte[bytes.length - IV_LENGTH];
		System.arraycopy(bytes, 0, iv, 0, IV_LENGTH);
		System.arraycopy(bytes, IV_LENGTH, data, 0, data.length);
	}

	public byte[] getData() {
		return data;
	}

	public byte[] getIv() {
		return iv;
	}

	public byte[] getBytes() {
		byte[] bytes = new byte[iv.length + data.length];
		System.arraycopy(iv, 0, bytes, 0, iv.length);
		System.arraycopy(data, 0, bytes, iv.length, data.length);
		return bytes;
	}

	public void writeFields(DataOutputStream out) throws IOException {
		out.writeInt(iv.length);
		out.write(iv);
		out.writeInt(data.length);
		out.write(data);
	}

	public void readFields(DataInputStream in) throws IOException {
		iv = new byte[in.readInt()];
		in.readFully(iv);
		data = new byte[in.readInt()];
		in.readFully(data);
	}
}
