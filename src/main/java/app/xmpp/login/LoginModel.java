/*
 * Drives XMPP account setup and login through a small state machine. The state holds one of the
 * STATE_ constants, and setState notifies observers of each change. Setters collect the
 * credentials and options. connect() completes the JID, then either tries the given host directly
 * or runs a DNS SRV lookup for the domain. The resulting records are tried in SRV priority and
 * weight order until one attempt gives a definite result or none are left. The lookup and login
 * callbacks, cancelLogin and canConnect synchronize on lock2, and getHomeRoute2 copies the
 * collected settings into the account it hands to the login task.
 */
package app.xmpp.login;

import XmppClient.AsyncOperation;
import XmppClient.ExecutionFailure;
import XmppClient.InterruptedFailure;
import XmppClient.OperationCancelledException;
import XmppClient.ProgressListener;

import util.StringUtils;

import xmpp.stream.ErrorState;
import xmpp.stream.Jid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.lorralin.CertificateStore;

import unnamed.Account;
import unnamed.AnalyticsTracker;
import unnamed.ChatItem2;
import unnamed.DnsSrvClient;
import unnamed.DnsSrvLookupTask.SrvRecord;
import unnamed.Log2;
import unnamed.MutableAccount;
import unnamed.ResultFetcher;
import unnamed.ServiceLocator;
import unnamed.WeakObservable;

public class LoginModel extends WeakObservable {
    /**
     * The account that applySettings writes into and returns; it must be set before getHomeRoute2
     * is called.
     */
    private MutableAccount config;
    private String domain;
    private String username;
    private String password;
    private String resource;
    private String host;
    private int port;
    private String authId;
    private ChatItem2 loginTask;
    /**
     * Returned by cancelLogin when nothing has started, and while non-null it keeps isInProgress
     * true even after success.
     */
    private ChatItem2 pendingTask;
    private boolean enabled;
    private ChatItem2 fallbackTask;
    /**
     * Queried by isCertificatePending while the state is STATE_CERT_NOT_TRUSTED, so it must be set
     * before that call.
     */
    private CertificateStore resultHolder;
    /**
     * Handle of the current SRV lookup or login attempt; each new job replaces it, and cancelLogin
     * cancels it.
     */
    private AsyncOperation connectJob;
    private boolean secure;
    private boolean legacySsl;
    private boolean plainAuth;
    private boolean srvLookup;
    private boolean sendPresence = true;
    private boolean autoLogin = true;
    /**
     * True when setHost received a non-empty host; connect then tries that host directly instead
     * of looking up SRV records.
     */
    private boolean hostGiven = false;
    private int state = STATE_ENTER_CREDENTIAL;
    /**
     * SRV records not yet tried. connectToCandidate removes each record it picks, so the list
     * shrinks by one per attempt and bounds the retries. The lookup callback replaces the whole
     * list, and proceedWithCandidates replaces a null or empty result.
     */
    private List candidates = new ArrayList();
    /**
     * Makes the state changes made by job callbacks wait for those made by cancelLogin and the
     * connect path, and makes them wait in turn.
     */
    private final Object lock2 = new Object();
    /**
     * The values must stay contiguous from 0 to 10: setState rejects anything outside that range,
     * reportState labels them by number, and startSrvLookup and connectToCandidate pass the
     * numbers literally.
     */
    static final int STATE_ENTER_CREDENTIAL = 0;
    static final int STATE_SRV_CHECK = 1;
    static final int STATE_LOGGING_IN = 2;
    static final int STATE_CANNOT_CONNECT = 3;
    static final int STATE_CERT_NOT_TRUSTED = 4;
    static final int STATE_NOT_AUTHORIZED = 5;
    static final int STATE_NOT_SUPPORT_TLS = 6;
    static final int STATE_NOT_SUPPORT_NONSASL = 7;
    static final int STATE_RESOURCE_CONFLICT = 8;
    static final int STATE_NOT_SUPPORT_COMPRESSION = 9;
    static final int STATE_SUCCESS = 10;

