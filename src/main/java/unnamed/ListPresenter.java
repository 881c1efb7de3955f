/*
 * Builds an InviteContactsModel from the two ChatItem2 models and binds the PhonebookSource view's
 * back and send-invitation commands to it. Each command passes the route or view the model returns
 * to applicationContext.attachView. The lifecycle hooks do nothing.
 */
package unnamed;

import app.contacts.InviteContactsModel;
import java.util.ArrayList;
import app.phonebook.PhonebookSource;

public class ListPresenter extends AbstractPresenter {
	private ChatItem2 contactModel;
	private ChatItem2 groupModel;

	public ListPresenter(ChatItem2 contactModel, ChatItem2 groupModel) {
		this.contactModel = contactModel;
		this.groupModel = groupModel;
	}


	@Override
	protected void onStart() {
	}


	@Override
	protected ControllerModel createViewModel() {
		// The model takes groupModel first and contactModel second, the reverse of this
		// constructor's order.
		InviteContactsModel model =
				new InviteContactsModel(groupModel, contactModel);
		model.setProgress(10);
		return model;
	}

	@Override
	protected Class getViewClass() {
		return PhonebookSource.class;
	}

	@Override
	protected void onBindView() {
		// These casts depend on getViewClass and createViewModel returning these types.
		PhonebookSource view = (PhonebookSource) this.view;
		InviteContactsModel model = (InviteContactsModel) viewModel;

		bindCommand(view, model);
		bindListener(view, model);
	}

	private void bindListener(final PhonebookSource view, final InviteContactsModel model) {
		view.setSendInvitationCommand(new ArgumentCommand() {
			@Override
			public void execute(ValueProvider provider) {
				// execute runs canExecute itself, so a non-ArrayList value throws and a list the
				// model rejects does nothing.
				if (canExecute(provider))
					applicationContext.attachView(
							model.sendInvitation((ArrayList) provider.getValue()));
			}

			@Override
			public boolean canExecute(ValueProvider provider) {
				// Throws on a value of the wrong type instead of returning false.
				if (!(provider.getValue() instanceof ArrayList)) {
					throw new IllegalArgumentException("model of wrong type.");
				}
				return model.isReadyToSend((ArrayList) provider.getValue());
			}
		});
	}

	private void bindCommand(final PhonebookSource view, final InviteContactsModel model) {
		view.setBackCommand(new Command() {
			@Override
			public void execute() {
				// Attaches whatever getBackRoute returns; the command's canExecute reports whether
				// the model has a back route.
				applicationContext.attachView(model.getBackRoute());
			}

			@Override
			public boolean canExecute() {
				return model.hasBackRoute();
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
