package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.services.RecordStoreFactoryLocator;
import app.storage2.ChatHistoryStorage;
import closing.RecordStoreFactory;
import net.jalvovia.HttpUrl;
import xmpp.stream.Jid;

/**
 * A chat history borrowed, filled, returned and borrowed again from the account's repository, over
 * the SQLite store the application registers for it.
 */
@RunWith(RobolectricTestRunner.class)
public class RmsChatHistoryRepositoryTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() {
		// a device without screen lock, where every ApplicationControl question is answered no
		ServiceLocator.registerInstance(ApplicationControl.class, Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {ApplicationControl.class}, (proxy, method, args) -> Boolean.FALSE));
		RecordStoreFactoryLocator.setRecordStoreFactory(new RecordStoreFactory(folder.getRoot()));
		ServiceLocator.registerInstance(EntityStore.class, new ChatHistoryStorage(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void aReturnedHistoryIsReloadedWithEveryMessageItHeld() {
		Jid jid = new Jid("friend@example.com");
		RmsChatHistoryRepository repository = new RmsChatHistoryRepository(new Account());

		ChatHistory history = repository.borrowChatHistory(jid, true);
		history.getOrAddModel(MessageDraft.createTimedMessage("m1", jid, "hello", "", -1));
		repository.returnChatHistory(history);

		// the second return saves only the new items; the first one must survive it
		history = repository.borrowChatHistory(jid, false);
		history.getOrAddModel(EditableMessage.create("m2", jid, "sticker", "sticker://cat", -1));
		history.getOrAddModel(ImageMessageModel.create("m3", jid, new byte[] {1, 2, 3}, 640, 480, -1));
		history.getOrAddModel(FileTransferRecord.createFileTransfer("m4", jid,
				new FileAttachment(HttpUrl.parse("file:///sdcard/a.pdf"), "a.pdf", "file", "png", "application/pdf", 42), -1));
		repository.returnChatHistory(history);

		history = repository.borrowChatHistory(jid, false);
		assertEquals(4, history.size());
		assertEquals("hello", ((ChatMessageModel) history.findModelById("m1")).getText());
		assertEquals("sticker://cat", ((MessageItem) history.findModelById("m2")).getStickerUri());
		ChatMessageModel2 picture = (ChatMessageModel2) history.findModelById("m3");
		assertArrayEquals(new byte[] {1, 2, 3}, picture.getData());
		assertEquals(640, picture.getWidth());
		FileAttachment file = ((FileTransferModel) history.findModelById("m4")).getTransferInfo();
		assertEquals("a.pdf", file.fileName);
		assertEquals(42, file.fileSize);
	}
}
