package unnamed;

/**
 * Receives every message Log2 dispatches; its level is the lowest it keeps.
 */
public interface LogAppender {
	void log(String module, String message, Throwable t, int level);

	void setLevel(int level);

	int getLevel();
}
