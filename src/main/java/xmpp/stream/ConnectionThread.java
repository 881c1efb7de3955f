/*
 * Runs one XMPP client connection on its own thread. run connects the socket, then readInput
 * repeats processInput, which feeds pull-parser events to the current XmlStreamState. handleResult
 * acts on each returned StateTransition by writing buffered output, swapping states or rewrapping
 * the streams for TLS or compression. Once the stream is bound or resumed, writeOutgoing hands
 * reading to a StanzaParserThread and itself drains the outgoing queue. Parser callbacks, send and
 * sendStreamEnd post Runnables to pendingTasks under lock, so every write happens on this thread.
 * The listener is weakly held and, if still reachable, gets onDisconnected last on every exit
 * path.
 */
package xmpp.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import app.inflate.BitInputStream;
import app.inflate.InflateInputStream;
import util.StringUtils;
import unnamed.Log2;
import xmlparsing.PullParserFactory;
import xmlpull.PullParser;
import xmlpull.XmlPullParserException2;

class ConnectionThread extends Thread implements StanzaParserThread.StanzaListener {
	/**
	 * Guards pendingTasks; the writer loop waits on it, and every producer adds its task and
	 * notifies while holding it.
	 */
	private final Object lock = new Object();
	private final ConnectionState state;
	private final String host;
	private final int port;
	private final SSLSocketFactory socketFactory;
	/**
	 * Runnables posted from any thread, run one at a time in FIFO order by writeOutgoing on this
	 * thread.
	 */
	private final LinkedList pendingTasks;
	/**
	 * Weak, so this thread does not keep the listener reachable; every callback site re-reads it
	 * and skips a null result.
	 */
	private WeakReference listenerRef;
	/**
	 * False means the next processInput call must call begin on the current state before any
	 * parsing, so each new state can send its opening data first.
	 */
	private boolean streamStarted = false;
	/**
	 * Stanzas received on this stream, sent as h in acknowledgements and reported at disconnect;
	 * seeded by setResumption.
	 */
	private int handledCount;
	private PullParser streamReader;
	private boolean running;
	/**
	 * Current negotiation step; handleResult replaces it with a new object on each transition, and
	 * run checks its class afterwards to choose the outcome.
	 */
	private XmlStreamState protocolState;
	private InputStream inputStream;
	private OutputStream outputStream;
	private StanzaQueue outgoingQueue;
	private Queue incomingQueue;
	private Socket socket;

	public ConnectionThread(String host, int port, String domain, String username, String password,
			String resource, boolean requireTls, boolean compressionEnabled, boolean tlsEnabled,
			SSLSocketFactory socketFactory) {

		this.host = host;
		this.port = port;

		// Without a supplied factory, the platform default is used for a later STARTTLS upgrade.
		if (socketFactory == null) {
			this.socketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
		} else {
			this.socketFactory = socketFactory;
		}

		socket = new Socket();
		pendingTasks = new LinkedList();
		state = new ConnectionState();
		state.host = host;
		state.domain = domain;
		state.username = username;
		state.password = password;
		state.resource = StringUtils.nullIfEmpty(resource);

		state.requireTls = requireTls;
		state.compressionEnabled = compressionEnabled;
		state.tlsEnabled = tlsEnabled;
		// Starts as an empty reference so that get() can be called before any listener is set.
		listenerRef = new WeakReference(null);
		protocolState = new StartingStreamState();
	}

	public void setIdGenerator(IdGenerator idGenerator) {
		state.idGenerator = idGenerator;
	}

	public void setIncomingQueue(Queue incomingQueue) {
		this.incomingQueue = incomingQueue;
	}

	public void setOutgoingQueue(StanzaQueue outgoingQueue) {
		this.outgoingQueue = outgoingQueue;
	}

	/**
	 * Sets both the stored resumption data and the running count, so acknowledgements after a
	 * resume continue from lastHandledCount instead of zero.
	 */
	public void setResumption(String streamId, int lastHandledCount) {
		state.streamId = streamId;
		state.lastHandledCount = lastHandledCount;
		handledCount = lastHandledCount;
	}

	@Override
	public void interrupt() {
		// Closing the socket as well makes a thread blocked in connect, read or write fail with an
		// IOException, so the interrupt takes effect promptly.
		super.interrupt();

		try {
			socket.close();
		} catch (java.io.IOException e) {
		}
	}

