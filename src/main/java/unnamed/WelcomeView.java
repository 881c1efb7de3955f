package unnamed;

/**
 * The welcome screen: register, read the privacy policy or the terms, or skip.
 */
public interface WelcomeView extends ViewInterface {
    void setRegisterCommand(Command command);

    void setPrivacyCommand(Command command);

    void setTosCommand(Command command);

    void setSkipCommand(Command command);
}
