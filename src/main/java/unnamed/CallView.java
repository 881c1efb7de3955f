package unnamed;

/**
 * The call screen's view: the commands it runs for its buttons.
 */
public interface CallView extends ViewInterface {
    void setCallCommand(Command command);

    void setAcceptCallCommand(Command command);

    void setRejectCallCommand(Command command);

    void setEndCallCommand(Command command);

    void setMuteCommand(Command command);

    void setUnMuteCommand(Command command);

    void setSpeakerCommand(Command command);

    void setDisableSpeakerCommand(Command command);

    void setTerminateCommand(Command command);
}
