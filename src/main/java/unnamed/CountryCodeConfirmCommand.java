/*
 * Confirms the country code by navigating to the setup route with COUNTRY_CODE_SELECTED, passing
 * the controller's settings unchanged. CountryCodeController binds it as the cancel command, so
 * whatever code is already stored is kept.
 */
package unnamed;

class CountryCodeConfirmCommand extends Command {

    final CountryCodeController controller;

    CountryCodeConfirmCommand(CountryCodeController controller) {
        this.controller = controller;
    }

    /**
     * Confirms the current country code selection
     */
    @Override
    public void execute() {
        controller.applicationContext.attachView(
                new ChatItem2(Routes.SETUP, ActionKeys.COUNTRY_CODE_SELECTED, controller.settings));
    }

    @Override
    public boolean canExecute() {
        return true;
    }

}
