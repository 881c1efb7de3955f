package unnamed;

/**
 * Saves an edited contact: its name and groups go to the account's roster on the server, and the
 * user returns to the given route.
 */
public class SaveContactAction implements RouteDelegate {
	private final Account account;
	private final Contact contact;
	private final String[] groups;
	private final ChatItem2 routeBack;

	public SaveContactAction(Account account, Contact contact, String[] groups, ChatItem2 routeBack) {
		this.account = account;
		this.contact = contact;
		this.groups = groups;
		this.routeBack = routeBack;
	}

	@Override
	public void start(ApplicationControl applicationControl) throws RouteStartException {
		AccountManager.getSessionInfo(account).sendContactUpdate(contact, contact.getName(), groups);
		applicationControl.attachView(routeBack);
	}
}
