/*
 * Builds a picture-lock model from three injected routes and binds its lock actions to the three
 * command slots of the view. The plain commands open the save route or the lock route, or reset
 * the lock, depending on model state. The argument commands take a value from a ValueProvider,
 * check its runtime type and a model condition, then pass it to the model. Every command's execute
 * re-checks canExecute, so nothing runs when the check fails.
 */
package unnamed;

import com.tellevel.astrachat.views.setup.TripleCommandTarget;
import java.util.ArrayList;

public class SetupPresenter extends AbstractPresenter {
	private ChatItem2 saveRoute;
	private ChatItem2 backRoute;
	private ChatItem2 lockRoute;
	
	@Override
	protected void onStart() {

	}
	
	/**
	 * Only this route is null-checked; the back and lock routes may stay null and are handed to
	 * the model as they are.
	 */
	public void setSaveRoute(ChatItem2 saveRoute) {
		if (saveRoute == null) {
			throw new IllegalArgumentException("saveRoute must not be null");
		}
		this.saveRoute = saveRoute;
	}

	@Override
	protected ControllerModel createViewModel() {
		// The lock route becomes the model's next route and the back route its optional one.
		PictureLockModel2 pictureLockModel = new PictureLockModel2();
		pictureLockModel.setSaveRoute(saveRoute);
		pictureLockModel.setNextRoute(lockRoute);
		pictureLockModel.setOptionalRoute(backRoute);
		
		return pictureLockModel;
	}

	@Override
	protected Class getViewClass() {
		return TripleCommandTarget.class;
	}
	
	@Override
	protected void onBindView() {
		final TripleCommandTarget target = (TripleCommandTarget) view;
		// The model is created as PictureLockModel2 but read here as PictureLockModel; the cast
		// succeeds only if the created model is a PictureLockModel.
		final PictureLockModel pictureLockModel = (PictureLockModel) viewModel;

		// Each of the three slots is set twice, first with a plain Command and then with an
		// ArgumentCommand, so reordering these calls changes which command each setter receives
		// last.
		bindSaveAction(target, pictureLockModel);
		bindOpenRouteAction(target, pictureLockModel);
		bindResetLockAction(target, pictureLockModel);
		bindLockListener(target, pictureLockModel);
		bindListListener(target, pictureLockModel);
		bindContactListener(target, pictureLockModel);
	}

	private void bindContactListener(TripleCommandTarget target, final PictureLockModel pictureLockModel) {
		target.setThirdCommand(new ArgumentCommand() {
			@Override
			public void execute(ValueProvider contactRef) {
				if (canExecute(contactRef)) {
					pictureLockModel.setPicture((String) contactRef.getValue());
				}
			}

			@Override
			public boolean canExecute(ValueProvider contactRef) {
				// A null value or any non-String fails the instanceof test, so canExecute returns
				// false before isPictureLocked is reached.
				return (contactRef.getValue() instanceof String) ? pictureLockModel.isPictureLocked((String) contactRef.getValue()) : false;
			}
		});
	}

	private void bindResetLockAction(TripleCommandTarget target, final PictureLockModel pictureLockModel) {
		target.setThirdCommand(new Command() {
			@Override
			public void execute() {
				if (canExecute()) {
					pictureLockModel.resetPictureLock();
				}
			}

			@Override
			public boolean canExecute() {
				return pictureLockModel.isLocked();
			}
		});
	}

	private void bindLockListener(TripleCommandTarget target, final PictureLockModel pictureLockModel) {
		target.setFirstCommand(new ArgumentCommand() {	
			@Override
			public void execute(ValueProvider contactRef) {
				if(canExecute(contactRef)) {
					pictureLockModel.setPictureLock((ArrayList) contactRef.getValue());
				}
			}

			@Override
			public boolean canExecute(ValueProvider contactRef) {
				// Same type guard for lists: only an ArrayList value is passed on, first to
				// isAllowed and then to setPictureLock.
				return (contactRef.getValue() instanceof ArrayList) ? pictureLockModel.isAllowed((ArrayList) contactRef.getValue()) : false;
			}
		});
	}

	private void bindListListener(TripleCommandTarget target, final PictureLockModel pictureLockModel) {
		target.setSecondCommand(new ArgumentCommand() {
			@Override
			public void execute(ValueProvider contactRef) {
				if (canExecute(contactRef)) {
					pictureLockModel.applyLock((ArrayList) contactRef.getValue());
				}
			}

			@Override
			public boolean canExecute(ValueProvider contactRef) {
				return (contactRef.getValue() instanceof ArrayList) ? pictureLockModel.isAnyLocked((ArrayList) contactRef.getValue()) : false;
			}
		});
	}

	private void bindOpenRouteAction(TripleCommandTarget target, final PictureLockModel pictureLockModel) {
		target.setSecondCommand(new Command() {
			@Override
			public void execute() {
				if (canExecute()) {
					// Once isLockAvailable holds, attaches whatever getPictureLockModel returns,
					// without a null check.
					applicationContext.attachView(pictureLockModel.getPictureLockModel());
				}
			}

			@Override
			public boolean canExecute() {
				return pictureLockModel.isLockAvailable();
			}
		});
	}


	private void bindSaveAction(TripleCommandTarget target, final PictureLockModel pictureLockModel) {
		target.setFirstCommand(new Command() {
			@Override
			public void execute() {
				if (canExecute()) {
					// The route returned by save is attached only after isLockConfirmed holds;
					// save is not called at all when the check fails.
					applicationContext.attachView(pictureLockModel.save());
				}
			}

			@Override
			public boolean canExecute() {
				return pictureLockModel.isLockConfirmed();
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

	public void setBackRoute(ChatItem2 backRoute) {
		this.backRoute = backRoute;
	}

	public void setLockRoute(ChatItem2 lockRoute) {
		this.lockRoute = lockRoute;
	}
}
