/*
 * Collects the commands and the invite-contact model that reach it through registry callbacks,
 * then pushes them all into the AddContactViewActivity presenter once the view is attached. The
 * callbacks only store values, so they must run before onAttached, and any command not yet set
 * reaches the presenter as null. The model is also registered with this view as an observer when
 * it is bound.
 */
package unnamed;

import com.tellevel.astrachat.views.ViewBase;
import com.tellevel.astrachat.views.contact.AddContactViewActivity;

public class AddContactView extends ViewBase implements EventListenerRegistry {
    private Command addCommand;
    private Command backCommand;
    private Command cancelCommand;
    private Command doneCommand;
    private Command sendSmsCommand;
    private ArgumentCommand addPhonebookCommand;

    private InviteContactModel model;

	@Override
	public void onDataChanged(ControllerModel model) {
		// Any other model type is rejected before this view registers as its observer, so a
		// mismatched model is never attached.
		if (!(model instanceof InviteContactModel)) {
			throw new IllegalArgumentException("AndroidAddContactView.bind");
		}

		model.attach(this);
		this.model = (InviteContactModel)model;
	}

	@Override
	public void addOnCommand(Command command) {
		this.addCommand = command;
	}

	@Override
	public void addCommand(Command command) {
		this.backCommand = command;
	}

	@Override
	public void removeCommand(Command command) {
		this.cancelCommand = command;
	}

    @Override
    public void addBackCommand(Command command) {
        this.sendSmsCommand = command;
    }

    @Override
    public void addDoneCommand(Command command) {
        this.doneCommand = command;
    }

    @Override
    public void addFilter(ArgumentCommand command) {
        this.addPhonebookCommand = command;
    }

    @Override
	protected void onAttached() {
		// The presenter must be the AddContactViewActivity that getViewClass reports, or this cast
		// throws ClassCastException.
		AddContactViewActivity presenter = (AddContactViewActivity)this.presenter;
        presenter.setAddCommand(this.addCommand);
        presenter.setBackCommand(this.backCommand);
        presenter.setCancelCommand(this.cancelCommand);
        presenter.setSendSMSCommand(this.sendSmsCommand);
		presenter.setDoneCommand(this.doneCommand);

		presenter.setModel(this.model);
        presenter.setAddPhonebookCommand(addPhonebookCommand);

	}

	@Override
	public Class getViewClass() {
		return AddContactViewActivity.class;
	}}
