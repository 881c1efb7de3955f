/*
 * Tests a username and password by opening an XMPP connection to a fixed host on port 5222 with
 * TLS, no plain authentication and no compression. run connects and then polls every 10 ms until a
 * listener callback records a stream result: connected or resumed store Success, and
 * connectionFailed stores the failure type. Afterwards the listener is always detached and the
 * connection disconnected. getResult returns the recorded result once no failure is pending. The
 * other listener callbacks ignore their events.
 */
package unnamed;

import net.lorralin.ImageUtilHolder;
import app.services.FileLocator;
import XmppClient.AsyncOperation;
import XmppClient.ExecutionFailure;
import XmppClient.InterruptedFailure;
import XmppClient.OperationCancelledException;
import util.StringUtils;
import xmpp.stream.DisplayName;
import xmpp.stream.ErrorState;
import xmpp.stream.IdGenerator;
import xmpp.stream.PendingStanza;
import xmpp.stream.StanzaQueue;
import xmpp.stream.XmppConnection;

import java.util.LinkedList;

import javax.net.ssl.SSLSocketFactory;

class XmppLoginTask extends AsyncOperation implements XmppConnection.XmppListener {

    private final String host = "chat.facebook.com";
    private final String serviceName = "chat.facebook.com";
    private final int port = 5222;
    private final boolean useTls = true;
    private final boolean allowCompression = false;
    private final boolean allowPlainAuth = false;
    /**
     * Volatile so that run's polling loop sees the value written by the listener callbacks.
     */
    private volatile ErrorState.StreamError loginResult;
    private String username;
    private String password;

    public XmppLoginTask(String username, String password) {
        super();
        if (StringUtils.isEmpty(username)) {
            throw new IllegalArgumentException("username must be specified");
        }
        if (StringUtils.isEmpty(password)) {
            throw new IllegalArgumentException("password must be specified");
        }

        this.username = username;
        this.password = password;
    }

    @Override
    protected void run() throws Throwable {
        XmppConnection connection = new XmppConnection();
        connection.setListener(this);
        connection.setIncomingQueue(new LinkedList());
        connection.setOutgoingQueue(new StanzaQueue());
        connection.setIdGenerator(new IdGenerator("test"));
        connection.connect(host, port, serviceName, username, password, "", useTls, allowPlainAuth, allowCompression, (SSLSocketFactory) FileLocator.getFileHandler().createSocketFactory(host, port, ImageUtilHolder.getInstance()));

        try {
            // The loop has no limit of its own. It ends when a callback sets loginResult or when
            // sleep throws on interruption; the finally block runs in both cases.
            while (loginResult == null) {
                Thread.sleep(10);
            }
        } finally {
            // The listener is cleared before disconnecting, so events raised during disconnect are
            // not delivered to this task.
            connection.setListener(null);
            connection.disconnect(1000);
        }
    }

    @Override
    public Object getResult() throws OperationCancelledException, InterruptedFailure, ExecutionFailure {
        throwIfFailed();
        return loginResult;
    }

    @Override
    public void disconnected(XmppConnection connection) {
    }

    @Override
    public void connecting(XmppConnection connection) {
    }

    @Override
    public void connected(XmppConnection connection, boolean isLocalAddress, String newSessionKey) {
        this.loginResult = ErrorState.StreamError.Success;
    }

    @Override
    public void resumed(XmppConnection connection) {
        this.loginResult = ErrorState.StreamError.Success;
    }

    @Override
    public void receivedStanza(XmppConnection connection, DisplayName stanza) {
    }

    @Override
    public void outgoingStanzaConfirmedByServer(XmppConnection connection, PendingStanza stanza) {
    }

    @Override
    public void outgoingStanzaSent(XmppConnection connection, PendingStanza stanza) {
    }

    @Override
    public boolean clientVersionCheck(XmppConnection connection, int currentVersion, int minimumVersion) {
        // Any server version is accepted, so the version check never stops a login.
        return true;
    }

    @Override
    public void connectionFailed(XmppConnection connection, ErrorState.StreamError type) {
        // A failure reported as Success is recorded as FailedCouldNotConnect, so this callback
        // never yields Success. It writes only if nothing was recorded yet, whereas connected and
        // resumed overwrite any earlier result.
        ErrorState.StreamError result = type == ErrorState.StreamError.Success ? ErrorState.StreamError.FailedCouldNotConnect : type;
        if (this.loginResult == null) {
            this.loginResult = result;
        }
    }
}
