package unnamed;

import XmppClient.AsyncOperation;
import XmppClient.ExecutionFailure;
import XmppClient.InterruptedFailure;
import XmppClient.OperationCancelledException;

/**
 * One sync of the contact repository with the phonebook and the subscriber check, resumed from
 * the state where an earlier run stopped: rewrite the contacts from the phonebook, look up which
 * numbers are registered, build the name indexes in the spare slot, then switch to them.
 */
class RepositoryUpdateTask extends AsyncOperation {
	private final ContactRepository repository;

	RepositoryUpdateTask(ContactRepository repository) {
		this.repository = repository;
	}

	@Override
	protected void run() throws Throwable {
		repository.notifyNotReady();
		int state = repository.syncState.getState();
		if (state == 0) {
			repository.rewriteContacts();
		}
		if (state <= 1) {
			repository.lookupNumbers();
		}
		if (state <= 2) {
			repository.deleteIndexes();
			repository.buildIndexes();
		}
		repository.resetIndexes();
	}

	@Override
	public Object getResult() throws ExecutionFailure, OperationCancelledException, InterruptedFailure {
		throwIfFailed();
		return null;
	}
}