	public void setListener(ConnectionListener listener) {
		listenerRef = new WeakReference(listener);
	}

	@Override
	public void run() {
		try {

			// Read once and reused for the whole connection phase; a listener dropped meanwhile
			// may still be called.
			ConnectionListener l = (ConnectionListener) listenerRef.get();
			if (l != null) {
				l.onConnecting(this);
			}

			try {
				// Blocking connect with no timeout; on failure the return still runs the finally
				// block, which reports onDisconnected.
				socket.connect(new InetSocketAddress(host, port));
			} catch (java.io.IOException e) {

				if (l != null) {
					l.onConnectionFailed(this, ErrorState.StreamError.FailedCouldNotConnect);
				}

				return;
			}

			// Returns once processInput returns false (bound, resumed or error), the socket is no
			// longer connected, or an IO or parse error forces ErrorState.
			readInput();
			if (protocolState instanceof ResumedState) {

				if (l != null) {
					l.onResumed(this, state.streamId, state.lastHandledCount);
				}

				writeOutgoing();
			} else if (protocolState instanceof BoundState) {

				// A fresh session counts received stanzas from zero, while the resumed branch
				// keeps the seeded count.
				handledCount = 0;
	
				if (l != null) {
					l.onConnected(this, state.streamId, state.boundJid, state.streamManagementEnabled,
							state.resource);
				}

				writeOutgoing();
			} else if (protocolState instanceof ErrorState) {

				if (l != null) {
					l.onConnectionFailed(this, protocolState.getError());
				}
			}
		} catch (InterruptedException e) {
		} finally {
			// Runs on every exit, including the early return and exceptions from tasks, so the
			// socket is closed and the final count is reported.
			try {
				socket.close();
			} catch (java.io.IOException e) {
			}

			ConnectionListener l = (ConnectionListener) listenerRef.get();
			if (l != null) {
				l.onDisconnected(this, handledCount);	
			}
		}
	}

	private void readInput() {
		try {
			inputStream = socket.getInputStream();

			// Input on this port is wrapped in a decompressing stream
			if (port == 10777) {
				
				inputStream = new InflateInputStream(new BitInputStream(inputStream));
			}
			
			outputStream = socket.getOutputStream();
			// The static interrupted() also clears this thread's interrupt flag when it reads
			// true.
			while ((!interrupted()) && (socket.isConnected()) && (processInput())) {
			}

		} catch (IOException e) {

			// IO and parse failures both end negotiation as ErrorState, which run then reports
			// through onConnectionFailed.
			protocolState = new ErrorState();
			Log2.error("IO stream ", e);

		} catch (XmlPullParserException2 e) {

			protocolState = new ErrorState();
			Log2.error("XML stream ", e);
		}
	}

	private void writeOutgoing() throws InterruptedException {

		// The reader reuses the negotiation parser, so no bytes already buffered by it are lost.
		StanzaParserThread parserThread = new StanzaParserThread(socket, streamReader);
		parserThread.setListener(this);
		parserThread.start();

		// Cleared by the task that onConnected posts, which ends this loop on its next check.
		running = true;
		for (;;) {

			if ((isInterrupted()) || (!running))
				break;
			try {
				try {

					PendingStanza stanza;

					// Drains every queued stanza before looking at tasks; with stream management
					// on, each one is followed by an ack request, then flushed.
					while ((stanza = outgoingQueue.poll()) != null) {

						stanza.applyEncryption(state.resource);
						Log2.debug("XMPP", "Sent: " + stanza.getBody());
						outputStream.write(stanza.body.getBytes("utf-8"));

						ConnectionListener l = (ConnectionListener) listenerRef.get();
						if (l != null) {
							l.onStanzaSent(this, stanza);
						}
						if (state.streamManagementEnabled) {
							Log2.debug("XMPP", "Sent: " + "<r xmlns='urn:xmpp:sm:3'/>");
							outputStream.write("<r xmlns='urn:xmpp:sm:3'/>".getBytes());
						}
						outputStream.flush();
					}
				} catch (IOException e) {
					// A write failure stops the reader and leaves the loop, skipping the closing
					// tag.
					parserThread.interrupt();
					break;
				}

				Runnable task;
				// The poll and the wait share one lock, so a notify sent between them cannot be
				// lost; after waking, task stays null and the loop re-drains the queue.
				synchronized (lock) {
					task = (Runnable) pendingTasks.poll();
					if (task == null)
						lock.wait();
				}
				// Runs outside the lock so a slow task never blocks producers.
				if (task != null)
					task.run();

				continue;
			} catch (InterruptedException e) {
				// Reached when the thread is interrupted while waiting: close the stream politely
				// if still connected, then stop the reader.
				try {
					if (socket.isConnected()) {
						outputStream.write("</stream:stream>".getBytes());
						outputStream.flush();
					}
				} catch (IOException e1) {
				}
				parserThread.interrupt();
			}
			break;

		}

		// Waits for the reader to finish; an interrupt here surfaces as InterruptedException in
		// run.
		parserThread.join();
	}

