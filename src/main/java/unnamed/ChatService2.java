/*
 * Starts one low-priority AlertQueueThread over this service's queue and hands events to the
 * presenter taken from the ApplicationControl; notifyPresenter passes this service to that
 * presenter's onEvent.
 */
package unnamed;

import java.util.Vector;

/** Service that runs an alert queue thread and reports to the presenter. */
public class ChatService2 implements Service2 {

  private AlertQueueThread service;
  private Vector queue = new Vector();
  private ViewPresenter presenter;

  public ChatService2(ApplicationControl ctrl) {
    super();
    
    if (ctrl == null) {
      throw new IllegalArgumentException("presenter is required");
    }
    
    this.presenter = ctrl.getPresenter();
  }

  // Service2

  public void startService() {
    // A second call throws, so only one thread ever works on the queue.
    if (this.service != null) {
      throw new IllegalStateException("service is already initialized");
    }

    this.service = new AlertQueueThread(this, queue);
    this.service.setPriority(Thread.MIN_PRIORITY);
    this.service.start();
  }

  public void notifyPresenter() {
    presenter.onEvent(this);
  }
}
