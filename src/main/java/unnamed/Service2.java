package unnamed;

/**
 * A background service that the application starts once.
 */
public interface Service2 {
  void startService();
}
