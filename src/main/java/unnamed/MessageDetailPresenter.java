/*
 * Collects login settings through setters and, in createViewModel, copies them into a new
 * LoginModel together with three task routes, three flags and the certificate store from
 * CertificateStoreLocator. The field names do not match the model's properties: titleText becomes
 * the domain, subtitleText the username, detailText the password, noteText the resource,
 * footerText the host, sortOrder the port and label the auth id. onBindView casts the view to
 * StreamEventListener and the view model to LoginModel, then hands the view four Commands. Each
 * Command asks the model for a route and passes it to applicationContext.attachView. All setters
 * must run before createViewModel, because values are copied into the model only at that point.
 */
package unnamed;

import xmpp.listener.StreamEventListener;
import app.xmpp.login.LoginModel;
import net.lorralin.CertificateStoreLocator;

public class MessageDetailPresenter extends AbstractPresenter {

	private MutableAccount store;
	private String titleText;
	private String subtitleText;
	private String detailText;
	private String noteText;
	private String footerText;
	private int sortOrder;
	private String label;
	private boolean allowEdit;
	private boolean allowDelete;
	private boolean allowBlock;
	private boolean allowCall;

	private ChatItem2 firstRoute;
	private ChatItem2 secondRoute;
	private boolean showFirst;
	private boolean showSecond;
	private ChatItem2 thirdRoute;
	private boolean showThird;
	
	public void setStore(MutableAccount store) {
		this.store = store;
	}

	public void setTitleText(String titleText) {
		this.titleText = titleText;
	}

	public void setSubtitleText(String subtitleText) {
		this.subtitleText = subtitleText;
	}

	public void setDetailText(String detailText) {
		this.detailText = detailText;
	}

	public void setNoteText(String noteText) {
		this.noteText = noteText;
	}

	public void setFooterText(String footerText) {
		this.footerText = footerText;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setAllowEdit(boolean allowEdit) {
		this.allowEdit = allowEdit;
	}

	public void setAllowDelete(boolean allowDelete) {
		this.allowDelete = allowDelete;
	}

	public void setAllowBlock(boolean allowBlock) {
		this.allowBlock = allowBlock;
	}

	public void setLoginTaskRoute(ChatItem2 fistRoute) {
		this.firstRoute = fistRoute;
	}

	public void setPendingTaskRoute(ChatItem2 secondRoute) {
		this.secondRoute = secondRoute;
	}
	
	public void setShowFirst(boolean enabled) {
		showFirst = enabled;
	}

	public void setShowSecond(boolean connect) {
		showSecond = connect;
	}
	
	public void setShowThird(boolean autoLogin) {
		showThird = autoLogin;
	}

	public void setFallbackTaskRoute(ChatItem2 route) {
		thirdRoute = route;
	}

	public void setAllowCall(boolean allowCall) {
		this.allowCall = allowCall;
	}

	@Override
	protected void onStart() {
	}

	@Override
	protected ControllerModel createViewModel() {
		LoginModel viewModel = new LoginModel();
		viewModel.setConfig(store);
		viewModel.setDomain(titleText);
		viewModel.setUsername(subtitleText);
		viewModel.setPassword(detailText);
		viewModel.setResource(noteText);
		viewModel.setHost(footerText);
		viewModel.setPort(sortOrder);
		viewModel.setAuthId(label);
		// The three permission flags feed the connection options: allowEdit sets secure,
		// allowDelete sets legacy SSL, allowBlock sets plain auth, and allowCall (below) sets SRV
		// lookup.
		viewModel.setSecure(allowEdit);
		viewModel.setLegacySsl(allowDelete);
		viewModel.setPlainAuth(allowBlock);
		viewModel.setLoginTask(firstRoute);
		viewModel.setPendingTask(secondRoute);
		// showSecond and showThird are applied out of order: showThird sets auto login and
		// showSecond sets send presence.
		viewModel.setEnabled(showFirst);
		viewModel.setFallbackTask(thirdRoute);
		viewModel.setAutoLogin(showThird);
		viewModel.setSendPresence(showSecond);
		viewModel.setResultHolder(CertificateStoreLocator.getCertificateStore());
		viewModel.setSrvLookup(allowCall);
		return viewModel;
	}

	@Override
	protected Class getViewClass() {
		return StreamEventListener.class;
	}

	@Override
	protected void onBindView() {
		// Both casts assume the view is a StreamEventListener and the view model is the LoginModel
		// built by createViewModel; any other type throws ClassCastException.
		final StreamEventListener activity = (StreamEventListener) view;
		final LoginModel model = (LoginModel) viewModel;
		bindThirdCommand(activity, model);
		bindSecondCommand(activity, model);
		bindFirstCommand(activity, model);
		bindFourthCommand(activity, model);
	}

	/**
	 * Given to the view's onCommandStarted. canExecute reports isConfigComplete, and execute
	 * attaches the model's home route directly.
	 */
	private void bindFirstCommand(final StreamEventListener activity, final LoginModel model) {
		activity.onCommandStarted(new Command() {
			@Override
			public void execute() {
				applicationContext.attachView(model.getHomeRoute2());
			}

			@Override
			public boolean canExecute() {
				return model.isConfigComplete();
			}
		});
	}

	/**
	 * Given to onCommandFinished: connect returns the route to show next, and a null result leaves
	 * the current view in place.
	 */
	private void bindThirdCommand(final StreamEventListener activity, final LoginModel model) {
		activity.onCommandFinished(new Command() {
			@Override
			public void execute() {
				ChatItem2 route = model.connect();
				if(route != null) {
					applicationContext.attachView(route);
				}
			}

			@Override
			public boolean canExecute() {
				return model.canConnect();
			}
		});
	}

	private void bindSecondCommand(final StreamEventListener activity, final LoginModel model) {
		activity.onCommandReceived(new Command() {
			@Override
			public void execute() {
				// execute re-checks isInProgress itself, so a call made after the login has ended
				// does nothing.
				if(canExecute()) {
					ChatItem2 nextRoute = model.cancelLogin();
					if(nextRoute != null)
						applicationContext.attachView(nextRoute);
				}
			}

			@Override
			public boolean canExecute() {
				return model.isInProgress();
			}
		});
	}

	private void bindFourthCommand(final StreamEventListener activity, final LoginModel model) {
		activity.onCommandFailed(new Command() {
			@Override
			public void execute() {
				// When a certificate decision is pending, the fallback route, if any, is attached
				// first and then connect runs again; its returned route is discarded.
				if(canExecute()) {
					ChatItem2 nextRoute = model.abortToFallback();
					if(nextRoute != null)
						applicationContext.attachView(nextRoute);
					model.connect();
				}
			}

			@Override
			public boolean canExecute() {
				return model.isCertificatePending();
			}
		});
	}

	@Override
	protected void onStop() {
	}

	@Override
	protected void onPause() {
	}

	@Override
	protected void onResume() {
	}
}
