package clock;

/**
 * The device's own wall clock.
 */
public class SystemClock implements TimeSource {
	public long currentTimeMillis() {
		return System.currentTimeMillis();
	}
}
