package unnamed;

public class ViewNotFoundException extends Exception {
    public ViewNotFoundException(String message) {
        super(message);
    }
}
