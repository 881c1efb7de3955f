package unnamed;

/**
 * The account whose avatar is being edited.
 */
public class ConversationModel extends WeakObservable {
    private final MutableAccount account;

    public ConversationModel(MutableAccount account) {
        this.account = account;
    }

    public MutableAccount getAccount() {
        return account;
    }
}
