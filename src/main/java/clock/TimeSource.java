package clock;

/**
 * The clock messages are stamped with; the application registers its network-corrected one.
 */
public interface TimeSource {
	long currentTimeMillis();
}
