package unnamed;

/**
 * The verification service could not be used to prove the number.
 */
public class AuthException extends Exception {
    public AuthException() {
        super();
    }
}