    public void setConfig(MutableAccount config) {
        this.config = config;
    }

    public void setDomain(String domain) {
        // Null becomes an empty string here and in the other string setters, so the
        // StringUtils.isEmpty checks and the concatenations in normalizeJid get a string.
        if (domain == null) {
            domain = "";
        }

        this.domain = domain;
    }

    public void setUsername(String username) {
        if (username == null) {
            username = "";
        }

        this.username = username;
    }

    private String getLocalPart() {
        return this.username.substring(0, this.username.lastIndexOf("@"));
    }

    public void setPassword(String password) {
        if (password == null) {
            password = "";
        }

        this.password = password;
    }

    public void setResource(String resource) {
        if (resource == null) {
            resource = "";
        }

        this.resource = resource;
    }

    public void setHost(String host) {
        if (host == null) {
            host = "";
        }

        this.host = host;
        this.hostGiven = !StringUtils.isEmpty(host);
    }

    public void setPort(int port) {
        // Zero means unset and becomes 5222, the standard XMPP client port. This port is also used
        // for the domain record that stands in for an empty SRV lookup.
        if (port == 0) {
            port = 5222;
        }

        this.port = port;
    }

    public void setAuthId(String authId) {
        if (authId == null) {
            authId = "";
        }

        this.authId = authId;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public void setLegacySsl(boolean legacyssl) {
        this.legacySsl = legacyssl;
    }

    public void setPlainAuth(boolean plainauth) {
        this.plainAuth = plainauth;
    }

    public void setLoginTask(ChatItem2 loginTask) {
        this.loginTask = loginTask;
    }

    public void setPendingTask(ChatItem2 pendingTask) {
        this.pendingTask = pendingTask;
    }

    public void setFallbackTask(ChatItem2 fallbackTask) {
        this.fallbackTask = fallbackTask;
    }

    public void setSrvLookup(boolean srvLookup) {
        this.srvLookup = srvLookup;
    }

    public ChatItem2 getHomeRoute2() {
        // Writes the current settings into config and stores that account under 'account' in the
        // login task's params before returning the task, so config and loginTask must both be set
        // first.
        this.loginTask.getParams().setValue("account", this.applySettings());
        return this.loginTask;
    }

    public boolean isInProgress() {
        return this.pendingTask != null || this.state != STATE_SUCCESS;
    }

    public ChatItem2 cancelLogin() {
        // In STATE_ENTER_CREDENTIAL nothing is running, so the pending task is handed back. Any
        // other state returns to credential entry and gives null.
        synchronized(this.lock2) {
            if (this.state == STATE_ENTER_CREDENTIAL) {
                return this.pendingTask;
            } else {
                // Only these two states have a live job. The error and success states are set from
                // inside the job's onComplete, so that job has already finished.
                if (this.state == STATE_SRV_CHECK || this.state == STATE_LOGGING_IN) {
                    this.connectJob.cancel();
                }

                // If the cancelled job later reports OperationCancelledException, its callback
                // sets ENTER_CREDENTIAL again, and setState ignores that because the state is
                // unchanged.
                this.setState(STATE_ENTER_CREDENTIAL);
                return null;
            }
        }
    }

    public boolean isConfigComplete() {
        return !StringUtils.isEmpty(this.domain) && !StringUtils.isEmpty(this.username) && !StringUtils.isEmpty(this.password) && !StringUtils.isEmpty(this.host);
    }

    public boolean isCertificatePending() {
        // The && short-circuits, so resultHolder is only touched in STATE_CERT_NOT_TRUSTED.
        return this.state == STATE_CERT_NOT_TRUSTED && this.resultHolder.getCertificates() != null;
    }

    public ChatItem2 abortToFallback() {
        // Resets to credential entry without touching connectJob, then hands back the fallback
        // task.
        this.setState(STATE_ENTER_CREDENTIAL);
        return this.fallbackTask;
    }

    public void setResultHolder(CertificateStore resultHolder) {
        this.resultHolder = resultHolder;
    }

    private void setState(int state) {
        if (state >= 0 && state <= 10) {
            // Setting the current state again does nothing, so observers and analytics see each
            // transition only once. The analytics report is sent before observers are notified.
            if (state != this.state) {
                this.state = state;
                this.reportState(state);
                this.notifyObservers();
            }

        } else {
            throw new IllegalArgumentException(this.getClass().getName() + ".setState - illegal state " + state);
        }
    }

    public void setSendPresence(boolean sendPresence) {
        this.sendPresence = sendPresence;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    /**
     * An empty domain falls back to host as the server. An empty resource falls back to the local
     * part of the username as the nickname. profileSynced can be turned on here but is never cleared.
     * legacySsl is stored as compressed, plainAuth as keep-alive and authId as group, and readers
     * of the account see them under those fields.
     */
    private Account applySettings() {
        if (StringUtils.isEmpty(this.domain)) {
            this.config.setServer(this.host);
        } else {
            this.config.setServer(this.domain);
        }

        this.config.setUsername(this.username);
        this.config.setPassword(this.password);
        if (StringUtils.isEmpty(this.resource)) {
            this.config.setNickname(this.getLocalPart());
        } else {
            this.config.setNickname(this.resource);
        }

        this.config.setProfileSynced(this.srvLookup || this.config.isProfileSynced());
        // host holds the target of the last candidate tried, because connectToCandidate overwrites
        // it; it is not always the value passed to setHost.
        this.config.setProxy(this.host);
        this.config.setPort(this.port);
        this.config.setEncrypted(this.secure);
        this.config.setCompressed(this.legacySsl);
        this.config.setKeepAlive(this.plainAuth);
        this.config.setGroup(this.authId);
        return this.config;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean canConnect() {
        synchronized(this.lock2) {
            // True only in STATE_ENTER_CREDENTIAL. A new attempt cannot start while a lookup or
            // login runs, or after any result, until the state is reset.
            return !StringUtils.isEmpty(this.domain) && !StringUtils.isEmpty(this.username) && !StringUtils.isEmpty(this.password) && (!StringUtils.isEmpty(this.host) || !this.hostGiven) && this.state == 0;
        }
    }

    /**
     * Always returns null; the outcome arrives later through state changes.
     */
    public ChatItem2 connect() {
        // The JID is completed before any request starts, because the login request sends the
        // final username and domain.
        this.normalizeJid();
        this.candidates.clear();
        if (this.hostGiven) {
            // A given host becomes the only candidate, with priority and weight 0.
            // selectByPriority returns it at once, and an unmapped failure leads straight to
            // STATE_CANNOT_CONNECT.
            this.candidates.add(new SrvRecord(this.host, this.port, 0, 0));
            this.connectToCandidate();
        } else {
            this.startSrvLookup();
        }

        return null;
    }

    private void normalizeJid() {
        // a username without a domain part gets the configured domain appended
        try {
            Jid jid = new Jid(this.username);
            if (jid.getDomain().equals(this.username)) {
                this.username = this.username + "@" + this.domain;
            }
        } catch (IllegalArgumentException e) {
            this.username = this.username + "@" + this.domain;
        }

        // For one hard-coded host, both fields are forced onto that server. The domain is replaced
        // unless it already contains that host after '@', and the username is extended unless it
        // already contains the host name.
        if (this.host.equals("chat.facebook.com")) {
            if (!this.domain.contains("@chat.facebook.com")) {
                this.domain = "chat.facebook.com";
            }

            if (!this.username.contains("chat.facebook.com")) {
                this.username = this.username + "@chat.facebook.com";
            }
        }

    }

    private void startSrvLookup() {
        // Starting from an empty list means a fetch that throws leaves the list empty, and
        // proceedWithCandidates then falls back to the domain record.
        this.candidates.clear();
        synchronized(this.lock2) {
            final DnsSrvClient client = new DnsSrvClient();
            // Looks up the _xmpp-client._tcp. records of the domain with a 10 000 ms timeout. The
            // returned job is kept so cancelLogin can stop it.
            this.connectJob = client.startLookup(this.domain, "_xmpp-client._tcp.", 10000L, new ProgressListener() {
                @Override
                public void onComplete() {
                    // This takes the same lock as the enclosing block, so a callback on another
                    // thread waits until connectJob is stored and the state is STATE_SRV_CHECK.
                    synchronized(LoginModel.this.lock2) {
                        try {
                            LoginModel.this.candidates = client.fetchRecords();
                            Log2.debug("SRV Check", LoginModel.this.candidates == null ? "SRV Check doesn't return any RR" : "SRV Check returns " + LoginModel.this.candidates.size() + " RR(s)");
                            this.proceedWithCandidates();
                        } catch (ExecutionFailure e) {
                            this.proceedWithCandidates();
                        } catch (OperationCancelledException e) {
                            LoginModel.this.setState(LoginModel.STATE_ENTER_CREDENTIAL);
                        } catch (InterruptedFailure e) {
                            this.proceedWithCandidates();
                        }

                    }
                }

                // without SRV records the domain itself is tried
                private void proceedWithCandidates() {
                    if (LoginModel.this.candidates == null || LoginModel.this.candidates.size() == 0) {
                        LoginModel.this.candidates = new ArrayList();
                        LoginModel.this.candidates.add(new SrvRecord(LoginModel.this.domain, LoginModel.this.port, 0, 0));
                    }

                    LoginModel.this.connectToCandidate();
                }

                @Override
                public void onProgress(int progress, String message) {
                }
            });
            this.setState(1);
        }
    }

    private void connectToCandidate() {
        // Picks the next record, removes it, points host and port at it and starts a login with a
        // 30 000 ms timeout. An unmapped result, or any exception other than cancellation, calls
        // this method again with the remaining records. The callback holds lock2 when it
        // re-enters, which Java locks allow. Retries therefore end in a definite state or, once
        // the list is empty, in STATE_CANNOT_CONNECT.
        synchronized(this.lock2) {
            SrvRecord rr = this.selectByPriority(this.candidates);
            if (rr == null) {
                this.setState(3);
            } else {
                this.candidates.remove(rr);
                this.host = rr.target;
                this.port = rr.port;
                final ResultFetcher fetcher = new ResultFetcher();
                this.connectJob = fetcher.startRequest(this.username, this.password, this.domain, this.host, this.port, this.authId, this.secure, this.legacySsl, this.plainAuth, 30000L, new ProgressListener() {
                    @Override
                    public void onComplete() {
                        synchronized(LoginModel.this.lock2) {
                            try {
                                ErrorState.StreamError res = fetcher.getResult();
                                Log2.info("Result : " + res);
                                // Each definite outcome maps to its STATE_ value (5 not
                                // authorized, 4 certificate, 10 success, and so on). Results not
                                // listed fall to default and try the next record.
                                switch (res) {
                                    case FailedNotAuthorized:
                                        LoginModel.this.setState(5);
                                        break;
                                    case FailedTLSHandshake:
                                        LoginModel.this.setState(4);
                                        break;
                                    case Success:
                                        LoginModel.this.setState(10);
                                        break;
                                    case ServerNotSupportTLS:
                                        LoginModel.this.setState(6);
                                        break;
                                    case ServerNotSupportNonSASL:
                                        LoginModel.this.setState(7);
                                        break;
                                    case ResourceConflict:
                                        LoginModel.this.setState(8);
                                        break;
                                    case ServerNotSupportCompression:
                                        LoginModel.this.setState(9);
                                        break;
                                    default:
                                        LoginModel.this.connectToCandidate();
                                }
                            } catch (OperationCancelledException e) {
                                Log2.debug("XMPP login cancelled.", e);
                                LoginModel.this.setState(LoginModel.STATE_ENTER_CREDENTIAL);
                            } catch (Exception e) {
                                Log2.error("XMPP login failed.", e);
                                LoginModel.this.connectToCandidate();
                            }

                        }
                    }

                    @Override
                    public void onProgress(int progress, String message) {
                    }
                });
                this.setState(2);
            }

        }
    }

    private SrvRecord selectByPriority(List records) {
        // Keeps only the records that share the lowest priority value, then lets selectByWeight
        // choose among them. For example, priorities 10, 5, 5, 20 leave the two records with 5. An
        // empty list gives null, which connectToCandidate turns into STATE_CANNOT_CONNECT.
        if (records.size() == 0) {
            return null;
        } else {
            // A fresh list, so the reordering in selectByWeight leaves the order of candidates
            // unchanged.
            List lowest = new ArrayList();
            int min = Integer.MAX_VALUE;
            Iterator iterator = records.iterator();

            while(iterator.hasNext()) {
                SrvRecord rr = (SrvRecord)iterator.next();
                if (rr.priority < min) {
                    min = rr.priority;
                    lowest.clear();
                    lowest.add(rr);
                } else if (rr.priority == min) {
                    lowest.add(rr);
                }
            }

            return this.selectByWeight(lowest);
        }
    }

    // weighted random choice: zero-weight records stay in front, the others are shuffled behind them
    private SrvRecord selectByWeight(List records) {
        if (records.size() == 1) {
            return (SrvRecord)records.get(0);
        } else {
            List notZero = new ArrayList();
            int index = 0;
            int zeroCount = 0;

            while(index < records.size()) {
                SrvRecord rec = (SrvRecord)records.get(index);
                if (rec.weight == 0) {
                    ++zeroCount;
                    ++index;
                } else {
                    // Removing without advancing index shifts the next record into the same slot,
                    // so every record is visited once.
                    records.remove(index);
                    notZero.add(rec);
                }
            }

            Collections.shuffle(notZero);
            // zeroCount equals the number of records left after the removals, so the shuffled
            // records go after all zero-weight ones.
            records.addAll(zeroCount, notZero);
            int cumulative = 0;

            Iterator iterator = records.iterator();
            while(iterator.hasNext()) {
                SrvRecord srv = (SrvRecord)iterator.next();
                cumulative += srv.weight;
                // The running total is stored on each record's own cumulativeWeight, so the
                // records themselves change.
                srv.cumulativeWeight = cumulative;
            }

            Random random = new Random();
            // select is uniform over 0 to the total inclusive, and the first record whose running
            // total reaches it wins. For example, weights 0, 30, 10 in that order give totals 0,
            // 30, 40. Then 0 picks the zero-weight record (1 chance in 41), 1 to 30 picks the
            // weight-30 record, and 31 to 40 picks the weight-10 one. If all weights are 0, the
            // total is 0 and the first record is always returned.
            int select = random.nextInt(cumulative + 1);

            for(int i = 0; i < records.size(); ++i) {
                SrvRecord r = (SrvRecord)records.get(i);
                if (r.cumulativeWeight >= select) {
                    return r;
                }
            }

            return (SrvRecord)records.get(0);
        }
    }

    /**
     * Maps each state to a label and sends it as a 'State Changed' analytics event. A tracker that
     * cannot be created is ignored, so the transition still completes.
     */
    private void reportState(int state) {
        String event;
        switch (state) {
            case 0:
                event = "Enter credential";
                break;
            case 1:
                event = "SRV check";
                break;
            case 2:
                event = "Logging in";
                break;
            case 3:
                event = "Cannot connect";
                break;
            case 4:
                event = "Certificate not trusted";
                break;
            case 5:
                event = "Not authorized";
                break;
            case 6:
                event = "Not support TLS";
                break;
            case 7:
                event = "Not support Non SASL";
                break;
            case 8:
                event = "Resource conflict";
                break;
            case 9:
                event = "Compression not supported";
                break;
            case 10:
                event = "Success connect";
                break;
            default:
                event = "invalid state";
        }

        try {
            AnalyticsTracker tracker = (AnalyticsTracker)ServiceLocator.create(AnalyticsTracker.class);
            tracker.trackEvent("Astrachat Setup Model", "State Changed", event, null);
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        }

    }
}
