/*
 * Connects a chat-list screen to a ContactRouteModel. The constructor stores an account, a
 * contact, four ChatItem2 values and a pending Vector. createViewModel hands all seven to the
 * model. onBindView then attaches four commands to a ChatListView: two ask the model for a route
 * and pass any non-null route to applicationContext.attachView, and two are route actions built
 * around this presenter.
 */
package unnamed;

import java.util.Vector;

public class ChatListPresenter extends AbstractPresenter
{
	public ChatListPresenter(Account contact, Contact session, ChatItem2 firstItem,
			ChatItem2 secondItem, ChatItem2 thirdItem, ChatItem2 fourthItem,
			Vector pendingList)
	{
		this.contact = contact;
		this.session = session;
		this.firstItem = firstItem;
		this.secondItem = secondItem;
		this.thirdItem = thirdItem;
		this.fourthItem = fourthItem;
		this.pendingList = pendingList;
	}

	protected void onStart()
	{

	}

	/**
	 * The model receives the constructor's values unchanged and in the same order.
	 */
	protected ControllerModel createViewModel()
	{
		return new ContactRouteModel(contact, session, firstItem, secondItem,
				thirdItem, fourthItem, pendingList);
	}

	protected Class getViewClass()
	{
		return ChatListView.class;
	}

	protected void onBindView()
	{
		// The cast expects the view built from getViewClass to be a ChatListView; any other type
		// fails here with ClassCastException.
		ChatListView view = (ChatListView) this.view;
		bindSaveAction(view);
		bindSendAction(view);
		bindOpenAction(view);
		bindCloseAction(view);
	}

	private void bindCloseAction(ChatListView view)
	{
		view.setBlockContactCommand(new ForwardRouteAction(this));
	}

	private void bindOpenAction(ChatListView view)
	{
		view.setDeleteContactCommand(new RouteBackAction(this));
	}

	private void bindSendAction(ChatListView view)
	{
		// Forward runs only while the model's canForward is true, and a null result from
		// buildForwardRoute leaves the current view in place.
		view.setSaveCommand(new Command()
		{
			public void execute()
			{
				if(canExecute())
				{
					ChatItem2 route = ((ContactRouteModel) viewModel).buildForwardRoute();
					if(route != null)
						applicationContext.attachView(route);
				}
			}

			public boolean canExecute()
			{
				return ((ContactRouteModel) viewModel).canForward();
			}
		});
	}

	private void bindSaveAction(ChatListView view)
	{
		// Back works the same way: hasRouteBack guards it, and getRouteBack may return null, in
		// which case nothing is attached.
		view.setBackCommand(new Command()
		{
			public void execute()
			{
				if(canExecute())
				{
					ChatItem2 route = ((ContactRouteModel) viewModel).getRouteBack();
					if(route != null)
						applicationContext.attachView(route);
				}
			}

			public boolean canExecute()
			{
				return ((ContactRouteModel) viewModel).hasRouteBack();
			}
		});
	}

	protected void onStop()
	{

	}

	protected void onPause()
	{

	}

	protected void onResume()
	{

	}

	private Account contact;
	private Contact session;
	
	private ChatItem2 firstItem;
	private ChatItem2 secondItem;
	private ChatItem2 thirdItem;
	private ChatItem2 fourthItem;
	
	private Vector pendingList;
}
