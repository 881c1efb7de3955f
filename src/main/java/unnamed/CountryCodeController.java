package unnamed;

import util.SettingsMap;

import java.util.Vector;

/**
 * Controller for the selection of a country code.
 */
public class CountryCodeController extends AbstractPresenter {

    SettingsMap settings;

    /**
     * Creates a CountryCodeController
     *
     * @param settings     The SettingsMap to use
     */
    public CountryCodeController(SettingsMap settings) {
        this.settings = (settings != null) ? settings : new SettingsMap();
    }

    /**
     * Called when the view is started
     */
    @Override
    protected void onStart() {
    }

    /**
     * Creates the model for the view
     */
    @Override
    protected ControllerModel createViewModel() {
        AutoCompleteCache model = new AutoCompleteCache();
        Vector list = (Vector) settings.getValueOr("country code list", (Object) null);
        model.setCache(list);
        return model;
    }

    /**
     * Returns the class of the view
     */
    @Override
    protected Class getViewClass() {
        return SelectCountryCodeView.class;
    }

    /**
     * Bind the view after it has been created
     */
    @Override
    protected void onBindView() {
        SelectCountryCodeView v = (SelectCountryCodeView) view;
        v.setSelectCountryCodeCommand(new CountryCodeSelectListener(this));
        v.setCancelCommand(new CountryCodeConfirmCommand(this));
    }

    /**
     * Called when the view is stopped
     */
    @Override
    protected void onStop() {
    }

    /**
     * Called when the view is paused
     */
    @Override
    protected void onPause() {
    }

    /**
     * Called when the view is resumed
     */
    @Override
    protected void onResume() {
    }
}
