package unnamed;

public class RouteException extends RouteStartException {
    public RouteException(String message) {
        super(message);
    }
}
