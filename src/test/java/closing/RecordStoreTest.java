package closing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import app.storage.ObjectStore;

public class RecordStoreTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void recordsKeepTheirIdsAndBytesAcrossReopening() throws Exception {
		OutputStream2 store = new RecordStoreFactory(folder.getRoot()).open("Config", true);
		assertEquals(1, store.addRecord("one".getBytes(), 0, 3));
		assertEquals(2, store.addRecord("two".getBytes(), 0, 3));
		assertEquals(3, store.addRecord("xthreex".getBytes(), 1, 5));
		store.deleteRecord(2);
		store.setRecord(1, "ONE!".getBytes(), 0, 4);
		store.close();

		// a new factory over the same directory, as after a restart
		store = new RecordStoreFactory(folder.getRoot()).open("Config", false);
		assertEquals("ONE!", new String(store.getRecord(1)));
		byte[] buffer = new byte[8];
		assertEquals(5, store.readInto(3, buffer, 2));
		assertEquals("three", new String(buffer, 2, 5));
		assertEquals(2, store.getNumRecords());
		assertEquals(4, store.getNextRecordId());
		assertEquals(4, store.addRecord(new byte[0], 0, 0));
		assertEquals(2, store.version());

		RecordEnumerator e = store.enumerateRecords(null, null, false);
		int[] ids = new int[3];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = e.nextRecordId();
		}
		assertArrayEquals(new int[] {1, 3, 4}, ids);
		assertFalse(e.hasNextElement());
		e.destroy();
		store.close();
	}

	@Test
	public void storesThrowWhereTheirCallersExpect() throws Exception {
		RecordStoreFactory factory = new RecordStoreFactory(folder.getRoot());
		try {
			factory.open("Config", false);
			fail("a missing store opened without create");
		} catch (RecordStoreException expected) {
		}

		OutputStream2 store = factory.open("Config", true);
		try {
			store.enumerateRecords(null, null, false).nextRecord();
			fail("an empty store enumerated a record");
		} catch (InvalidRecordIdException expected) {
		}
		store.addRecord(new byte[1], 0, 1);
		try {
			store.getRecord(2);
			fail("an unknown id was read");
		} catch (InvalidRecordIdException expected) {
		}
		try {
			store.setRecord(2, new byte[1], 0, 1);
			fail("an unknown id was written");
		} catch (InvalidRecordIdException expected) {
		}

		// opens are counted: the second close releases the handle, a third one throws
		assertSame(store, factory.open("Config", false));
		store.close();
		store.getRecord(1);
		store.close();
		try {
			store.close();
			fail("a closed store was closed");
		} catch (j_2 expected) {
		}
		try {
			store.getRecord(1);
			fail("a closed store was read");
		} catch (j_2 expected) {
		}
	}

	@Test
	public void storesAreListedAndDeletedByNamePrefix() throws Exception {
		RecordStoreFactory factory = new RecordStoreFactory(new File(folder.getRoot(), "rms"));
		assertEquals(0, factory.list().length);

		factory.open("a8d52f9eFirstName0idx", true).close();
		factory.open("a8d52f9eFirstName1idx", true).close();
		OutputStream2 open = factory.open("a8d52f9eLastName0idx", true);
		factory.open("a8d52f9eLastName0idx", true);

		// ContactRepository deletes the indexes by the name without "idx"
		storage.RecordStore.delete(factory, "a8d52f9eFirstName0");
		String[] names = factory.list();
		Arrays.sort(names);
		assertArrayEquals(new String[] {"a8d52f9eFirstName1idx", "a8d52f9eLastName0idx"}, names);

		// a store still open is closed as often as it was opened, then deleted
		storage.RecordStore.delete(factory, "a8d52f9eLastName");
		assertArrayEquals(new String[] {"a8d52f9eFirstName1idx"}, factory.list());
		assertEquals(1, factory.open("a8d52f9eLastName0idx", true).addRecord(new byte[1], 0, 1));
		try {
			open.getRecord(1);
			fail("a deleted store's handle was used");
		} catch (j_2 expected) {
		}
	}

	@Test
	public void aStoredStringArrayIsReadBackAsOne() throws Exception {
		ObjectStore store = new ObjectStore();
		store.setStoreFactory(new RecordStoreFactory(folder.getRoot()));
		store.store(new String[] {"6281100", "6281200"}, "Numbers");
		assertArrayEquals(new String[] {"6281100", "6281200"}, (String[]) store.load("Numbers"));
	}
}
