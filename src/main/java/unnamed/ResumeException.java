package unnamed;

public class ResumeException extends RouteStartException {
    public ResumeException(String message) {
        super(message);
    }
}
