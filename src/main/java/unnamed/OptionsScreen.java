/*
 * Presents the options view. When the view model is created, the two routes set beforehand are
 * placed in an AccountSession, and onBindView wires the view's two navigation commands and two
 * value toggles to that model. The setters must run before createViewModel, or the session gets
 * null routes. The lifecycle hooks do nothing.
 */
package unnamed;

import app.session.AccountSession;
import app.session.SessionViewModel;
import com.tellevel.astrachat.views.options.OptionsView;

/*
 * Presenter for OptionsView
 */
public class OptionsScreen extends AbstractPresenter
{
	private ChatItem2 firstOption;
	private ChatItem2 secondOption;

	@Override
	protected void onStop()
	{
	}

	@Override
	protected void onStart()
	{
	}

	@Override
	protected void onResume()
	{
	}

	/*
	 * Sets first option
	 */
	public void setFirstOption(ChatItem2 other)
	{
		
		this.firstOption = other;
	}

	/*
	 * Sets second option
	 */
	public void setSecondOption(ChatItem2 anotherModel)
	{
		
		this.secondOption = anotherModel;
	}

	@Override
	protected ControllerModel createViewModel()
	{
		AccountSession account = new AccountSession();
		account.setNextRoute(this.firstOption);
		account.setPendingRoute(this.secondOption);

		return account;
	}

	@Override
	protected void onPause()
	{
	}

	@Override
	protected Class getViewClass()
	{
		return OptionsView.class;
	}

	@Override
	protected void onBindView()
	{
		OptionsView view2 = (OptionsView)this.view;
		SessionViewModel viewModel = (SessionViewModel)this.viewModel;

		bindFirstOptionListener(view2, viewModel);
		bindSecondOptionListener(view2, viewModel);
		bindFirstToggle(view2, viewModel);
		bindSecondToggle(view2, viewModel);
	}

	private void bindSecondToggle(OptionsView view2,
			final SessionViewModel viewModel)
	{
		view2.setSecondToggleCommand(new ArgumentCommand()
		{
			public void execute(ValueProvider provider)
			{
				// Only Long values are applied; any other value type, or a model that is not
				// navigable, leaves the refresh interval unchanged.
				if (canExecute(provider))
				{
					viewModel.setRefreshInterval(((Long)provider.getValue()).longValue());
				}
			}

			public boolean canExecute(ValueProvider provider)
			{
				if ((provider.getValue() instanceof Long))
				{
					return viewModel.isNavigable();
				}
				else
				{
					return false;
				}
			}
		});
	}

	private void bindFirstToggle(OptionsView view2, 
			final SessionViewModel viewModel)
	{
		view2.setFirstToggleCommand(new ArgumentCommand()
		{
			public void execute(ValueProvider provider)
			{
				// A Long value sets the account id, but only while the model reports an account.
				if (canExecute(provider))
				{
					viewModel.setAccountId(((Long)provider.getValue()).longValue());
				}
			}

			public boolean canExecute(ValueProvider provider)
			{
				if ((provider.getValue() instanceof Long))
				{
					return viewModel.hasAccount();
				}
				else
				{
					return false;
				}
			}
		});
	}

	private void bindSecondOptionListener(OptionsView view2,
			final SessionViewModel viewModel)
	{
		view2.setSecondCommand(new Command()
		{
			public void execute()
			{
				if (canExecute())
				{
					// Navigates to the pending route only when the model says one exists.
					applicationContext.attachView(viewModel.getPendingRoute());
				}
			}

			public boolean canExecute()
			{
				return viewModel.hasPendingRoute();
			}
		});
	}

	private void bindFirstOptionListener(OptionsView view2,
			final SessionViewModel viewModel)
	{
		view2.setFirstCommand(new Command()
		{
			public void execute()
			{
				ChatItem2 route = viewModel.getHomeRoute2();
				// Navigation here depends only on a non-null home route; the isAvailable result
				// from canExecute is not checked in execute.
				if (route != null)
				{
					applicationContext.attachView(route);
				}
			}

			public boolean canExecute()
			{
				return viewModel.isAvailable();
			}
		});
	}
}
