package unnamed;

/**
 * The list of countries with their dialing codes: one is chosen, or the choice is left.
 */
public interface SelectCountryCodeView extends ViewInterface {
    void setSelectCountryCodeCommand(ArgumentCommand command);

    void setCancelCommand(Command command);
}
