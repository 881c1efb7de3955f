package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Where the contact repository's sync stands: its state (0 finished, 1 contacts rewritten, 2
 * numbers looked up, 3 indexed), the time of the last refresh, the index slot in use (-1 none yet)
 * and the last contact record whose numbers were looked up (-1 none).
 */
class SyncMetadata {
	private int state;
	private long lastRefresh;
	private int currentSlot = -1;
	private int lastIndexed = -1;

	int getState() {
		return state;
	}

	void setState(int state) {
		this.state = state;
	}

	long getLastRefresh() {
		return lastRefresh;
	}

	void setLastRefresh(long lastRefresh) {
		this.lastRefresh = lastRefresh;
	}

	int getCurrentSlot() {
		return currentSlot;
	}

	void toggleSlot() {
		currentSlot = currentSlot == 0 ? 1 : 0;
	}

	int getLastIndexed() {
		return lastIndexed;
	}

	void setLastIndexed(int lastIndexed) {
		this.lastIndexed = lastIndexed;
	}

	byte[] serialize() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeInt(state);
			out.writeLong(lastRefresh);
			out.writeInt(currentSlot);
			out.writeInt(lastIndexed);
		} catch (IOException e) {
			throw new Error(e);
		}
		return bytes.toByteArray();
	}

	/**
	 * A record that cannot be read leaves the values as they are.
	 */
	void load(byte[] data) {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		try {
			int state = in.readInt();
			long lastRefresh = in.readLong();
			int currentSlot = in.readInt();
			int lastIndexed = in.readInt();
			this.state = state;
			this.lastRefresh = lastRefresh;
			this.currentSlot = currentSlot;
			this.lastIndexed = lastIndexed;
		} catch (IOException e) {
			Log2.error("SyncMetadata::load", e);
		}
	}
}
