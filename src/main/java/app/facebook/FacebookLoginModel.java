/*
 * Runs a chat login against the fixed host chat.facebook.com and tracks its outcome as one of six
 * states, 0 to 5. Entered credentials arrive through setUsername and setPassword, and canLogin
 * gates startLogin. startLogin turns the username into a bare JID and starts an asynchronous login
 * task, whose completion callback maps the result to a new state. State reads and changes are
 * guarded by lock3, and every real state change both notifies observers and sends an analytics
 * event. After success, getSuccessRoute hands the updated credentials to the connected route.
 */
package app.facebook;

import XmppClient.AsyncOperation;
import XmppClient.ExecutionFailure;
import XmppClient.InterruptedFailure;
import XmppClient.OperationCancelledException;
import XmppClient.ProgressListener;

import util.StringUtils;

import xmpp.stream.ErrorState;
import xmpp.stream.Jid;

import unnamed.AnalyticsTracker;
import unnamed.ChatItem2;
import unnamed.Log2;
import unnamed.LoginTaskFactory;
import unnamed.MutableAccount;
import unnamed.ServiceLocator;
import unnamed.WeakObservable;

/**
 * MVC Model for the login view
 */
public class FacebookLoginModel
        extends WeakObservable
{

    private final String serverHost = "chat.facebook.com";
    private String username, password;
    private boolean keepCredentials;
    private ChatItem2 idleRoute, connectedRoute;
    private MutableAccount credentials;
    private int state;

    private boolean connected;
    private AsyncOperation loginTask;
    private Object lock3 = new Object();

    public FacebookLoginModel(MutableAccount credentials,
                             ChatItem2 idleRoute,
                             ChatItem2 connectedRoute,
                             boolean keepCredentials) {
        this.credentials = credentials;
        this.idleRoute = idleRoute;
        this.connectedRoute = connectedRoute;
        this.keepCredentials = keepCredentials;

        username = credentials.getUsername();
        // The password always starts empty, so canLogin stays false until setPassword supplies
        // one.
        password = "";
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }



    public String getBareUsername() {
        return username.replace("@"+serverHost, "");
    }

    public void setUsername(String username) {
        // Null is stored as the empty string, and observers are told only when the value really
        // changes.
        if (username == null) {
            username = "";
        }

        if (!username.equals(this.username)) {
            this.username = username;
            notifyObservers();
        }
    }

    public void setPassword(String password) {
        if (password == null) {
            password = "";
        }

        if (!password.equals(this.password)) {
            this.password = password;
            notifyObservers();
        }
    }

    public int getHomeRoute2() {
        return state;
    }

    private void setState(int state) {
        // Accepts only the six STATE_ constants. Setting the current state again does nothing, so
        // no repeat notification or analytics event is sent.
        if ((state < 0) || (state > 5)) {
            throw new IllegalArgumentException(getClass().getName() +
                    ".setState - illegal state " + state);
        }

        if (state != this.state) {
            this.state = state;
            showStateMessage(state);
            notifyObservers();
        }
    }

    public boolean canLogin() {
        synchronized (lock3) {
            // Both idle states allow a new attempt, while states 3 and 4 must first be left
            // through abortLogin or cancelLogin.
            return (state == FacebookLoginModel.STATE_IDLE || state == FacebookLoginModel.STATE_IDLE_FAILED)
                    && !StringUtils.isEmpty(username)
                    && !StringUtils.isEmpty(password);
        }
    }

    public boolean isIdle() {
        synchronized (lock3) {
            return state == FacebookLoginModel.STATE_IDLE || state == FacebookLoginModel.STATE_IDLE_FAILED;
        }
    }

    public boolean isNotLoggedIn() {
        synchronized (lock3) {
            return state != FacebookLoginModel.STATE_LOGGED_IN;
        }
    }

    public ChatItem2 startLogin() {
        // The normalized name replaces the entered one in username before the attempt, and the
        // method returns null rather than a route.
        normalizeUsername();
        attemptLogin(username, password);
        return null;
    }

    private void normalizeUsername() {
        Jid jid;

        if (username.contains(serverHost)) {
            jid = new Jid(username);
        }
        else {
            jid = new Jid(username, serverHost, "");
        }

        username = jid.getBareJid();
    }

    public ChatItem2 getSuccessRoute() {
        // Records a successful attempt on the credentials each time it is called, then stores them
        // in the connected route.
        credentials.recordAttempt(true);
        connectedRoute.getParams().setValue("account", credentials);
        return connectedRoute;
    }

    public boolean isSucceeded() {
        synchronized (lock3) {
            return state == FacebookLoginModel.STATE_LOGGED_IN;
        }
    }


    public ChatItem2 getFinishedRoute() {
        // Returns the same connected route without recording an attempt or setting its parameters.
        return connectedRoute;
    }

    public ChatItem2 abortLogin() {
        synchronized (lock3) {
            // From plain idle there is nothing to abort, so the idle route is returned. Any other
            // state, including a failed or finished one, is reset to idle and null is returned.
            if (state == FacebookLoginModel.STATE_IDLE) {
                return idleRoute;
            }

            if (state == FacebookLoginModel.STATE_LOGGING_IN) {
                loginTask.cancel();
            }

            setState(STATE_IDLE);
            return null;
        }
    }

    public void cancelLogin() {
        synchronized (lock3) {
            if (state == FacebookLoginModel.STATE_LOGGING_IN) {
                // Unlike abortLogin, this resets to idle even when the state already is idle,
                // which setState treats as a no-op.
                loginTask.cancel();
            }

            setState(FacebookLoginModel.STATE_IDLE);
        }
    }


    public boolean isKeepCredentials() {
        return keepCredentials;
    }

    private void attemptLogin(final String username, final String password) {

        synchronized (lock3) {
            final LoginTaskFactory factory = new LoginTaskFactory();

            // The task gets a timeout of 120000 ms, that is two minutes, and its progress reports
            // are ignored.
            loginTask = factory.createLoginTask(username, password, 120000L, new ProgressListener() {
                @Override
                public void onProgress(int complete, String message) {
                }

                @Override
                public void onComplete() {
                    // Taking lock3 here means a callback on another thread waits until
                    // attemptLogin has set LOGGING_IN and released the lock, so the result state
                    // is applied after it.
                    synchronized (lock3) {
                        try {
                            ErrorState.StreamError result = factory.awaitLoginResult();
                            Log2.info("Result : " + result);

                            // Not-authorized and TLS handshake failures get their own states, and
                            // any other non-success result becomes IDLE_FAILED.
                            switch (result) {
                                case FailedNotAuthorized:
                                    setState(FacebookLoginModel.STATE_NOT_AUTHORIZED);
                                    break;
                                case FailedTLSHandshake:
                                    setState(FacebookLoginModel.STATE_AWAITING_CERT_DECISION);
                                    break;
                                case Success:
                                    // Credentials are stored on the account only on success, using
                                    // the normalized username.
                                    credentials.setUsername(username);
                                    credentials.setPassword(password);
                                    setState(FacebookLoginModel.STATE_LOGGED_IN);
                                    break;
                                default:
                                    setState(FacebookLoginModel.STATE_IDLE_FAILED);
                                    break;
                            }
                        }
                        catch (ExecutionFailure executionFailure) {
                            Log2.debug("XMPP login failed.", executionFailure);
                            // An execution failure counts as a failed attempt, while cancellation
                            // and timeout below return to plain idle.
                            setState(FacebookLoginModel.STATE_IDLE_FAILED);

                            executionFailure.printStackTrace();
                        }
                        catch (OperationCancelledException oce) {
                            Log2.debug("XMPP login cancelled.", oce);
                            setState(FacebookLoginModel.STATE_IDLE);
                            oce.printStackTrace();
                        }
                        catch (InterruptedFailure interruptedFailure) {
                            Log2.debug("XMPP login timeout.", interruptedFailure);
                            setState(FacebookLoginModel.STATE_IDLE);
                            interruptedFailure.printStackTrace();
                        }
                    }
                }
            });

            setState(STATE_LOGGING_IN);
        }
    }

    private void showStateMessage(int state)
    {
        String msg;
        // Maps each state to its analytics label. The default branch is not reached through
        // setState, which rejects values outside 0 to 5.
        switch (state) {
            case STATE_IDLE:
                msg = "Enter Credentials";
                break;
            case STATE_LOGGING_IN:
                msg = "Logging";
                break;
            case STATE_IDLE_FAILED:
                msg = "Cannot connect to facebook";
                break;
            case STATE_AWAITING_CERT_DECISION:
                msg = "Certificate not Trusted";
                break;
            case STATE_NOT_AUTHORIZED:
                msg = "Not Authorized";
                break;
            case STATE_LOGGED_IN:
                msg = "Success Connect";
                break;
            default:
                msg = "Invalid State " + state;
                break;
        }

        // Only the two instantiation exceptions are caught and ignored, so notifyObservers in
        // setState still runs when the tracker cannot be created.
        try {
            ((AnalyticsTracker) ServiceLocator.create(AnalyticsTracker.class)).trackEvent("Facebook Setup Model","Facebook Login", msg, null);

        }
        catch (IllegalAccessException|InstantiationException e) {

        }

    }

    /**
     * Values 0 to 5 form the full range that setState accepts, and getHomeRoute2 exposes the raw
     * value.
     */
    private static final int STATE_IDLE               = 0;
    private static final int STATE_LOGGING_IN         = 1;
    private static final int STATE_IDLE_FAILED        = 2;
    private static final int STATE_AWAITING_CERT_DECISION = 3;
    private static final int STATE_NOT_AUTHORIZED    = 4;
    private static final int STATE_LOGGED_IN          = 5;

}
