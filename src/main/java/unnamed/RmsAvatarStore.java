package unnamed;

import app.services.ImageUtilLocator;
import closing.OutputStream2;
import closing.RecordEnumerator;
import closing.RecordStoreException;
import closing.RecordStoreFactory;
import codec.barcode.Picture;
import xmpp.stream.Jid;
import xmpp.stream.MediaType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The avatars of one account's contacts, one record each (bare JID, image type, image bytes), kept
 * in the record store "Avatars" + account id.
 */
public class RmsAvatarStore implements AvatarProvider {
	private final RecordStoreFactory storeManager;
	private final int accountId;
	private OutputStream2 store;
	/** Bare JID to record id, read from the store on first use. */
	private Map recordIds;

	public RmsAvatarStore(RecordStoreFactory recordStoreFactory, Account account) {
		storeManager = recordStoreFactory;
		accountId = account.getAccountId();
	}

	private void open() throws RecordStoreException, IOException {
		if (store == null) {
			store = storeManager.open("Avatars" + accountId, true);
			recordIds = new HashMap();
			RecordEnumerator records = store.enumerateRecords(null, null, false);
			try {
				while (records.hasNextElement()) {
					int id = records.nextRecordId();
					recordIds.put(new DataInputStream(new ByteArrayInputStream(store.getRecord(id))).readUTF(), new Integer(id));
				}
			} finally {
				records.destroy();
			}
		}
	}

	@Override
	public synchronized Avatar getAvatar(Jid jid) {
		try {
			open();
			Integer id = (Integer) recordIds.get(jid.getBareJid());
			if (id == null) {
				return null;
			}
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id.intValue())));
			in.readUTF();
			MediaType type = MediaType.fromMimeType(in.readUTF());
			byte[] data = new byte[in.readInt()];
			in.readFully(data);
			return new Avatar(data, type);
		} catch (Exception e) {
			Log2.error("RmsAvatarStore::getAvatar", e);
			return null;
		}
	}

	@Override
	public synchronized void setAvatar(Jid jid, Picture picture) {
		try {
			open();
			byte[] data = ImageUtilLocator.getImageUtil().toByteArray(picture);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF(jid.getBareJid());
			out.writeUTF(MediaType.PNG.toString());
			out.writeInt(data.length);
			out.write(data);
			byte[] record = bytes.toByteArray();
			Integer id = (Integer) recordIds.get(jid.getBareJid());
			if (id == null) {
				recordIds.put(jid.getBareJid(), new Integer(store.addRecord(record, 0, record.length)));
			} else {
				store.setRecord(id.intValue(), record, 0, record.length);
			}
		} catch (Exception e) {
			Log2.error("RmsAvatarStore::setAvatar", e);
		}
	}

	/**
	 * Forgets the contact's avatar, as the contacts manager does when a contact is removed or its
	 * vCard has no photo; tells whether there was one.
	 */
	@Override
	public synchronized boolean hasAvatar(Jid jid) {
		try {
			open();
			Integer id = (Integer) recordIds.remove(jid.getBareJid());
			if (id == null) {
				return false;
			}
			store.deleteRecord(id.intValue());
			return true;
		} catch (Exception e) {
			Log2.error("RmsAvatarStore::hasAvatar", e);
			return false;
		}
	}
}
