package unnamed;

/**
 * The verification service did not send the activation code to the number.
 */
public class TimeoutFailure extends Exception {
    public TimeoutFailure(String msisdn) {
        super(msisdn);
    }
}
