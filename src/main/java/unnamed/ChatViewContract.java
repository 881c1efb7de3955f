/*
 * Model contract a chat screen reads: item lookup, blocking, send and call-route checks, contact,
 * account, alias and typing.
 */
package unnamed;

public interface ChatViewContract extends ControllerModel {

    ChatItem findItem(String messageId);


    void setBlocked(boolean blocked);

    boolean canSend(long accountId);

    boolean isReady();
    void setLastActivity(long connectionId);
    Contact getContact();
    Account getAccount();

    void setAlias(String alias);

    boolean hasRoute();

    ChatItem2 buildRoute();

    boolean isTypingIndicator();
}
