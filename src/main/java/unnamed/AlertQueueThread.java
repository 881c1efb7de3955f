package unnamed;

import java.util.Vector;

/**
 * Thread that notifies the {@link ChatService2} whenever the queue holds
 * entries, waiting up to five seconds between notifications.
 */
class AlertQueueThread extends Thread {

    private ChatService2 presenter;

	private Vector queue;
	private boolean stopped;

	/**
	 * Creates a new instance.
	 *
	 * @param presenter the ChatService2 to alert
	 * @param queue the queue to wait on
	 */
	public AlertQueueThread(ChatService2 presenter, Vector queue) {
        if (presenter == null) {
            throw new IllegalArgumentException("presenter is required");
        }

        if (queue == null) {
            throw new IllegalArgumentException("queue is required");
        }

        setName("AlertThread");

		this.presenter = presenter;
		this.queue = queue;
		this.stopped = false;
	}

	@Override
	public void run() {
		// Waits without a timeout until the queue is non-empty, so producers must notify on the
		// queue after adding entries.
		while(!stopped) {
			boolean hasMessage = false;
			// Loops because a wake-up does not guarantee an entry; the size is re-read under the
			// lock each time.
			while(!hasMessage && !stopped) {
				synchronized(queue) {
					hasMessage = queue.size() > 0;

					if (!hasMessage) {
						try {
                            queue.wait();
                        } catch (InterruptedException e) {
                            //intentionally ignored
                        }
					}
				}
			}

			if (stopped) {
                continue;
            }

            presenter.notifyPresenter();

			// After each notification, pauses up to five seconds; a notify on the queue ends the
			// pause early.
			synchronized(queue) {
				if (!stopped) {
					try {
                        queue.wait(5000);
                    } catch (InterruptedException e) {
                        //intentionally ignored
                    }
				}
			}
		}
	}
}
