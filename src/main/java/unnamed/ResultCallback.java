/*
 * Reports how an operation ended: completion, failure with a message, or cancellation.
 */
package unnamed;

public interface ResultCallback {
  public void onComplete();
  public void onFailure(String errorMsg);
  public void onCancel();
}
