/*
 * Presents the setup view with a single command. The route given to setModel is wrapped in an
 * AccountHolder when the view model is created, and the bound command attaches that route as the
 * next view when the holder's boolean check allows it.
 */
package unnamed;

/**
 * Presenter for the setup view
 *
 */
public class SetupScreen extends AbstractPresenter
{
	private ChatItem2 model;

	/**
	 * Must be called before createViewModel for the holder to receive the route.
	 */
	public void setModel(ChatItem2 nextRoute)
	{
		this.model = nextRoute;
	}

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

	@Override
	protected ControllerModel createViewModel()
	{
		AccountHolder viewModel = new AccountHolder();
		viewModel.setAccount(this.model);
		return viewModel;
	}

	@Override
	protected void onPause()
	{
	}

	@Override
	protected Class getViewClass()
	{
		return com.tellevel.astrachat.views.setup.SingleCommandTarget.class;
	}

	@Override
	protected void onBindView()
	{
		AccountHolder viewModel = (AccountHolder)this.viewModel;
		bindListeners((com.tellevel.astrachat.views.setup.SingleCommandTarget)this.view, viewModel);
	}

	private void bindListeners(com.tellevel.astrachat.views.setup.SingleCommandTarget view2, final AccountHolder viewModel)
	{
		view2.setCommand(new Command()
		{
			public boolean canExecute()
			{
				return viewModel.getHomeRoute2();
			}

			public void execute()
			{
				if (canExecute())
				{
					applicationContext.attachView(viewModel.getAccount());
				}
			}

		});
	}
}
