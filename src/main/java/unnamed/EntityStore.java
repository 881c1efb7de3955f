package unnamed;

import java.util.Enumeration;
import otr.DataEncryptor;

/**
 * EntityStore interface allows entity insertion/deletion/retrieval
 *
 */
public interface EntityStore {

    /**
     * Locate a chat history by identifier
     * @param id id of the chat message store.
     * @return chathistory object.
     *
     */
    ChatHistory find(String id);

    /**
     * return enumeration of type chatmessage instance.
     * @return enumeration
     *
     */
    Enumeration entries();

    /**
     * Registers the given DataEncryptor with the store. When it is used is left to the
     * implementation.
     */
    void addListener(DataEncryptor dataEncryptor);

    /**
     * adds a chat message item to the store.
     * @param chathistory the instance of a chat history object to add to the store.
     *
     */
    void add(ChatHistory chathistory);

    /**
     * Removes chathistory which holds messages id.
     * @param id the message ID of the chatmessage instance.
     *
     */
    void remove(String id);
}
