/*
 * Sweeps avatar requests that have timed out, but only when the manager still has queued requests.
 * The sweep is handed to the manager through submit2. It scans a snapshot of the active requests
 * and drops any entry older than 60 seconds. Each dropped entry either goes back into the queue
 * with a higher retry count or is discarded after its fourth timeout. The sweep then asks the
 * manager to process the queue again. It shares activeRequests and queuedRequests with
 * AvatarManager.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

class AvatarTimeoutRunnable implements Runnable {

    final AvatarManager avatarManager;

    AvatarTimeoutRunnable(AvatarManager avatarManager) {
        this.avatarManager = avatarManager;
    }

    @Override
    public void run() {
        // The check runs on the calling thread. If nothing is queued, no sweep is submitted, even
        // when active requests exist.
        if (!avatarManager.queuedRequests.isEmpty()) {
            avatarManager.submit2(
                new Runnable() {
                    @Override
                    public void run() {
                        // remove any timed out requests and re-queue if needed
                        for (Map.Entry<String, AvatarManager.AvatarRequest> e :
                                new HashMap<String, AvatarManager.AvatarRequest>(
                                    avatarManager.activeRequests).entrySet()) {
                            // The loop runs over a HashMap copy, so it can remove entries from
                            // activeRequests without a ConcurrentModificationException.
                            AvatarManager.AvatarRequest req = e.getValue();
                            Long timestamp = req.timestamp;
                            // This is the age in milliseconds. For example, a request stamped
                            // 61000 ms ago gives 61000 > 60000 and counts as timed out.
                            long timeout = System.currentTimeMillis() - timestamp;

                            if (timeout > 60000L) {
                                avatarManager.activeRequests.remove(e.getKey());
                                Log2.debug("Avatar", "Remove request avatar with id - timeout : " +
                                        req.id);
                                // A request starting at 0 is re-queued on its first three
                                // timeouts. On the fourth, 4 > 3 and it leaves the queue for good.
                                ++req.retryCount;
                                if (req.retryCount > 3) {
                                    Log2.debug("Avatar", "Remove request avatar from queue for jid : " +
                                            new xmpp.stream.Jid(e.getKey()).getShortName());
                                    avatarManager.queuedRequests.remove(e.getKey());
                                } else {
                                    avatarManager.queuedRequests.put(e.getKey(), req);
                                }
                            }
                        }

                        // This runs after the sweep, so re-queued requests can be sent again.
                        avatarManager.processRequestQueue();
                    }
                }
            );
        }
    }

}
