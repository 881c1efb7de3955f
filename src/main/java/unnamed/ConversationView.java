package unnamed;

/**
 * The avatar editor's view: its four actions.
 */
public interface ConversationView extends ViewInterface {
    void setSendCommand(Command command);

    void setAttachCommand(Command command);

    void setCallCommand(Command command);

    void setBackCommand(Command command);
}
