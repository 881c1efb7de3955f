package app.storage2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.CallChatMessageModel;
import unnamed.ChatMessageModel3;
import xmpp.stream.Jid;

@RunWith(RobolectricTestRunner.class)
public class ChatCallHistoryStoreTest {

    @Test
    public void callsAreStoredPerContactAndPacketAndUpdatedInPlace() {
        ChatCallHistoryStore store = new ChatCallHistoryStore(RuntimeEnvironment.getApplication());
        Jid bob = new Jid("bob@localhost");
        CallChatMessageModel placed = CallChatMessageModel.create("p1", bob, 3, 125000, "Outgoing call", true);
        store.saveCallHistory(placed, "bob@localhost", "p1");

        ChatMessageModel3 loaded = store.loadCallHistory(placed.getEntry(), "bob@localhost", "p1");
        assertEquals(3, loaded.getDirection());
        assertEquals(125000, loaded.getDuration());
        assertNull(store.loadCallHistory(placed.getEntry(), "carol@localhost", "p1"));

        CallChatMessageModel rejected = CallChatMessageModel.create("p1", bob, 6, Long.MAX_VALUE, "Call rejected", true);
        store.saveCallHistory(rejected, "bob@localhost", "p1");
        loaded = store.loadCallHistory(placed.getEntry(), "bob@localhost", "p1");
        assertEquals(6, loaded.getDirection());
        assertEquals(Long.MAX_VALUE, loaded.getDuration());
    }
}
