package unnamed;

import app.session.ShutdownWatchdog;
import com.tellevel.astrachat.views.reset.ResetPresenterContract;

/**
 * Presents the reset screen, whose wipe command deletes the application's data and ends it.
 */
public class EncryptedState extends AbstractPresenter {
    private final ChatItem2 route;

    public EncryptedState(ChatItem2 route) {
        this.route = route;
    }

    @Override
    protected ControllerModel createViewModel() {
        return new ShutdownWatchdog(route);
    }

    @Override
    protected Class getViewClass() {
        return ResetPresenterContract.class;
    }

    @Override
    protected void onBindView() {
        final ShutdownWatchdog model = (ShutdownWatchdog) viewModel;
        ((ResetPresenterContract) view).setWipeCommand(new Command() {
            @Override
            public void execute() {
                model.start();
            }
        });
    }

    @Override
    protected void onStart() {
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
