/*
 * State machine for inviting a contact by phone number, starting in state 1. getHomeRoute checks
 * the session's contacts: a known contact moves to state 3, otherwise an asynchronous lookup
 * starts in state 2. getCancelRoute sends a referral SMS, allowed only in state 4, and moves to
 * state 6. The callbacks passed to those tasks receive this model. Every setState notifies
 * observers, and the is*Enabled methods derive what the view allows from the current state.
 */
package unnamed;

public class InviteContactModel extends WeakObservable implements SetupModel {

    private String phone = "";
    private String countryCode = "";
    /**
     * Holds the running lookup or SMS task. getBackRoute cancels it.
     */
    private XmppClient.AsyncOperation pendingTask;
    private String statusText;
    private Account account;
    private String accountNumber;
    private String accountDomain;

    private ChatItem2 backRoute;

    private ChatItem2 nextRoute;

    /**
     * State 1 is the input state. Only there can isPictureLockEnabled return true, and
     * getContactRoute resets to it.
     */
    private int state = 1;

    public InviteContactModel(Account account, ChatItem2 backRoute, ChatItem2 nextRoute) {
        this.account = account;
        // The username is parsed as a Jid. Its node is the account's own number, which
        // isPictureLockEnabled compares against. Its domain is used to build contact ids.
        xmpp.stream.Jid jid = new xmpp.stream.Jid(this.account.getUsername());
        this.accountNumber = jid.getNode();
        this.accountDomain = jid.getDomain();

        this.backRoute = backRoute;
        this.nextRoute = nextRoute;
        countryCode = String.valueOf(this.account.getCountryCode());
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Falls back to the raw phone if formatting throws. For example, a country code of "" makes
     * Integer.valueOf throw NumberFormatException.
     */
    public String getFormattedPhone() {
        String phoneNumber = phone;
        try {
            phoneNumber = util.PhoneNumberUtil.formatPhoneNumber(
                    Integer.valueOf(countryCode), phone);
        } catch (Exception ignored) {
            // keep the unformatted number
        }
        return phoneNumber;
    }

    public Account getAccount() {
        return account;
    }

    /**
     * null is stored as "", and observers are notified only when the value actually changes.
     */
    public void setPhone(String number) {
        if (number == null)
            number = "";
        if (!phone.equals(number)) {
            phone = number;
            notifyObservers();
        }
    }

    public void setStatusText(String text) {
        statusText = text;
        notifyObservers();
    }

    public String getStatusText() {
        return statusText;
    }

    /**
     * Whether an alias for the contact has been entered.
     */
    public boolean isAliasValid() {
        // The status text serves as the alias. A blank value counts as missing.
        return !util.StringUtils.isBlank(statusText);
    }

    public int getState() {
        return state;
    }

    final void setState(int newState) {
        state = newState;
        notifyObservers();
    }

    /**
     * Cancels the pending task, if any.
     */
    @Override
    public ChatItem2 getBackRoute() {
        // Only cancels the pending task. The state stays unchanged and null is returned.
        if (pendingTask != null)
            pendingTask.cancel();
        return null;
    }

    /**
     * Sends the referral SMS to the contact.
     */
    @Override
    public ChatItem2 getCancelRoute() {
        // Only state 4 allows sending. Any other state throws.
        if (!isDoneEnabled()) {
            throw new IllegalStateException("model cannot send an SMS at this point.");
        }

        // The message joins three localized parts. The first two include the application name and
        // the third includes AppConfig.userName.
        StringBuffer referralSMSText = new StringBuffer()
                .append(Messages.getString("message.referralSMSText1",
                        Messages.getString("application.name")))
                .append(Messages.getString("message.referralSMSText2",
                        Messages.getString("application.name")))
                .append(Messages.getString("message.referralSMSText3",
                        AppConfig.userName));

        SmsSender smsSender = new DefaultSmsSender();
        // Sends to the formatted number with a 120000 ms (two-minute) timeout. State 6 then keeps
        // back enabled, so the send can be cancelled.
        pendingTask = smsSender.send(getFormattedPhone(), referralSMSText.toString(), 120000L,
                new PackagePurchaseCallback(this, smsSender));
        setState(6);
        return null;
    }

    @Override
    public boolean isBackEnabled() {
        // Back is enabled exactly while a task started here is pending: the lookup in state 2 or
        // the SMS in state 6.
        return state == 2 || state == 6;
    }

    @Override
    public boolean isReady() {
        return state == 10;
    }

    @Override
    public boolean isContactEnabled() {
        // Contact is disabled only during the lookup, the same case in which getContactRoute
        // throws.
        return state != 2;
    }

    @Override
    public ChatItem2 getHomeRoute() {
        String phoneNumber = getFormattedPhone();
        xmpp.stream.Jid jid = new xmpp.stream.Jid(account.getUsername());
        // The contact id uses the formatted number as node, the account's domain, and an empty
        // resource.
        xmpp.stream.Jid contactId = new xmpp.stream.Jid(phoneNumber, jid.getDomain(), "");
        // A contact already in the session moves straight to state 3 without any lookup.
        if (AccountManager.getSessionInfo(account).getContact(contactId) != null)
            setState(3);
        else {
            ContactLookupService service;
            try {
                // A missing lookup service is fatal: both reflection failures are rethrown as
                // Error.
                service = (ContactLookupService)ServiceLocator.create(ContactLookupService.class);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new Error("IManggaContactLookupService not registered.");
            } catch (InstantiationException e) {
                e.printStackTrace();
                throw new Error("IManggaContactLookupService not registered.");
            }

            // The lookup gets the number, the account's node and password, a 120-second timeout, a
            // callback and the server time. State 2 marks the wait.
            pendingTask = service.lookup(phoneNumber,
                    new xmpp.stream.Jid(account.getUsername()).getNode(),
                    account.getPassword(), 120000L, new PackageCheckCallback(this, service),
                    account.getServerTime());
            setState(2);
        }
        return null;
    }

    @Override
    public ChatItem2 getContactRoute() {
        if (!isContactEnabled())
            throw new IllegalStateException("model cannot go back at this point.");

        // From the result states 3, 9, 5, 4 and 10, the status text is cleared and the state
        // returns to 1, so observers are notified twice. From any other allowed state, the back
        // route is returned.
        if (state == 3 || state == 9 || state == 5 ||
                state == 4 || state == 10) {
            setStatusText("");
            setState(1);
            return null;
        } else
            return backRoute;
    }

    @Override
    public boolean isDoneEnabled() {
        return state == 4;
    }

    @Override
    public boolean isSendEnabled() {
        return state == 8 || state == 7 ||
                state == 10;
    }

    @Override
    public boolean isPictureLockEnabled() {
        boolean valid = false;
        // Valid only in state 1, when the formatted number differs from the account's own number
        // and a country code is set.
        if (state == 1 && !accountNumber.equals(getFormattedPhone())
                && countryCode.length() != 0) {
            com.google.i18n.phonenumbers.PhoneNumberUtil phoneUtil = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance();
            com.google.i18n.phonenumbers.Phonenumber.PhoneNumber number;
            try {
                // Parses the formatted number with a leading "+", using the region for the country
                // code. A non-numeric code or a parse error returns false.
                number = phoneUtil.parse("+" + getFormattedPhone(),
                        phoneUtil.getRegionCodeForCountryCode(Integer.valueOf(countryCode).intValue()));
            } catch (NumberFormatException ex) {
                return valid;
            } catch (com.google.i18n.phonenumbers.NumberParseException ex) {
                return valid;
            }
            valid = phoneUtil.isValidNumber(number);
        }
        return valid;
    }

    @Override
    public ChatItem2 getPictureLockRoute() {
        // Every call writes "routeBack" into nextRoute's params, changing that shared route
        // object.
        nextRoute.getParams().setValue("routeBack", backRoute);
        return nextRoute;
    }

    /**
     * Gets the country code
     * @return  The country code
     */
    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Sets the country code
     * @param newCountryCode The new country code
     */
    public void setCountryCode(String newCountryCode) {
        // An unchanged value returns early, so observers are not notified.
        if (countryCode.equals(newCountryCode))
            return;
        countryCode = newCountryCode;
        notifyObservers();
    }
}
