package unnamed;

import util.StringUtils;

/**
 * The model for the number verification
 */
public class NumberVerificationModel extends WeakObservable implements MediaEntry {

    /**
     * The phone number
     */
    private String phoneNumber;
    /**
     * The title
     */
    private String title;
    /**
     * Account
     */
    private Account account;
    /**
     * The next route
     */
    private ChatItem2 nextRoute;
    /**
     * The contact state
     */
    private int state;

    /**
     * The contact has been found
     */
    private static final int STATE_SUCCESS = 0x01;

    /**
     * Creates a NumberVerificationModel
     *
     * @param account    The account
     * @param nextRoute  The next route
     */
    public NumberVerificationModel(Account account, ChatItem2 nextRoute) {
        this.account = account;
        this.nextRoute = nextRoute;
        state = 0;
    }

    /**
     * Sets the phone number of the contact to look up
     *
     * @param phoneNumber The phone number
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        notifyObservers();
    }

    /**
     * Looks up the contact
     *
     * @return <code>null</code> if the contact exists, the next route otherwise
     */
    @Override
    public ChatItem2 getSourceItem() {
        if (AccountManager.getSessionInfo(account).getContact(getJid()) != null) {
            setState(STATE_SUCCESS);
            return null;
        } else {
            return nextRoute;
        }
    }

    /**
     * Sets the state and notifies the observers
     *
     * @param state The state
     */
    private void setState(int state) {
        this.state = state;
        notifyObservers();
    }

    /**
     * Gets the next route
     *
     * @return The next route
     */
    @Override
    public ChatItem2 getTargetItem() {
        return nextRoute;
    }

    /**
     * Determines if it has a phone number
     *
     * @return <code>true</code> if there is a phone number, false otherwise
     */
    @Override
    public boolean isPlayable() {
        return !StringUtils.isBlank(phoneNumber);
    }

    /**
     * Determines if there is a next route
     *
     * @return <code>true</code> if there is, <code>false</code> otherwise
     */
    @Override
    public boolean isVisible() {
        return (nextRoute != null);
    }

    /**
     * Gets the jid
     *
     * @return The jid
     */
    @Override
    public xmpp.stream.Jid getJid() {
        xmpp.stream.Jid jid = new xmpp.stream.Jid(phoneNumber);
        if (jid == null || jid.getDomain().equals(phoneNumber)) {
            final xmpp.stream.Jid acctJid = new xmpp.stream.Jid(account.getUsername());
            jid = new xmpp.stream.Jid(phoneNumber, acctJid.getDomain(), "");
        }
        return jid;
    }

    /**
     * Gets the title
     *
     * @return The title
     */
    @Override
    public String getCaption() {
        return title;
    }

}
