/*
 * Keeps a singleton contact directory in record stores, marks phone numbers as registered by
 * posting them to a subscriber-check service, and builds first-name and last-name B-tree indexes
 * for search. setEnabled starts a RepositoryUpdateTask when none is running and the data is not
 * fresh. rewriteContacts, lookupNumbers, buildIndexes and resetIndexes set syncState to states 1,
 * 2, 3 and 0, and each saves it, so progress survives a restart. Index stores come in two slots:
 * new indexes are written to the slot not in use, and resetIndexes switches to that slot.
 * Listeners are held weakly and told to suspend or resume; lock guards the task and metadata, and
 * indexLock guards the live index pair.
 */
package unnamed;

import app.markup.IntegerComparator;
import app.services.FileUtilLocator;
import XmppClient.AsyncOperation;
import XmppClient.ProgressListener;
import closing.OutputStream2;
import closing.RecordEnumerator;
import closing.RecordStoreException;
import closing.RecordStoreFactory;
import closing.ResourceCloser;
import storage.RecordStore;
import net.jalvovia.ConnectionParams;
import net.jalvovia.HttpUrl;
import net.jalvovia.Store;
import text.TokenReader;
import util.Base642;
import util.PhoneNumberUtil;
import util.RedBlackTree;
import util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

public class ContactRepository extends WeakObservable implements ProgressListener,
		DataStore {

	/**
	 * Slot (0 or 1) whose stores back the live indexes; it stays -1 until the metadata names one.
	 */
	private int indexSlot = -1;

	private OutputStream2 contactStore = null;

	SyncMetadata syncState = new SyncMetadata();

	private OutputStream2 metaStore = null;

	private BTree lastNameIndex;

	private BTree firstNameIndex;

	private int countryCode;

	private static ContactRepository instance = new ContactRepository();

	private ConnectionParams connector;

	private AsyncOperation lookupTask;

	/**
	 * Holds WeakReference wrappers around StoreListener objects, so a listener nothing else
	 * references can be collected; the notify methods prune cleared ones.
	 */
	private List listeners = new ArrayList();

	private Object lock = new Object();

	private String authUser;
	private String authPassword;

	private final Object indexLock = new Object();

	private final static String subscriberCheckUrl = "https://"
			+ AppConfig.avatarUrl + "/tks/SubscriberCheck.ashx";

	/**
	 * Shared factory for every store this class opens; setStorage must run before setEnabled or
	 * any step, or each open throws a NullPointerException.
	 */
	private static RecordStoreFactory storage;

	public static void setStorage(RecordStoreFactory rs) {
		storage = rs;
	}

	@Override
	public void setCredentials(String user, String password) {
		authUser = user;
		authPassword = password;
	}

	private ContactRepository() {
	}

	public static ContactRepository getInstance() {
		return instance;
	}

	@Override
	public void setEnabled(ConnectionParams params, boolean force) {
		// Stored before taking the lock, so the parameters are replaced even when no new task
		// starts.
		connector = params;
		synchronized (lock) {
			if (lookupTask == null) {
				loadMetadata();
				// A refresh is skipped only when the state is 0, force is false and the last
				// refresh was under 3600 * 1000 ms ago. A refresh 59 minutes ago is skipped; one
				// 61 minutes ago runs.
				if (syncState.getState() == 0
						&& !force
						&& System.currentTimeMillis()
								- syncState.getLastRefresh() < 3600 * 1000) {
					Log2.debug("No repository refresh - too soon");
				} else {
					lookupTask = new RepositoryUpdateTask(ContactRepository.this);
					lookupTask.addListener(this);
					// run immediately
					lookupTask.start(0);
				}
			}
		}
	}

	private void loadMetadata() {
		// The metadata store is opened and read only while metaStore is null; afterwards the live
		// indexes for the saved slot are loaded.
		if (metaStore == null) {
			synchronized (lock) {
				try {
					metaStore = storage.open("a8d52f9eMetaData", true);
					// A store with more than one record, or a version other than 2, is deleted and
					// recreated empty, so nothing is loaded from it.
					if (metaStore.getNumRecords() > 1
							|| metaStore.version() != 2) {
						// reset to unsynced state
						ResourceCloser.deleteEntry(storage, "a8d52f9eMetaData");
						metaStore = storage.open("a8d52f9eMetaData", true);
					}
					// Only a single-record store holds saved state; an empty store leaves
					// syncState as constructed.
					if (metaStore.getNumRecords() == 1) {
						syncState.load(metaStore.getRecord(1));
					}
					indexSlot = syncState.getCurrentSlot();
					if (indexSlot != -1) {
						// open the indexes
						RecordStore[] ridx = openIndexes(indexSlot);
						synchronized (indexLock) {
							firstNameIndex = new BTree(ridx[0]);
							lastNameIndex = new BTree(ridx[1]);
						}
					}
				} catch (RecordStoreException ioe) {
					// A store failure is only logged; any index that was not yet opened stays
					// null.
					Log2.error("Repository::MetaRead");
				}
			}
		}
	}

	@Override
	public boolean isLoaded() {
		synchronized (indexLock) {
			// True only when both trees exist; while either is null, queryEntries returns an empty
			// result.
			return !(firstNameIndex == null || lastNameIndex == null);
		}
	}

	@Override
	public void setPageSize(int size) {
		// The size value is kept in countryCode, which is used to format phone numbers and is
		// passed to the rewrite callback's onProgress.
		countryCode = size;
	}

	@Override
	public int getHomeRoute2() {
		return countryCode;
	}

	private int otherIndexSlot() {
		// Slot 0 maps to 1, and any other value, including -1, maps to 0.
		return (indexSlot == 0) ? 1 : 0;
	}

	/**
	 * Reads every bucket into a map keyed by contact id; a repeated id replaces the earlier
	 * contact but keeps its first insertion position. The store is then deleted, and the map, the
	 * new store and countryCode are handed to a ServiceCallback that writes them back.
	 */
	final void rewriteContacts() throws Throwable {
		// copy through and delete records
		Log2.debug("Opening store");
		contactStore = storage.open("a8d52f9eContacts", true);
		Map contacts = new LinkedHashMap();
		RecordEnumerator recordIds = contactStore.enumerateRecords(null, null, false);
		try {
			while (recordIds.hasNextElement()) {
				int rc = recordIds.nextRecordId();
				Vector page = readBucket(rc);
				Enumeration inner = page.elements();
				while (inner.hasMoreElements()) {
					Contact2 r = (Contact2) inner.nextElement();
					contacts.put(r.getId(), r);
				}
			}
		} catch (ArrayIndexOutOfBoundsException aib) {
			// store is corrupted
			contacts.clear();
			// An out-of-range read means the bytes are corrupt: what was read is dropped, the
			// store is deleted and the saved activity times are zeroed, and the rewrite goes on
			// with an empty map.
			resetStores();
		}
		Log2.debug("Deleting existing in process contacts");
		ResourceCloser.deleteEntry(storage, "a8d52f9eContacts");
		contactStore = storage.open("a8d52f9eContacts", true);
		ServiceCallback upc = (ServiceCallback) ServiceLocator.create(ServiceCallback.class);
		upc.onData(contacts);
		upc.onResponse(contactStore);
		upc.onProgress(countryCode);
		upc.perform();
		// Reached only if perform returns normally; otherwise the saved state is left as it was.
		syncState.setState(1);
		saveMetadata();
	}

	private void resetStores() {
		ResourceCloser.deleteEntry(storage, "a8d52f9eContacts");
		AppConfig.getInstance().setLastActiveTime(0);
		AppConfig.getInstance().setLastSeenTime(0);
		AppConfig.getInstance().save();
	}

	@Override
	public Enumeration queryEntries(String criteria, int size, Query opts) throws RepositoryException {
		long start = System.currentTimeMillis();
		// A null criteria is rejected; one that is empty after trimming searches only the
		// first-name index.
		if (criteria == null) {
			throw new NullPointerException("Repository::search");
		}
		criteria = criteria.toLowerCase().trim();
		Enumeration output = null;
		BTree bf;
		BTree bl;
		// The references are copied once, so a search keeps using one pair even if resetIndexes
		// swaps the trees meanwhile.
		synchronized (lock) {
			bf = firstNameIndex;
			bl = lastNameIndex;
		}
		// Before any index is loaded, the result is an empty enumeration, not an error.
		if (bf == null || bl == null) {
			output = new Vector().elements();
		} else {
			MatchCounter count = new MatchCounter();
			// Matches from both scans land in one tree ordered by SearchOrderComparator.
			RedBlackTree results = new RedBlackTree(new SearchOrderComparator(this));
			bf.scanFrom(criteria.getBytes(), new FirstNameCallback(this, opts, results, size, count));
			if(!criteria.equals("")) bl.scanFrom(criteria.getBytes(), new LastNameCallback(this, opts, results, size, count));
			Log2.logElapsed("Repository", "search", start);
			// Both callbacks share one MatchCounter. If the total exceeds size, for example 25
			// matches with size 20, the method throws RepositoryException with the criteria, size
			// and count instead of returning results.
			if(count.get() > size) {
				throw new RepositoryException(criteria, size, count.get());
			}
			output = results.iterator();
		}
		return output;
	}

	@Override
	public void onProgress(int status, String desc) {
	}

	@Override
	public void onComplete() {
		// A Throwable from getResult or from a notification is logged, and the remaining
		// notification calls are skipped.
		try {
			lookupTask.getResult();
			notifyObservers();
			notifyReady();
		} catch (Throwable error) {
			Log2.error("Repository::completed", error);
		} finally {
			// Whether or not the task succeeded, the contacts store is closed, the refresh time is
			// saved and the task is detached, so setEnabled can start a new one.
			ResourceCloser.closeQuietly(contactStore);
			synchronized (lock) {
				syncState.setLastRefresh(System.currentTimeMillis());
				saveMetadata();
				lookupTask.removeListener(this);
				lookupTask = null;
			}
		}
	}

	final void lookupNumbers() throws RecordStoreException, IOException {
		// copy through the lookup step
		Log2.debug("Opening store");
		contactStore = storage.open("a8d52f9eContacts", true);
		RecordEnumerator recordIds = contactStore.enumerateRecords(null, null, false);
		// Record ids are sorted ascending, so batches go in id order and lastIndexed can mark the
		// point where a later run resumes.
		RedBlackTree rc = new RedBlackTree(new IntegerComparator());
		while (recordIds.hasNextElement()) {
			rc.add(new Integer(recordIds.nextRecordId()));
		}
		Store first = null;
		try {
			int count = 0;
			Enumeration list = rc.iterator();
			Vector pages = new Vector();
			Vector records = new Vector(30);
			while (list.hasMoreElements()) {
				int current = (((Integer) list.nextElement()).intValue());
				// Ids at or below lastIndexed were saved by an earlier run and are skipped.
				if(syncState.getLastIndexed() < current) {
					Vector page = readBucket(current);
					pages.add(page);
					records.add(new Integer(current));
					// A batch is sent at count 30 or at the last id. Buckets 1 to 30 raise count
					// and continue, and bucket 31 falls through, so a full batch holds 31 buckets.
					if(count < 30 && list.hasMoreElements()) {
						count++;
						continue;
					}
					// lookup the phones
					String[] name = collectNumbers(pages);
					Log2.debug("Looking up " + name.length + " numbers");
					int tries = 0;
					Hashtable output = null;
					// There are up to three attempts. An IOException on attempts 1 and 2 closes
					// and drops the connection so the next attempt reopens it; one on attempt 3
					// leaves the method.
					while(tries < 3) {
						try {
							if (first == null){
								first = FileUtilLocator.getFileUtil()
								.open(HttpUrl.parse(subscriberCheckUrl), connector);
							}
							first.remove("POST");
							first.put("Content-Encoding", "gzip");
							first.put("Content-Type",
									"application/x-www-form-urlencoded");
							addAuthHeader(first);
							output = queryNumbers(first, name);
							break;
						}  catch (IOException e) {
							if (tries == 2) throw e;
							if (first != null) {
								try {
									first.close();
								} catch (IOException ex) {
								}
								first = null;
							}
							tries++;
							continue;
						}
					}
					Log2.debug("Completed lookup");
					// Phones are marked and buckets written back before current becomes
					// lastIndexed, so the resume point only moves past batches that were fully
					// saved.
					markRegistered(pages, output);
					writeBuckets(records, pages);
					// store point of effective sync
					syncState.setLastIndexed(current);
					saveMetadata();
					pages = new Vector();
					records = new Vector(30);
					count = 0;
				}
			}
		} catch (ArrayIndexOutOfBoundsException aib) {
			// idb corrupted
			resetStores();
		} finally {
			if (first != null) {
				try {
					first.close();
				} catch (IOException ex) {
				}
			}
		}
		// Also reached after a corruption reset. lastIndexed goes back to -1, so every id compares
		// above it on the next run.
		syncState.setState(2);
		syncState.setLastIndexed(-1);
		saveMetadata();
	}

	private void addAuthHeader(Store http) throws IOException {
		// Basic authentication from setCredentials is added only when both the user and the
		// password are non-blank; otherwise the request has no Authorization header.
		if (StringUtils.isBlank(authUser)
				|| StringUtils.isBlank(authPassword))
			return;
		http.put("Authorization", "Basic "
				+ Base642.encode(authUser + ":" + authPassword));
	}

	final void deleteIndexes() {
		// Removes the two name stores keyed by otherIndexSlot(), the slot buildIndexes writes to.
		RecordStore.delete(storage, "a8d52f9eFirstName" + otherIndexSlot());
		RecordStore.delete(storage, "a8d52f9eLastName" + otherIndexSlot());
	}

	/**
	 * Fills new B-trees in the other slot with one entry per contact per name, then saves state 3.
	 * The live indexes stay untouched until resetIndexes switches slots.
	 */
	final void buildIndexes() throws RecordStoreException {
		// then walk through contacts and add items to first and last name
		// indices
		int count = 0;
		Log2.debug("Generating indices");
		// first we create the client name index B+trees
		byte[] xref = new byte[4096];
		RecordStore[] ridx = openIndexes(otherIndexSlot());
		BTree nf = new BTree(ridx[0]);
		BTree nl = new BTree(ridx[1]);
		ridx[0].open();
		ridx[1].open();
		// walk through the contact list
		try {
			Log2.debug("Opening store");
			contactStore = storage.open("a8d52f9eContacts", true);
			RecordEnumerator recordIds = contactStore.enumerateRecords(null, null, false);
			while (recordIds.hasNextElement()) {
				int rc = recordIds.nextRecordId();
				Vector page = readBucket(rc);
				Enumeration inner = page.elements();
				while (inner.hasMoreElements()) {
					Contact2 r = (Contact2) inner.nextElement();
					// write names
					int l = writeIndexEntry(r, r.getFirstName(), xref);
					// The key holds the whole contact after the name, and the value is a constant
					// 0.
					nf.insertRange(xref, 0, l, new Long(0));

					// write names
					l = writeIndexEntry(r, r.getLastName(), xref);
					nl.insertRange(xref, 0, l, new Long(0));
					count++;
					if (count % 50 == 0) {
						Log2
								.debug("Indexed "
										+ (count)
										+ " contacts");
					}
				}
			}
			Log2.debug("Indexed "
					+ (count)
					+ " contacts total");
			syncState.setState(3);
			saveMetadata();
		} catch (ArrayIndexOutOfBoundsException aib) {
			// idb corrupted
			resetStores();
		} finally {
			// The index stores are closed even when indexing fails.
			ridx[0].close();
			ridx[1].close();
		}
	}

	private RecordStore[] openIndexes(int toggle) throws RecordStoreException {
		// buildIndexes wraps these stores in trees and then opens them explicitly; loadMetadata
		// and resetIndexes only wrap them.
		RecordStore[] indices = new RecordStore[] {
				new RecordStore(storage, "a8d52f9eFirstName" + toggle + "idx"),
				new RecordStore(storage, "a8d52f9eLastName" + toggle + "idx") };
		return indices;
	}

	/**
	 * A key is the lowercase UTF-8 name, a 0 byte, then the contact's serialization. For "Ann",
	 * bytes 0-2 are "ann", byte 3 is 0, the contact starts at byte 4, and the total length is
	 * returned.
	 */
	private int writeIndexEntry(Contact2 contact, String name, byte[] idx) {
		int l = 0;
		byte[] out;
		try {
			out = name.toLowerCase().getBytes("utf-8");
			System.arraycopy(out, 0, idx, 0, out.length);
			l = out.length;
			idx[l++] = (byte) 0;
			l += contact.write(idx, l);
		} catch (UnsupportedEncodingException ignore) {
		}
		return l;
	}

	/**
	 * Reverses writeIndexEntry: reading resumes just past the first 0 byte, and the name bytes
	 * before it are discarded.
	 */
	final Contact2 decodeRecord(byte[] data) {
		int i = 0;
		while (i < data.length && data[i] != 0x00) {
			i++;
		}
		Contact2 rec = new Contact2();
		i++;
		rec.read(data, i);
		return rec;
	}

	final void resetIndexes() throws RecordStoreException {
		// Makes the other slot live and saves state 0, so setEnabled skips another refresh within
		// the hour unless forced.
		synchronized (lock) {
			syncState.toggleSlot();
			indexSlot = syncState.getCurrentSlot();
			RecordStore[] ridx = openIndexes(indexSlot);
			synchronized(indexLock) {
				firstNameIndex = new BTree(ridx[0]);
				lastNameIndex = new BTree(ridx[1]);
			}
			syncState.setState(0);
			saveMetadata();
		}
	}

	private Hashtable queryNumbers(Store http, String[] name) throws IOException {
		Hashtable output;
		output = new Hashtable();
		InputStream is = null;
		OutputStream os = null;
		try {
			os = http.openOutputStream();
			// now we construct the post body
			StringBuffer body = new StringBuffer("version=2&numbers=");
			for (int i = 0; i < name.length; i++) {
				if (i > 0) {
					body.append(",");
				}
				body.append(name[i]);
			}
			String url = body.toString();

			byte[] zipped = compressPayload(url);
			Log2.debug("Querying uncompressed " + url.length()
					+ " bytes, compressed " + zipped.length + " bytes");
			os.write(zipped);
			// Any http.size() value other than 200 is logged and returns an empty table, so
			// markRegistered then sets every phone in the batch inactive.
			if (http.size() != 200) {
				Log2
						.error("Repository::lookupAccounts - subscriber check returned "
								+ http.size());
				return output;
			} else {
				is = http.openInputStream();
				TokenReader rdr = new TokenReader(new InputStreamReader(is));
				String ph = null;
				// Tokens are read in pairs, and only the first of each pair is kept as a key:
				// tokens p1 x p2 y give keys p1 and p2.
				while (!rdr.atEnd()) {
					// read numbers in pairs
					if (ph == null) {
						ph = rdr.next();
					} else {
						rdr.next();
						output.put(ph, new Object());
						ph = null;
					}
				}
				return output;
			}
		} catch (IOException e) {
			Log2.error("Repository::lookupAccounts", e);
			throw e;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException io) {
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException io) {
				}
			}
		}
	}

	private byte[] compressPayload(String url) throws IOException {
		// The gzip bytes are prefixed with the body's char count as a 4-byte little-endian int; a
		// 300-char body gets header bytes 2C 01 00 00.
		byte[] size = java.nio.ByteBuffer.allocate(4).order(
				java.nio.ByteOrder.LITTLE_ENDIAN).putInt(url.length()).array();
		ByteArrayOutputStream baos = new ByteArrayOutputStream(url.length());
		GZIPOutputStream zipped = new GZIPOutputStream(baos);
		zipped.write(url.getBytes("utf-8"));
		// Closing the gzip stream flushes its trailer into baos before the bytes are copied out.
		zipped.close();
		baos.close();
		byte[] output = new byte[baos.toByteArray().length + 4];
		System.arraycopy(size, 0, output, 0, 4);
		System.arraycopy(baos.toByteArray(), 0, output, 4, baos.toByteArray()
				.length);
		return output;
	}

	private Vector readBucket(int rc) throws RecordStoreException {
		Vector page = new Vector();
		byte[] data = contactStore.getRecord(rc);
		int i = 0;
		// A record holds contacts back to back. Each read returns the bytes it consumed, and
		// reading stops at the end of the record.
		while (i < data.length) {
			Contact2 r = new Contact2();
			i += r.read(data, i);
			page.addElement(r);
		}
		return page;
	}

	private void writeBucket(int rc, Vector bucket) throws RecordStoreException {
		// Each bucket is rebuilt in a 4096-byte buffer, and only the used prefix is stored.
		byte[] data = new byte[4096];
		int l = 0;
		int offset = 0;
		Enumeration page = bucket.elements();
		while (page.hasMoreElements()) {
			Contact2 r = (Contact2) page.nextElement();
			l = r.write(data, offset);
			offset += l;
		}
		contactStore.setRecord(rc, data, 0, offset);
	}

	private void writeBuckets(Vector records, Vector pages)
			throws RecordStoreException {
		for (int i = 0; i < records.size(); i++) {
			writeBucket(((Integer) records.get(i)).intValue(),
					(Vector) pages.get(i));
		}
	}

	private String[] collectNumbers(Vector pages) {
		// get the distinct numbers
		Hashtable deduped = new Hashtable();
		Object sentinel = new Object();
		Enumeration vc = pages.elements();
		while (vc.hasMoreElements()) {
			Vector page = (Vector) vc.nextElement();
			Enumeration inner = page.elements();
			while (inner.hasMoreElements()) {
				try {
					Contact2 c = (Contact2) inner.nextElement();
					Iterator ph = c.getPhones().iterator();
					while (ph.hasNext()) {
						PhoneNumber phone = (PhoneNumber) ph.next();
						deduped.put(PhoneNumberUtil.formatPhoneNumber(
								countryCode, phone.getPhone()), sentinel);
					}
				} catch (IllegalArgumentException ille) {
					// illegal number format, non fatal
				}
			}
		}
		// we now have a deduped list
		String[] numbers = new String[deduped.size()];
		Enumeration keys = deduped.keys();
		int i = 0;
		while (keys.hasMoreElements()) {
			numbers[i] = (String) keys.nextElement();
			i++;
		}
		return numbers;
	}

	private void markRegistered(Vector pages, Hashtable active) {
		// walk through and mark up phones as being active according to
		// accounts
		Enumeration vc = pages.elements();
		while (vc.hasMoreElements()) {
			Vector page = (Vector) vc.nextElement();
			Enumeration inner = page.elements();
			while (inner.hasMoreElements()) {
				Contact2 c = (Contact2) inner.nextElement();
				Iterator ph = c.getPhones().iterator();
				while (ph.hasNext()) {
					PhoneNumber phone = (PhoneNumber) ph.next();
					// Here the try wraps a single phone, so a number that cannot be formatted
					// leaves only that phone's flag unchanged.
					try {
						phone.setActive(active.containsKey(PhoneNumberUtil
								.formatPhoneNumber(countryCode, phone.getPhone())));
					} catch (IllegalArgumentException ille) {
						// illegal number format, non fatal
					}
				}
			}
		}
	}

	private void saveMetadata() {
		// write back the metadata
		try {
			byte[] data = syncState.serialize();
			// The metadata lives in record 1: it is overwritten when present and added when the
			// store is empty. Errors are logged, not thrown.
			if (metaStore.getNumRecords() > 0) {
				metaStore.setRecord(1, data, 0, data.length);
			} else {
				// better initialize it back
				metaStore.addRecord(data, 0, data.length);
			}
		} catch (RecordStoreException e) {
			Log2.error("Repository::metastore", e);
		}
	}

	@Override
	public void addListener(StoreListener l) {
		// A new listener hears the current state at once: onSuspend while the task's state is 1,
		// onResume if the indexes are loaded, and nothing otherwise.
		if (lookupTask != null
				&& lookupTask.getState() == 1) {
			l.onSuspend();
		} else if(isLoaded()){
			l.onResume();
		}
		listeners.add(new WeakReference(l));
	}

	private void notifyReady() {
		int index = 0;
		while (index < listeners.size()) {
			StoreListener l = (StoreListener) ((WeakReference) listeners
					.get(index)).get();
			// A cleared reference is removed without advancing index, so the next entry is checked
			// at the same position.
			if (l == null) {
				// remove stale reference
				listeners.remove(index);
				continue;
			}
			l.onResume();
			index++;
		}
	}

	/**
	 * Makes the same walk as notifyReady, but calls onSuspend on each live listener.
	 */
	final void notifyNotReady() {
		int index = 0;
		while (index < listeners.size()) {
			StoreListener l = (StoreListener) ((WeakReference) listeners
					.get(index)).get();
			if (l == null) {
				// remove stale reference
				listeners.remove(index);
				continue;
			}
			l.onSuspend();
			index++;
		}
	}
}
