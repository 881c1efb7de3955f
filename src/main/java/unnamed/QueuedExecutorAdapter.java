/*
 * Holds Runnables submitted before a Connection opens and replays them in arrival order once
 * onOpened supplies it; after that, submissions go straight to the connection. The pending queue's
 * monitor guards both the queue and the executor field.
 */
package unnamed;

import java.util.LinkedList;
import java.util.Queue;

public abstract class QueuedExecutorAdapter implements Connection.ConnectionListener {

  protected Connection executor;
  private final Queue pending = new LinkedList();

  protected boolean canSubmit() {
    synchronized (pending) {
      return executor == null || executor.submitRequired();
    }
  }

  protected void submit2(Runnable runnable) {
    synchronized (pending) {
      if (executor != null) {
          executor.submit(runnable);
      } else {
        pending.add(runnable);
      }
    }
  }

  protected void submitOnTop2(Runnable runnable) {
    synchronized (pending) {
      if (executor != null) {
          executor.submitOnTop(runnable);
      } else {
        // Before opening, on-top submissions join the end of the queue like ordinary ones.
        pending.add(runnable);
      }
    }
  }

  @Override
  public void onOpened(Connection c, Account account) {
    synchronized (pending) {
      this.executor = c;
      Runnable runnable;
      // Flushing under the same lock means no new submit can get ahead of the queued jobs.
      while ((runnable = (Runnable) pending.poll()) != null) {
        executor.submit(runnable);
      }
    }
  }

  public void bindModel(Account account) {}
}
