package unnamed;

public class ApplicationException extends RouteStartException {
    public ApplicationException(String message) {
        super(message);
    }
}
