/*
 * Holds three routes given through setters and, in createViewModel, packs them into a RouteHolder
 * as home, work and login routes. onBindView reads that model back as a RouteSource and gives the
 * SettingsCommandSink view three Commands: logout opens the home route, sync opens the work route
 * and delete opens the login route. Each Command is enabled only while the model reports its
 * route, and execute skips attachView when the route is null. The lifecycle hooks do nothing.
 */
package unnamed;

import com.tellevel.astrachat.views.options.SettingsCommandSink;
import app.session.RouteHolder;
import app.session.RouteSource;

public class OptionsPresenter2 extends AbstractPresenter {

	private ChatItem2 firstRoute;
	private ChatItem2 secondRoute;
	private ChatItem2 thirdRoute;

	@Override
	protected void onStart() {
	}

	@Override
	protected ControllerModel createViewModel() {
		RouteHolder holder = new RouteHolder();
		holder.setHomeRoute(firstRoute);
		holder.setWorkRoute(secondRoute);
		holder.setLoginRoute(thirdRoute);
		return holder;
	}

	@Override
	protected Class getViewClass() {
		return SettingsCommandSink.class;
	}

	@Override
	protected void onBindView() {
		final SettingsCommandSink activity = (SettingsCommandSink) view;
		// viewModel is expected to be the RouteHolder from createViewModel, read here through the
		// RouteSource type; any other type throws ClassCastException.
		final RouteSource model = (RouteSource) viewModel;
		bindFirstCommand(activity, model);
		bindThirdCommand(activity, model);
		bindSecondCommand(activity, model);
	}

	private void bindFirstCommand(final SettingsCommandSink activity, final RouteSource model) {
		activity.setLogoutCommand(new Command() {
			@Override
			public void execute() {
				ChatItem2 route = model.getHomeRoute2();
				if(route != null) {
					applicationContext.attachView(route);
				}
			}

			@Override
			public boolean canExecute() {
				return model.hasHomeRoute();
			}
		});
	}

	private void bindSecondCommand(final SettingsCommandSink activity, final RouteSource model) {
		activity.setSyncCommand(new Command() {
			@Override
			public void execute() {
				ChatItem2 route = model.getWorkRoute();
				if(route != null) {
					applicationContext.attachView(route);
				}
			}

			@Override
			public boolean canExecute() {
				return model.hasWorkRoute();
			}
		});
	}

	private void bindThirdCommand(final SettingsCommandSink activity, final RouteSource model) {
		activity.setDeleteCommand(new Command() {
			@Override
			public void execute() {
				ChatItem2 route = model.getLoginRoute();
				if(route != null) {
					applicationContext.attachView(route);
				}
			}

			@Override
			public boolean canExecute() {
				return model.hasLoginRoute();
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

	/**
	 * These setters only change the fields; a RouteHolder that has already been built keeps the
	 * routes it was given, so they must be set before createViewModel runs.
	 */
	public void setFirstRoute(ChatItem2 route) {
		this.firstRoute = route;
	}

	public void setSecondRoute(ChatItem2 route) {
		this.secondRoute = route;
	}

	public void setThirdRoute(ChatItem2 route) {
		this.thirdRoute = route;
	}
}
