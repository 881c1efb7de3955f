package unnamed;

/**
 * Where the subscription service runs: its host, with the port when not the default.
 */
public class AccountRegistry {
    public static String host;
}
