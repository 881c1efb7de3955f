/*
 * Presenter that stores contact and phone details through setters, copies them into a new
 * RegistrationModel when the view model is created, and binds eight event slots of a
 * StickerEventListener view to commands that share this presenter and that model. The setters must
 * run before createViewModel, which reads the fields when it builds the model, so later setter
 * calls do not reach it. onStart asks the model to detect the cellular network.
 */
package unnamed;

public class ContactEditController extends AbstractPresenter{

    // value set via initialization
    private ChatItem2 successRoute;
    private String countryCode;
    private ChatItem2 failureRoute;
    private MutableAccount contactInfo;
    private String phoneNumber, name;
    
    public void setContactInfo(MutableAccount contactInfo) {
        this.contactInfo = contactInfo;
    }
        
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
    
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
    
    public void setSuccessRoute(ChatItem2 successRoute) {
        this.successRoute = successRoute;
    }
    
    public void setFailureRoute(ChatItem2 failureRoute) {
        this.failureRoute = failureRoute;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    protected void onStart() {
        ((RegistrationModel) viewModel).detectCellularNetwork();
    }

    @Override
    protected ControllerModel createViewModel() {
        // The mapping is as written: name becomes the country name, successRoute the account
        // session and failureRoute the verification session.
        RegistrationModel model = new RegistrationModel();
        model.setAccountData(contactInfo);
        model.setPhoneNumber(phoneNumber);
        model.setCountryCode(countryCode);
        model.setCountryName(name);
        model.setAccountSession(successRoute);
        model.setVerificationSession(failureRoute);
        return model;
    }

    @Override
    protected Class getViewClass() {
        // onBindView casts the view to this class, so the two must agree.
        return StickerEventListener.class;
    }

    @Override
    protected void onBindView() {
        StickerEventListener listener = (StickerEventListener) view;
        RegistrationModel model = (RegistrationModel) viewModel;

        // Each call fills a different onStickerEvent slot with a command built from this presenter
        // and the model.
        bindOnStart(listener, model);
        bindOnComplete(listener, model);
        bindOnProgress(listener, model);
        bindOnResult(listener, model);
        bindOnCancel(listener, model);
        bindOnError(listener, model);
        bindOnSuccess(listener, model);
        bindOnValidate(listener, model);
    }

    private void bindOnSuccess(StickerEventListener listener, RegistrationModel model)
    {
        // Event 4 goes to GuardedAction, which attaches the model's verification session only when
        // one exists.
        listener.onStickerEvent4(new GuardedAction(this, model));
    }

    private void bindOnError(StickerEventListener listener, RegistrationModel model)
    {
        listener.onStickerEvent5(new GoBackCommand(this, model));
    }

    private void bindOnCancel(StickerEventListener listener, RegistrationModel model)
    {
        listener.onStickerEvent3(new NavigateHistoryCommand(this, model));
    }

    private void bindOnResult(StickerEventListener listener, RegistrationModel model)
    {
        listener.onStickerEvent8(new ConnectCommand(this, model));
    }

    private void bindOnProgress(StickerEventListener listener, RegistrationModel model)
    {
        listener.onStickerEvent1(new NavigateCommand(this, model));
    }

    private void bindOnComplete(StickerEventListener listener, RegistrationModel model)
    {
        listener.onStickerEvent2(new ExecuteWhenReadyCommand(this, model));
    }

    private void bindOnStart(StickerEventListener listener, RegistrationModel model)
    {
        listener.onStickerEvent7(new CancelCommand(this, model));
    }

    private void bindOnValidate(StickerEventListener listener, final RegistrationModel model)
    {
        // Event 6 reloads the saved registration, but only while the model holds a valid phone
        // number; execute checks canExecute itself.
        listener.onStickerEvent6(new Command() {
            @Override
            public void execute()
            {
                if (canExecute())
                {
                    model.loadSavedRegistration();
                }
            }

            @Override
            public boolean canExecute()
            {
                return model.isValidPhoneNumber();
            }
        });
    }

    /**
     * Lifecycle hooks other than onStart have no work here.
     */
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