	private boolean processInput() throws XmlPullParserException2, IOException {
		// First call after each state change: begin usually queues output and returns
		// DataAvailable.
		if (!streamStarted) {
			streamStarted = true;

			return handleResult(protocolState.begin(state));
		}

		// A document already stored in state is handed to the state before more input is read; any
		// exception from it becomes FailedProcessServerStanza.
		if (state.streamDocument != null) {

			try {
				return handleResult(protocolState.handleDocument(state, state.streamDocument));
			} catch (Exception e) {
				protocolState.setError(ErrorState.StreamError.FailedProcessServerStanza);
				return handleResult(StateTransition.Error);
			}
		}

		StateTransition transition;
		if (streamReader == null) {
			// Created lazily on the current inputStream, so after TLS or compression a new parser
			// reads the rewrapped stream.
			streamReader = (new PullParserFactory()).newParser(inputStream);
		}
		transition = StateTransition.NeedMoreData;
		// Feeds events until the state asks for something other than more data or input ends;
		// codes 1, 2 and 4 go to startElement, endElement and characters, and other events are
		// skipped.
		while ((streamReader.hasNext()) && (transition == StateTransition.NeedMoreData)) {

			switch (streamReader.next()) {
			case 1:
				transition = protocolState.startElement(state, streamReader.getLocalName(),
						streamReader.getNamespace(), streamReader.getPrefix(), attributesToMap(streamReader));
				break;
			case 2:
				transition = protocolState.endElement(state, streamReader.getLocalName(),
						streamReader.getNamespace(), streamReader.getPrefix());
				break;
			case 4:
				int start = streamReader.getTextStart();
				int length = streamReader.getTextLength();
				transition = protocolState.characters(state, streamReader.getTextCharacters(), start,
						length);
				break;
			}

		}

		return handleResult(transition);
	}

