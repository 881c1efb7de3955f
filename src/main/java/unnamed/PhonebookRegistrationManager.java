/*
 * Triggers phonebook registration of a domain and group list through a Registrar once two
 * conditions hold: the store has resumed (pending2) and a sent IQ has matched the recorded packet
 * id (subscribed). Whichever of onResume and onSent comes second schedules registrar.register on
 * the Scheduler with no delay. The scheduled run reports start, success or failure to the current
 * RegistrationListener. The constructor registers the manager as a listener of the registrar's
 * store, and each authentication clears the subscribed flag and the recorded id.
 */
package unnamed;

import java.util.List;
import app.xmpp.stanza.Iq;
import app.xmpp.stanza.RosterIq;

public class PhonebookRegistrationManager extends QueuedExecutorAdapter
        implements DataStore.StoreListener {

    public interface RegistrationListener {
        public void onStart();

        public void onSuccess();

        public void onFailure();
    }

    private RegistrationListener listener;
    private Registrar            registrar;
    private String               domain;
    private List                 groups;
    /**
     * subscribed and pending2 change under lock in onResume, onSuspend and onSent; ready and listener are
     * accessed without it.
     */
    private boolean              subscribed = false;
    private final Object         lock       = new Object();
    private boolean              pending2   = false;
    /**
     * Starts true, so a listener set before any suspend is told success at once.
     */
    private boolean              ready      = true;
    private String               msisdn;

    /**
     * All three arguments must be non-null. The manager is added as a store listener during
     * construction, so store callbacks can arrive from that point on.
     */
    public PhonebookRegistrationManager(final Registrar registrar,
            final String domain, final List groups) {
        if (registrar == null) {
            throw new NullPointerException(getClass().getName()
                    + ".<init> - registrar");
        }
        if (domain == null) {
            throw new NullPointerException(getClass().getName()
                    + ".<init> - domain");
        }
        if (groups == null) {
            throw new NullPointerException(getClass().getName()
                    + ".<init> - groups");
        }
        this.registrar = registrar;
        this.registrar.getStore().addListener(this);
        this.domain = domain;
        this.groups = groups;
    }

    /**
     * Looks up the Scheduler on each call. The delay is cast to int, so a long above
     * Integer.MAX_VALUE would wrap.
     */
    private void scheduleRegistration(final long delay) {
        try {
            ((Scheduler) ServiceLocator.create(Scheduler.class)).setOnce(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Reads the listener once, so the same instance gets onStart and the
                            // outcome even if setListener runs in between.
                            final RegistrationListener current = listener;
                            try {
                                if (current != null) {
                                    current.onStart();
                                }
                                registrar.register(domain, groups);
                                // ready becomes true only after register returns normally; an
                                // exception leaves it unchanged and reports onFailure.
                                ready = true;
                                if (current != null) {
                                    current.onSuccess();
                                }
                            } catch (Exception x) {
                                if (current != null) {
                                    current.onFailure();
                                }
                                Log2.error("PhonebookRegistrationManager failed to create subscriptions",
                                        x);
                            }
                        }
                    }, (int) delay);
        } catch (IllegalAccessException x) {
            x.printStackTrace();
            throw new Error("ITimer not registered in container.");
        } catch (InstantiationException x) {
            x.printStackTrace();
            throw new Error("ITimer not registered in container.");
        }
    }

    /**
     * Reports start, marks the manager not ready and clears pending2, so a later matching onSent
     * does not schedule registration until onResume runs again.
     */
    @Override
    public void onSuspend() {
        if (listener != null) {
            listener.onStart();
        }
        ready = false;
        synchronized (lock) {
            pending2 = false;
        }
    }

    @Override
    public void onResume() {
        synchronized (lock) {
            // If no matching IQ has been seen yet, the listener gets onFailure and registration
            // waits for onSent.
            pending2 = true;
            if (subscribed) {
                scheduleRegistration(0);
            } else if (listener != null) {
                listener.onFailure();
            }
        }
    }

    @Override
    public void onClosed(Connection conn, Account acc) {
    }

    @Override
    public void onAuthenticated(Connection conn, Account acc, boolean newAcc) {
        // A new login forgets the match and the recorded id, so registration waits for a new id
        // from onError and a match in onSent.
        subscribed = false;
        msisdn = "";
    }

    @Override
    public void onIdle(Connection conn, Account acc) {
    }

    @Override
    public void onReset(Connection conn, Account acc) {
    }

    @Override
    public void onSent(Connection conn, Account acc, Object data) {
        // Only an IQ whose packet id equals the id recorded by onError counts. The first match
        // sets subscribed, and later ones are ignored until onAuthenticated clears it.
        if (data instanceof Iq) {
            ((Iq) data).getType();
            String id = ((Iq) data).getPacketId();
            if (msisdn != null && msisdn.equals(id)) {
                synchronized (lock) {
                    if (!subscribed) {
                        subscribed = true;
                        if (pending2) {
                            scheduleRegistration(0);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onError(Connection conn, Account acc, Object data) {
        // Records the packet id of a roster GET reported here; onSent compares sent IQ ids against
        // it.
        if (data instanceof RosterIq) {
            RosterIq rosterIq = (RosterIq) data;
            if (rosterIq.getType() == Iq.IqType.GET) {
                msisdn = rosterIq.getPacketId();
            }
        }
    }

    @Override
    public void onReply(Connection conn, Account acc, Object data) {
    }

    /**
     * A new listener is told the current state at once: onSuccess if ready, onStart otherwise.
     * Passing null just detaches.
     */
    public void setListener(RegistrationListener listener) {
        this.listener = listener;
        if (this.listener != null) {
            if (ready) {
                listener.onSuccess();
            } else {
                listener.onStart();
            }
        }
    }

}
