/*
 * Owns at most one ConnectionThread at a time and relays its callbacks to a weakly held
 * XmppListener. connect starts a thread under lock, passing the stream id and handled count saved
 * from the previous session so it can resume. onConnected and onResumed update the id, and
 * onDisconnected stores the final count. send goes through the live thread or, with none, straight
 * into the outgoing queue for a later connection. The queues and id generator are handed to each
 * new thread, so they must be set before connect.
 */
package xmpp.stream;

import java.lang.ref.WeakReference;
import java.util.Queue;

import javax.net.ssl.SSLSocketFactory;

import app.markup.HtmlEntities;
import unnamed.Log2;

public class XmppConnection implements ConnectionThread.ConnectionListener {

	    /**
	     * Guards the connection field so connect, disconnect, send and onDisconnected see one
	     * consistent thread.
	     */
	    private final Object lock = new Object();
	    private ConnectionThread connection;
	    private WeakReference listenerRef;
	    public StanzaQueue outgoingQueue;
	    public Queue incomingQueue;
	    private IdGenerator idGenerator;
	    private String serverName;
	    /**
	     * Starts empty, so the first connect passes an empty id.
	     */
	    private String streamId;
	    /**
	     * Handled count from the last thread, stored by onDisconnected and passed to setResumption
	     * on the next connect.
	     */
	    private int closeCode;

	    public XmppConnection() {
	        listenerRef = new WeakReference(null);
	        streamId = "";
	    }

	    public void setIdGenerator(IdGenerator idGenerator) {
	        this.idGenerator = idGenerator;
	    }

	    public void setIncomingQueue(Queue incomingQueue) {
	        this.incomingQueue = incomingQueue;
	    }

	    public void setOutgoingQueue(StanzaQueue outgoingQueue) {
	        this.outgoingQueue = outgoingQueue;
	    }

	    public void setListener(XmppListener listener) {
	        listenerRef = new WeakReference(listener);
	    }

	    public void connect(String host, int port, String domain, String username, String password, String resource, boolean requireTls, boolean compressionEnabled, boolean tlsEnabled, SSLSocketFactory socketFactory) {

		
	        // The check and the whole setup are locked. A connect while a thread still exists
	        // returns without changing anything.
	        synchronized (lock) {
	            if (connection != null) {
	                return;
	            }

	            connection = new ConnectionThread(host, port, domain, username, password, resource, requireTls, compressionEnabled, tlsEnabled, socketFactory);

	        serverName = domain;
	        connection.setResumption(streamId, closeCode);
	        connection.setIdGenerator(idGenerator);
	        connection.setIncomingQueue(incomingQueue);
	        connection.setOutgoingQueue(outgoingQueue);
	        connection.setListener(this);
	        connection.start();
	        }
	    }

	    public void disconnect(int timeoutMillis) {
	        ConnectionThread currentConnection;

	        synchronized (lock) {
	            if (connection == null) {
	                return;
	            }
	            currentConnection = connection;
	            // Cleared before teardown, so a new connect can start while the old thread is
	            // still closing.
	            connection = null;
	        }

	        // The ping and the stream end are queued in that order and written on the connection
	        // thread; the server name is escaped so it cannot break the attribute quoting.
	        String pingId = idGenerator.nextId();
	        currentConnection.send(pingId, String.format("<iq from='4f31162e3bcb29c5cc5841bbc4ecc4f4' to='%s' id='%s' type='get'><ping xmlns='urn:xmpp:ping'/></iq>", HtmlEntities.INSTANCE.escape(serverName), pingId), false);
	        currentConnection.sendStreamEnd();
	        
	        // Polls every 10 ms for up to timeoutMillis. An interrupt during sleep ends the wait
	        // and is kept on the calling thread.
	        long giveUpAt = System.currentTimeMillis() + timeoutMillis;
	        while (giveUpAt > System.currentTimeMillis() && currentConnection.isAlive()) {
	            try {
	                Thread.sleep(10L);
	            } catch (InterruptedException e) {
	                Thread.currentThread().interrupt();
	                break;
	            }
	        }

	        // Past the timeout the thread is interrupted, which also closes its socket; join then
	        // waits with no limit.
	        if (currentConnection.isAlive()) {
	            currentConnection.interrupt();
	        }
	        try {
	            currentConnection.join();
	        } catch (InterruptedException e) {
	            Thread.currentThread().interrupt();
	        }
	    }