	/**
	 * Returns true to keep readInput looping; false for bound, resumed and any error transition,
	 * which ends negotiation so run can inspect protocolState.
	 */
	private boolean handleResult(StateTransition transition) throws IOException, XmlPullParserException2 {
		boolean success = false;
		switch (transition) {
		case DataAvailable:
			
			// Sends the state's buffered text as UTF-8 in one write and flush.
			String str = state.outgoingBuffer.toString();
			
			outputStream.write(str.getBytes("utf-8"));
			outputStream.flush();
			success = true;
			break;

		case CheckClientVersion:
  
			ConnectionListener l = (ConnectionListener) listenerRef.get();

			// A listener that rejects the reported version aborts through the IOException, which
			// readInput turns into ErrorState; with no listener the check passes.
			if ((l != null) && (!l.onClientVersionCheck(this, state.clientVersionMajor, state.clientVersionMinor))) {
				
				throw new IOException();
				
			}

			success = true;
			break;
		case NeedMoreData:
			
			success = true;
			break;

		case TransitionBound:

			// Bound: streamStarted is cleared and false returned, so run moves to writeOutgoing.
			outgoingQueue.reset();
			
			protocolState = new BoundState();
			streamStarted = false;
			break;

		case TransitionResumed:

			// Resumed: stanzas covered by state.lastHandledCount leave the queue before the writer
			// loop resends the rest.
			outgoingQueue.removeAcked(state.lastHandledCount, true);
			
			protocolState = new ResumedState();
			streamStarted = false;
			break;

		// Returns true so the next pass calls begin on StreamStarted.
		case TransitionStreamStarted:
			protocolState = new StreamStarted();
			streamStarted = false;
			success = true;
			break;

		case TransitionStartTLS:

			try {
				// Wraps the connected socket with autoClose set to true. Closing the TLS socket
				// then closes the plain one.
				// The certificate must name the XMPP domain (RFC 6120 13.7.2.1), not the host from
				// the settings or the SRV record.
				socket = socketFactory.createSocket(socket, state.domain, port, true);
				SSLParameters sslParameters = ((SSLSocket) socket).getSSLParameters();
				try {
					sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
				} catch (NoSuchMethodError e) {
					// Android before API 24 (minSdkVersion is 14) has no such method.
				}
				((SSLSocket) socket).setSSLParameters(sslParameters);
				// Streams are taken from the TLS socket; the old parser is closed below, so the
				// restarted stream is parsed from the encrypted input.
				inputStream = socket.getInputStream();
				outputStream = socket.getOutputStream();
				
			} catch (IOException ex) {
				
				ConnectionListener l1 = (ConnectionListener) listenerRef.get();
				if (l1 != null) {
					l1.onConnectionFailed(this, ErrorState.StreamError.FailedTLSHandshake);
				}
				// The rethrow ends readInput, which sets ErrorState.
				throw ex;
			}

			// Restarts the stream only while still live; otherwise success stays false and
			// negotiation stops.
			if ((!isInterrupted()) && (!socket.isClosed())) {
				streamReader.close();
				streamReader = null;
				protocolState = new StartingStreamState();
				streamStarted = false;
				success = true;
			}
			break;

		case TransitionStartStream:
			
			// Stream restart: the parser is dropped, so the next pass creates a new one after
			// begin.
			streamReader.close();
			streamReader = null;

			protocolState = new StartingStreamState();
			streamStarted = false;
			success = true;

			break;
		case TransitionStreamCompression:
			// Wraps the current streams for zlib; true makes each flush() emit all pending data,
			// so every write-then-flush reaches the server at once.
			inputStream = new InflaterInputStream(inputStream);
			outputStream = new DeflaterOutputStream(outputStream, true);

			streamReader.close();
			streamReader = null;
			protocolState = new StartingStreamState();
			streamStarted = false;
			success = true;
			break;

		default:
			
			// Carries the failing state's error code into the new ErrorState that run reports.
			ErrorState.StreamError error = protocolState.getError();
			protocolState = new ErrorState();
			protocolState.setError(error);
			streamStarted = false;
		}
		return success;
	}

	/**
	 * Keeps attributes in document order; a repeated name keeps its first position with the last
	 * value.
	 */
	private Map attributesToMap(PullParser streamReader) {

		Map attributes = new LinkedHashMap();
		for (int i = 0; i < streamReader.getAttributeCount(); i++) {

			attributes.put(streamReader.getAttributeName(i), streamReader.getAttributeValue(i));

		}
		return attributes;
	}

	/**
	 * Queues a task that clears running, so the writer loop finishes any earlier tasks before
	 * stopping.
	 */
	@Override
	public void onConnected(StanzaParserThread t) {
		Runnable task = new Runnable() {

			public void run() {
				running = false;
			}
		};
		synchronized (lock) {
			pendingTasks.add(task);
			lock.notify();
		}
	}

	/**
	 * Each received item is handled on the writer thread, delivered to the listener or, without
	 * one, to incomingQueue.
	 */
	@Override
	public void onStreamEnd(StanzaParserThread t, final String name, final String displayName) {
		Runnable task = new Runnable() {

			
			
			
			public void run() {
				DisplayName stanza = new DisplayName(name, displayName);
			
				Log2.debug("XMPP", "Received: " + stanza.getDisplayName());

				ConnectionListener l = (ConnectionListener) listenerRef.get();
				if (l != null) {
					l.onStanzaReceived(stanza);
				} else {

					incomingQueue.add(stanza);
				}

				// Counted on both delivery paths; this is the h value sent in acknowledgements.
				handledCount++;
			}
		};
		synchronized (lock) {
			pendingTasks.add(task);
			lock.notify();
		}
	}

