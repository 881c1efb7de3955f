/*
 * Presents the screen that sends a file to chosen contacts. Callers set routes, chat services, the
 * file, names and a contact limit, and createViewModel copies them into a new ShareContactModel.
 * onBindView then wires two commands to the view. The send command navigates to the route the
 * model builds once it can send. The back command navigates to the ok route. The lifecycle hooks
 * do nothing.
 */
package unnamed;

import com.tellevel.astrachat.views.contact.SendMessageViewPort;

public class ShareContactController extends AbstractPresenter {
	private ChatItem2 okRoute;
	private ChatItem2 cancelRoute;
	private ChatService[] accounts;
	private TypedPayload file;
	private String[] names;
	/**
	 * Passed to the model, where 0 means no upper limit on selected contacts.
	 */
	private int maxContacts;
	
	public void setOkRoute(ChatItem2 okRoute) {
		this.okRoute = okRoute;
	}
	
	public void setCancelRoute(ChatItem2 cancelRoute) {
		this.cancelRoute = cancelRoute;
	}
	
	public void setAccounts(ChatService[] accounts) {
		this.accounts = accounts;
	}

	@Override
	protected void onStart() { }

	/**
	 * The setters must be called before this; later calls change only the controller's fields, not
	 * the model already created.
	 */
	@Override
	protected ControllerModel createViewModel() {
		ShareContactModel model = new ShareContactModel();
		model.setOkRoute(this.okRoute);
		model.setCancelRoute(this.cancelRoute);
		model.setMaxContacts(this.maxContacts);
		model.setAccounts(this.accounts);
		model.setFile(this.file);
		model.setNames(this.names);
		
		return model;
	}
	
	@Override
	protected Class getViewClass() {
		return SendMessageViewPort.class;
	}

	@Override
	protected void onBindView() {
		final SendMessageViewPort view = (SendMessageViewPort)this.view;
		final ShareContactModel model = (ShareContactModel)this.viewModel;
		
		bindCancelCommand(view, model);
		bindForwardCommand(view, model);
	}

	private void bindForwardCommand(final SendMessageViewPort view, final ShareContactModel model) {
		Command forwardCommand = new Command() {
			@Override
			public void execute() {
				// Rechecks canSend, so a direct call with an incomplete selection does nothing.
				if (canExecute()) {
					applicationContext.attachView(model.buildSendRoute());
				}
			}

			@Override
			public boolean canExecute() {
				return model.canSend();
			}
		};
		
		view.setSendInvitationCommand(forwardCommand);
	}

	private void bindCancelCommand(final SendMessageViewPort view, final ShareContactModel model) {
		Command cancelCommand = new Command() {
			@Override
			public void execute() {
				// Back navigates to the ok route and is enabled only while that route is set.
				applicationContext.attachView(model.getOkRoute());
			}

			@Override
			public boolean canExecute() {
				return model.getHomeRoute2();
			}
		};
		
		view.setBackCommand(cancelCommand);
	}

	@Override
	protected void onStop() { }

	@Override
	protected void onPause() { }

	@Override
	protected void onResume() { }

	public void setFile(TypedPayload file) {
		this.file = file;
	}

	public void setNames(String[] names) {
		this.names = names;
	}

	public void setMaxContacts(int maxContacts) {
		this.maxContacts = maxContacts;
	}
}