	    public void send(String stanzaName, String displayName, boolean isDelivery) {
	        // Held across the check and the call so the thread cannot be swapped in between.
	        synchronized (lock) {
	            if (connection != null) {
	                connection.send(stanzaName, displayName, isDelivery);
	            } else {
	                // With no thread, the stanza waits in the queue for the writer loop of the
	                // next connection.
	                outgoingQueue.add(stanzaName, displayName, isDelivery);
	            }

	        }
	    }

	    @Override
	    public void onConnecting(ConnectionThread connection) {
	        XmppListener l = (XmppListener) listenerRef.get();
	        if (l != null) {
	            l.connecting(this);
	        }
	    }

	    @Override
	    public void onConnectionFailed(ConnectionThread connection, ErrorState.StreamError error) {
	        System.out.println("Connection failed: " + error);
	        XmppListener l = (XmppListener) listenerRef.get();
	        if (l != null) {
	            l.connectionFailed(this, error);
	        }
	    }

	    @Override
	    public void onConnected(ConnectionThread connection, String newStreamId, String fullJid, boolean supportsStreamManagement, String resource) {
	        System.out.println("Connected");
	        streamId = newStreamId;
	        XmppListener l = (XmppListener) listenerRef.get();
	        if (l != null) {
	            l.connected(this, supportsStreamManagement, resource);
	        }
	    }

	    @Override
	    public void onResumed(ConnectionThread connection, String newStreamId, int previousCount) {
	        System.out.println("Resumed");
	        streamId = newStreamId;
	        XmppListener l = (XmppListener) listenerRef.get();
	        if (l != null) {
	            l.resumed(this);
	        }
	    }

	    @Override
	    public void onDisconnected(ConnectionThread connection, int lastHandledCount) {
	        synchronized (lock) {
	            // Stores the count only for the current thread, or when none is set; a late
	            // callback from an older thread cannot null out a newer one.
	            if (this.connection == null || this.connection == connection) {
	                this.connection = null;
	                closeCode = lastHandledCount;
	            }
	        }

	        XmppListener l = (XmppListener) listenerRef.get();
	        if (l != null) {
	            
	            l.disconnected(this);
	            Log2.debug("disconnect because was terminate");
	        }
	    }

	    @Override
	    public void onStanzaReceived(DisplayName stanza) {
	        XmppListener l = (XmppListener) listenerRef.get();
	        if (l != null) {
	            l.receivedStanza(this, stanza);
	        }
	    }

	    @Override
	    public void onStanzaConfirmed(ConnectionThread connection, PendingStanza pendingStanza) {
	        XmppListener l = (XmppListener) listenerRef.get();
	        if (l != null) {
	            l.outgoingStanzaConfirmedByServer(this, pendingStanza);
	        }
	    }

	    @Override
	    public void onStanzaSent(ConnectionThread connection, PendingStanza pendingStanza) {
	        XmppListener l = (XmppListener) listenerRef.get();
	        if (l != null) {
	            l.outgoingStanzaSent(this, pendingStanza);
	        }
	    }

	    @Override
	    public boolean onClientVersionCheck(ConnectionThread connection, int major, int minor) {
	        XmppListener l = (XmppListener) listenerRef.get();
	        if (l != null) {
	            return l.clientVersionCheck(this, major, minor);
	        }

	        return true;
	    }

	    /**
	     * All callbacks arrive on the ConnectionThread, not on the thread that called connect.
	     */
	    public interface XmppListener {

	        void connecting(XmppConnection connection);

	        void connectionFailed(XmppConnection connection, ErrorState.StreamError error);

	        void connected(XmppConnection connection, boolean streamManagementSupported, String resource);

	        void resumed(XmppConnection connection);

	        void disconnected(XmppConnection connection);

	        void receivedStanza(XmppConnection connection, DisplayName stanza);

	        void outgoingStanzaConfirmedByServer(XmppConnection connection, PendingStanza confirmedStanza);

	        void outgoingStanzaSent(XmppConnection connection, PendingStanza confirmedStanza);

	        boolean clientVersionCheck(XmppConnection connection, int major, int minor);
	    }

	
}
