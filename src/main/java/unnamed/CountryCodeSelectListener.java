/*
 * Handles a picked country entry. It splits the display text into a name and a code, stores both
 * in the controller's settings, then navigates to the setup route with COUNTRY_CODE_SELECTED.
 */
package unnamed;

import util.StringUtils;

class CountryCodeSelectListener extends ArgumentCommand {

    final CountryCodeController controller;

    CountryCodeSelectListener(CountryCodeController controller) {
        this.controller = controller;
    }

    /**
     * Continues to the next screen
     */
    @Override
    public void execute(ValueProvider valueProvider) {
        if (valueProvider == null)
            throw new NullPointerException("modelBound was null in select country code command.");

        if (!(valueProvider.getValue() instanceof String))
            throw new IllegalArgumentException("model must be a String");

        String text = (String) valueProvider.getValue();
        // The code is everything after the first "+", passed through StringUtils.normalize. Text
        // without "+" gets indexOf -1, so the whole text is used.
        String code = StringUtils.normalize(text.substring(text.indexOf("+") + 1));

        // The -1 drops the space before the parenthesis. For "Chile (+56)", "(" is at index 6, so
        // the name is substring(0, 5) = "Chile". Text without "(" gives substring(0, -2), which
        // throws StringIndexOutOfBoundsException.
        controller.settings.setString("country code name",
                text.substring(0, text.indexOf("(") - 1));
        controller.settings.setString("country code", code);
        controller.applicationContext.attachView(
                new ChatItem2(Routes.SETUP, ActionKeys.COUNTRY_CODE_SELECTED, controller.settings));
    }

    @Override
    public boolean canExecute(ValueProvider valueProvider) {
        return true;
    }

}
