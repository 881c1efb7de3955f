package unnamed;

/**
 * Drives a View through start, pause, resume and stop. The ControllerModel survives pause and
 * resume but not stop, while the View is recreated on every bind.
 */
public abstract class AbstractPresenter implements RouteDelegate {

    /**
     * A reference to the current View, created in {@link #bindView()} before the View is bound to the
     * ViewModel.
     */
    protected ViewInterface view;
    /**
     * Set to <code>true</code> when the Presenter is paused, <code>false</code> otherwise.
     */
    protected boolean paused = true;
    /**
     * Set to <code>true</code> when the Presenter is started, <code>false</code> otherwise.
     */
    protected boolean started = false;

    /**
     * A reference to the current ControllerModel for the IPresenter's View, created in
     * {@link AbstractPresenter#bindView()}. Note that if the IPresenter needs to retain its
     * ControllerModel instance after being stopped, that instance needs to be stored separately, outside of
     * this variable.
     */
    protected ControllerModel viewModel;
    /**
     * A reference to the current ApplicationContext, set in
     * {@link #setApplicationContext(ApplicationControl)}.
     */
    protected ApplicationControl applicationContext;

    private Object savedViewState;


    @Override
    public void start(ApplicationControl ctx) throws PresenterException {
        startWithView(ctx, true);
    }


    /**
     * Does nothing when already started. bindView runs before the View is shown, so the View is
     * already bound to its ControllerModel when it appears.
     */
    public void startWithView(ApplicationControl ctx, boolean showView) throws PresenterException {
        if (!started) {
            setApplicationContext(ctx);
            ViewPresenter manager = bindView();

            // The started flag is set before showing, so if showView fails the presenter stays
            // started and bound, and onStart is never called.
            started = true;
            if (showView) {
                try {
                    manager.displayView(view, ctx.getIApplicationContext());
                }
                catch (Exception e) {
                    throw new PresenterException("Failed to display view: " + view.getClass().getName() + "" +
                            " Details: " + e
                            .getMessage());
                }
            }
            onStart();
        }
    }

    /**
     * Looks up a fresh ViewPresenter on every call. Lookup failures become an Error rather than a
     * PresenterException.
     */
    private ViewPresenter getPresenter() {
        ViewPresenter presenter;

        try {
            presenter = (ViewPresenter) ServiceLocator.create(ViewPresenter.class);
        }
        catch (final IllegalAccessException iae) {
            iae.printStackTrace();
            throw new Error("IPresenter not registered in Container");
        }
        catch (final InstantiationException inste) {
            inste.printStackTrace();
            throw new Error("IPresenter not registered in Container");
        }

        return presenter;
    }


    /**
     * Does nothing unless started. onStop still sees the View and ControllerModel; both are
     * cleared afterwards, so the next start creates a new ControllerModel.
     */
    public void stop() {
        if (started) {
            if (view != null) {
                getPresenter().removeView(view);
            }
            paused = true;
            started = false;
            onStop();
            view = null;
            viewModel = null;
        }
    }


    /**
     * Returns false when not started or already paused. A started, unpaused presenter must still
     * hold a View.
     */
    public boolean pause() {
        boolean result = true;

        if (!paused && started) {
            if (view == null) {
                throw new IllegalStateException(getClass().getName() + ".pause - view is null");
            }
            ViewPresenter presenter = getPresenter();

            // onPause runs while the View is still attached, before its state is saved and the
            // View is dropped.
            onPause();
            savedViewState = presenter.detachView(view);
            paused = true;
            view = null;
        }
        else {
            result = false;
        }

        return result;
    }

    /**
     * <p>
     * Resumes the Presenter and binds it to its View.  The view state saved when the Presenter was paused
     * is restored.
     * </p>
     *
     * @return the result
     * @see #pause()
     */

    public boolean resume() throws PresenterException {
        boolean result = false;

        // bindView reuses the ControllerModel kept through the pause but creates a new View, which
        // then receives the saved state.
        if (paused && started) {
            ViewPresenter presenter = bindView();

            paused = false;
            presenter.restoreView(view, savedViewState);
            savedViewState = null;
            onResume();
            result = true;
        }

        return result;
    }


    /**
     * The ControllerModel is reused when present, and the View is always new. onBindView runs
     * before bindViewModel.
     */
    public ViewPresenter bindView() throws PresenterException {
        /* The ControllerModel is only created when none is held yet. */
        if (viewModel == null) {
            try {
                viewModel = createViewModel();
            }
            catch (final Exception ex) {
                throw new PresenterException(getClass().getName() +
                        " failed to create its view model.  Details: " + ex.getMessage());
            }
        }
        ViewPresenter presenter = getPresenter();

        try {
            view = presenter.getView(getViewClass());
        }
        catch (final ViewNotFoundException e) {
            throw new PresenterException("View not configured for: " + getViewClass().getName());
        }
        onBindView();

        //finally bind the view to the view model
        view.onDataChanged(viewModel);

        // Clearing paused here is what leaves a started or resumed presenter unpaused.
        paused = false;

        return presenter;
    }

    /**
     * Assigns the {@link ApplicationControl} that should be used for this IPresenter.
     *
     * @param ctx the ApplicationContext to assign.
     */

    public void setApplicationContext(ApplicationControl ctx) {
        applicationContext = ctx;
    }


    public boolean isPaused() {
        return paused;
    }


    public boolean isStarted() {
        return started;
    }

    /**
     * Gets the Class of the View associated with the IPresenter. The associated View will be bound to the
     * ControllerModel created by {@link #createViewModel()}.
     *
     * @return a Class representing the View.
     */
    protected abstract Class getViewClass();

    /**
     * Invoked by {@link #bindView()} before the View is bound to the ControllerModel.
     */
    protected abstract void onBindView();

    /**
     * Creates the ControllerModel this IPresenter will use when calling {@link View#bindViewModel(ControllerModel)} on its
     * view. Must be implemented by subclasses.
     *
     * @return A ControllerModel.
     */
    protected abstract ControllerModel createViewModel();

    protected abstract void onPause();

    protected abstract void onResume();

    /**
     * Invoked when the IPresenter is started.
     */
    protected abstract void onStart();

    /**
     * Invoked when the IPresenter is stopped.
     */
    protected abstract void onStop();
}
