package unnamed;

import java.io.IOException;

/**
 * Reads, deletes and lists the chat histories kept in the old record stores, each under its own
 * numeric id.
 */
public interface ChatHistorySerializer {

	ChatHistory loadHistory(int id) throws IOException;

	void deleteHistory(int id) throws IOException;

	/**
	 * Hands every stored history's id and contact to the callback.
	 */
	void enumerateHistories(SearchCallback handler) throws IOException;
}
