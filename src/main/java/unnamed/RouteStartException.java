package unnamed;

public class RouteStartException extends Exception {
    public RouteStartException(String message) {
        super(message);
    }
}