	/**
	 * Confirms every queued stanza that removeFrom returns for the given id, in list order.
	 */
	@Override
	public void onStanzaComplete(StanzaParserThread t, final String stanzaId) {
		Runnable task = new Runnable() {
			public void run() {
				List confirmedStanzas = outgoingQueue.removeFrom(stanzaId);

				ConnectionListener l = (ConnectionListener) listenerRef.get();
				Iterator iterator = confirmedStanzas.iterator();
				do {
					if (!iterator.hasNext())
						break;
					PendingStanza confirmedStanza = (PendingStanza) iterator.next();

					Log2.debug("XMPP", "Confirmed Sent: " + confirmedStanza.to);
					if (l != null)
						l.onStanzaConfirmed(ConnectionThread.this, confirmedStanza);
				} while (true);
			}
		};
		synchronized (lock) {
			pendingTasks.add(task);
			lock.notify();
		}
	}

	/**
	 * Queued behind earlier receive tasks, so the h sent includes every stanza received before the
	 * request; a write failure propagates out of run, whose finally still closes and reports.
	 */
	@Override
	public void onResume(StanzaParserThread t) {
		Runnable task = new Runnable() {
			public void run() {
				try {

					Log2.debug("XMPP", "Received: " + "<r xmlns='urn:xmpp:sm:3'/>");
					String data = String.format("<a xmlns='urn:xmpp:sm:3' h='%d'/>",
							new Object[]{Integer.valueOf(handledCount)});
					Log2.debug("XMPP", "Sent: " + data);
					outputStream.write(data.getBytes("utf-8"));
					outputStream.flush();
				} catch (IOException e) {
					throw new RuntimeException("Failed to send XEP-0198 acknowledgement", e);
				}
			}
		};
		synchronized (lock) {
			pendingTasks.add(task);
			lock.notify();
		}
	}

	/**
	 * The server's count selects which queued stanzas removeAcked returns; each is confirmed to
	 * the listener.
	 */
	@Override
	public void onAck(StanzaParserThread t, final int serverHandledStanzaCount) {
		Runnable task = new Runnable() {
			public void run() {
				Log2.debug("XMPP", String.format("Received: <a xmlns='urn:xmpp:sm:3' h='%d'/>",
						new Object[]{Integer.valueOf(serverHandledStanzaCount)}));

				List confirmedStanzas = outgoingQueue.removeAcked(serverHandledStanzaCount, false);
				ConnectionListener l = (ConnectionListener) listenerRef.get();
				Iterator iterator = confirmedStanzas.iterator();
				do {
					if (!iterator.hasNext())
						break;
					PendingStanza confirmedStanza = (PendingStanza) iterator.next();

					Log2.debug("XMPP", "Confirmed Sent: " + confirmedStanza.to);
					if (l != null)
						l.onStanzaConfirmed(ConnectionThread.this, confirmedStanza);
				} while (true);
			}
		};
		synchronized (lock) {
			pendingTasks.add(task);
			lock.notify();
		}
	}

	public void send(String stanzaName, String displayName, boolean isDelivery) {
		
		// Added on the caller's thread; the writer drains it on its next pass.
		outgoingQueue.add(stanzaName, displayName, isDelivery);

		// Empty task only wakes the writer loop
		Runnable task = new Runnable() {
			public void run() {
			}
		};
		synchronized (lock) {
			pendingTasks.add(task);
			lock.notify();
		}
	}

	/**
	 * Written as a task so the closing tag cannot interleave with a stanza being written.
	 */
	public void sendStreamEnd() {
		Runnable task = new Runnable() {
			public void run() {
				try {
					outputStream.write("</stream:stream>".getBytes());
					outputStream.flush();
				} catch (IOException e) {
				}
			}
		};
		synchronized (lock) {
			pendingTasks.add(task);
			lock.notify();
		}
	}

	/**
	 * Callbacks run on this connection thread.
	 */
	public static interface ConnectionListener {

		void onStanzaReceived(DisplayName displayName);

		void onConnecting(ConnectionThread thread);

		void onDisconnected(ConnectionThread thread, int count);

		void onConnectionFailed(ConnectionThread thread, ErrorState.StreamError error);

		void onStanzaConfirmed(ConnectionThread thread, PendingStanza stanza);

		void onResumed(ConnectionThread thread, String sessionId, int previousCount);

		/**
		 * The boolean carries state.streamManagementEnabled and the last argument state.resource.
		 */
		void onConnected(ConnectionThread thread, String sessionId, String boundResource,
				boolean type, String name);

		boolean onClientVersionCheck(ConnectionThread thread, int major, int minor);

		void onStanzaSent(ConnectionThread connectionThread, PendingStanza confirmedStanza);
	}
}
