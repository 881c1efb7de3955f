/*
 * Makes a single XMPP connection attempt as an asynchronous operation and records how it ended.
 * run builds a connection with fresh queues, registers this task as listener and connects with the
 * stored settings. It then polls every 10 ms until a callback sets connectionError or the
 * operation is cancelled. connected and resumed record Success, and connectionFailed records the
 * first failure. getResult calls throwIfFailed and then returns the recorded StreamError, which is
 * still null if the wait ended by cancellation.
 */
package unnamed;

import java.util.LinkedList;

import javax.net.ssl.SSLSocketFactory;

public class XmppConnectTask extends XmppClient.AsyncOperation implements xmpp.stream.XmppConnection.XmppListener {
    /**
     * This field is volatile so that writes made from the listener callbacks are visible to the
     * polling loop in run.
     */
    private volatile xmpp.stream.ErrorState.StreamError connectionError;
    private String username;
    private String password;
    private String serviceName;
    private String server;
    private int port;
    private String resource;
    private boolean useSasl;
    private boolean useTls;
    private boolean allowPlainAuth;

    /**
     * The constructor only stores the settings; no network work happens until run.
     */
    public XmppConnectTask(String username, String password, String serviceName, String server, int port, String resource, boolean useSasl, boolean useTls, boolean allowPlainAuth) {

        this.username = username;
        this.password = password;
        this.serviceName = serviceName;
        this.server = server;
        this.port = port;
        this.resource = resource;
        this.useSasl = useSasl;
        this.useTls = useTls;
        this.allowPlainAuth = allowPlainAuth;
    }

    @Override
    protected void run()
            throws Throwable {
        final xmpp.stream.XmppConnection xmppConnection = new xmpp.stream.XmppConnection();
        xmppConnection.setListener(this);
        // Each run gets its own new queues and id generator, so nothing carries over between
        // attempts.
        xmppConnection.setIncomingQueue(new LinkedList());
        xmppConnection.setOutgoingQueue(new xmpp.stream.StanzaQueue());
        xmppConnection.setIdGenerator(new xmpp.stream.IdGenerator("test"));
        final SSLSocketFactory socketFactory = (SSLSocketFactory) app.services.FileLocator.getFileHandler().createSocketFactory(this.server, this.port, net.lorralin.ImageUtilHolder.getInstance());
        try {
            xmppConnection.connect(this.server, this.port, this.serviceName, this.username, this.password, this.resource, this.useSasl, this.useTls, this.allowPlainAuth, socketFactory);
            // The loop has no timeout of its own and ends only on a callback result or
            // cancellation. An interrupt during sleep throws InterruptedException out of run.
            while (this.connectionError == null && !this.cancelled) {
                Thread.sleep(10L);
            }
        } finally {
            // The listener is cleared first so that this task receives no callbacks while the
            // connection is torn down, after connect has returned or thrown.
            xmppConnection.setListener(null);
            xmppConnection.disconnect(1000);
        }
    }

    @Override
    public Object getResult()
            throws XmppClient.ExecutionFailure, XmppClient.OperationCancelledException, XmppClient.InterruptedFailure {
        this.throwIfFailed();
        return this.connectionError;
    }

    @Override
    public void disconnected(xmpp.stream.XmppConnection xmppConnection) {
    }

    @Override
    public void connecting(xmpp.stream.XmppConnection xmppConnection) {
    }

    @Override
    public void connected(xmpp.stream.XmppConnection xmppConnection, boolean resumed, String id) {
        // Setting any non-null value ends the polling loop in run.
        this.connectionError = xmpp.stream.ErrorState.StreamError.Success;
    }

    @Override
    public void resumed(xmpp.stream.XmppConnection xmppConnection) {
        this.connectionError = xmpp.stream.ErrorState.StreamError.Success;
    }

    @Override
    public void receivedStanza(xmpp.stream.XmppConnection xmppConnection, xmpp.stream.DisplayName chatItem) {
    }

    @Override
    public void outgoingStanzaConfirmedByServer(xmpp.stream.XmppConnection xmppConnection, xmpp.stream.PendingStanza pendingStanza) {
    }

    @Override
    public void outgoingStanzaSent(xmpp.stream.XmppConnection xmppConnection, xmpp.stream.PendingStanza pendingStanza) {
    }

    @Override
    public boolean clientVersionCheck(xmpp.stream.XmppConnection xmppConnection, int major, int minor) {
        // Any server-reported version is accepted.
        return true;
    }

    @Override
    public void connectionFailed(xmpp.stream.XmppConnection xmppConnection, xmpp.stream.ErrorState.StreamError error) {
        xmpp.stream.ErrorState.StreamError streamError = error;
        // A failure reported as Success becomes FailedCouldNotConnect, so this path never records
        // a success.
        if (error == xmpp.stream.ErrorState.StreamError.Success) {
            streamError = xmpp.stream.ErrorState.StreamError.FailedCouldNotConnect;
        }
        // Only the first outcome from this path is kept, and a failure never overwrites an earlier
        // Success. connected and resumed, however, overwrite whatever was stored before.
        if (this.connectionError == null) {
            this.connectionError = streamError;
        }
    }
}
