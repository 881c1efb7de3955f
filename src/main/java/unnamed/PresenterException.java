package unnamed;

public class PresenterException extends ResumeException {
    public PresenterException(String message) {
        super(message);
    }
}
