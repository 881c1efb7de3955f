package app.storage2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;


import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import otr.DataEncryptor;
import unnamed.ChatHistory;
import unnamed.MessageDraft;
import unnamed.SessionState;
import xmpp.stream.Jid;

@RunWith(RobolectricTestRunner.class)
public class ChatHistoryStorageTest {

	@Test
	public void aMessageTextIsStoredEncryptedAndReadBackPlain() {
		Context context = RuntimeEnvironment.getApplication();
		ChatHistoryStorage store = new ChatHistoryStorage(context);
		store.addListener(new DataEncryptor(new SecretKeySpec(new byte[16], "AES")));
		ChatHistory history = new ChatHistory();
		history.setChatId("friend@example.com");
		history.setAccount(new SessionState());
		history.getOrAddModel(MessageDraft.createTimedMessage("m1", new Jid("friend@example.com"), "meet at noon", "", -1));
		store.add(history);

		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("ChatEntry.db,null").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.rawQuery("SELECT Message FROM Entries WHERE MessagePacketID = ?", new String[] {"m1"});
		cursor.moveToFirst();
		assertFalse(new String(cursor.getBlob(0)).contains("meet at noon"));
		cursor.close();
		db.close();

		assertEquals("meet at noon", store.find("friend@example.com").findModelById("m1").getEntry().getFrom());
	}

	@Test
	public void aRemovedHistoryIsNotFoundAgain() {
		ChatHistoryStorage store = new ChatHistoryStorage(RuntimeEnvironment.getApplication());
		store.addListener(new DataEncryptor(new SecretKeySpec(new byte[16], "AES")));
		ChatHistory history = new ChatHistory();
		history.setChatId("friend@example.com");
		history.setAccount(new SessionState());
		store.add(history);

		store.remove("friend@example.com");

		assertNull(store.find("friend@example.com"));
	}
}
