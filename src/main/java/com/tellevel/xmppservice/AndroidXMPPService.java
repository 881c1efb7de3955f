/*
 * Runs a long-lived foreground Android service that keeps one XMPP connection per account,
 * reconnects after network changes and failures, pings connected servers, and passes connection
 * events to per-account listeners. Public calls and XmppConnection callbacks from any thread are
 * re-posted onto one low-priority QueueExecutor thread, so the client map and record fields are
 * only touched there. A client becomes known through add or update, which builds or refreshes a
 * ClientRecord and starts a reconnect pass. Connection callbacks then move the record through
 * Disconnected, Connecting and Connected and update listeners and notifications. onStartCommand
 * must run before the client map is used, and onDestroy stops everything.
 */
package com.tellevel.xmppservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import app.radix.UnsignedRadix;
import app.resources.AppResources.DrawableIds;
import app.resources.AppResources.StringIds;
import app.services.FileLocator;
import app.tls.PinnedSslSocketFactory;
import app.xmpp.StanzaCodec;

import net.lorralin.ImageUtilHolder;

import util.SettingsMap;
import util.StringUtils;

import xmpp.stream.DisplayName;
import xmpp.stream.ErrorState;
import xmpp.stream.IdGenerator;
import xmpp.stream.PendingStanza;
import xmpp.stream.QueueExecutor;
import xmpp.stream.StanzaQueue;
import xmpp.stream.XmppConnection;

import com.tellevel.mangga.MainActivity;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;

import unnamed.AccountManager;
import unnamed.ActionKeys;
import unnamed.AppConfig;
import unnamed.Account;
import unnamed.Connection;
import unnamed.Log2;
import unnamed.ChatItem2;
import unnamed.Routes;
import unnamed.Scheduler;
import unnamed.ServiceLocator;

public class AndroidXMPPService extends Service implements XmppConnection.XmppListener, Connection {

	/**
	 * 4 * 60 * 1000 = 240000 ms, so a connected server gets a ping every four minutes, and a ping
	 * still unanswered at the next tick causes a disconnect.
	 */
	private static final int PING_INTERVAL_MILLIS = 4 * 60 * 1000;

	/**
	 * Notification ids are kept distinct so that cancelAllNotification and the individual notify
	 * calls replace or remove only their own entries.
	 */
	private final static int FOREGROUND_NOTIFICATION_ID = 281580996;
	private final static int CANT_CONNECT_NOTIFICATION_ID = 4234234;
	private final static int NOT_TRUSTED_NOTIFICATION_ID = 2342;
	private final static int NOT_AUTHORIZED_NOTIFICATION_ID = 12314;
	private static final int UPGRADE_NOTIFICATION_ID = 13794;
	/**
	 * Single worker thread that runs every submitted task in order; submitRequired compares the
	 * current thread against it to decide whether a call must be re-posted.
	 */
	private QueueExecutor executor;
	/**
	 * Keyed by account id, holding ClientRecord values; null until onStartCommand creates it and
	 * null again after onDestroy. LinkedHashMap keeps insertion order, so reconnect and ping
	 * passes visit accounts in the order they were added.
	 */
	private Map clients;
	/**
	 * One generator shared by all records and the service, so packet ids from every account come
	 * from the same sequence with a per-session prefix.
	 */
	private IdGenerator stanzaIdGenerator;

	/**
	 * A connectivity change only queues a reconnect pass on the executor, because the receiver
	 * runs on the main thread and must not touch the client map directly.
	 */
	private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				submit(new Runnable() {
					public void run() {
						AndroidXMPPService.this.reconnectClients();
					}
				});
			}
		}
	};

	/**
	 * Set first in onDestroy; every executor-side branch checks it, so tasks still queued after
	 * shutdown do nothing.
	 */
	private boolean destroyed = false;

	/**
	 * Delay in seconds, indexed by the attempt count and capped at the last entry. The first two
	 * attempts retry at once, then 30 s, 60 s, and 120 s for every later attempt.
	 */
	private int[] delayBetweenConnectionAttempts = new int[] { 0, 0, 30, 60, 2 * 60 };
	/**
	 * Shared by all accounts rather than kept per record. It is incremented on each connecting
	 * callback and reset by connected, resumed and update.
	 */
	private int connectionAttempts = 0;

	/**
	 * Per-account state mirrored from Account, so later updates can be compared against the
	 * previous settings to decide on a session refresh or a reconnect.
	 */
	private static class ClientRecord {
		Account account;
		XmppConnection connection;
		ConnectionState state;
		IdGenerator idGenerator;
		LinkedList pendingStanzas;
		StanzaQueue stanzaHandler;
		String host;
		int port;
		String serviceName;
		String username;
		String password;
		boolean enabled;
		/**
		 * Weak, so the service does not keep a listener alive. Every callback checks get() for
		 * null before use.
		 */
		WeakReference listener;
		String resource;
		/**
		 * Id of the ping still awaiting a reply, or blank when none is outstanding. sendPing
		 * disconnects when it is still set at the next tick.
		 */
		String pingId;
		boolean requireTls;
		boolean useSasl;
		boolean allowSelfSigned;
		/**
		 * Cleared by a not-authorized failure or a too-old client version. reconnectClients skips
		 * the record until update sets it back to true.
		 */
		boolean authorized = true;

		private enum ConnectionState {
			Disconnected, Connecting, Connected
		};
	}

	/**
	 * Hex text of a random int, passed to padLeft with '0' and width 8, used as the prefix for all
	 * packet ids of this service instance.
	 */
	private static String generatePrefixForSession() {
		return StringUtils.padLeft(UnsignedRadix.toUnsignedString(new Random().nextInt(), 16), '0', 8);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// startForeground marks the service as foreground. The cancel and notify that follow post
		// the same notification again under the same id.
		Notification notification = createNotification();
		startForeground(FOREGROUND_NOTIFICATION_ID, notification);
		NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotifyMgr.cancel(FOREGROUND_NOTIFICATION_ID);
		mNotifyMgr.notify(FOREGROUND_NOTIFICATION_ID, notification);
		// The generator, executor and receiver are created before schedulePing, because the first
		// ping tick submits to the executor.
		stanzaIdGenerator = new IdGenerator(generatePrefixForSession());
		executor = new QueueExecutor();
		executor.setPriority(Thread.MIN_PRIORITY);
		executor.start();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectivityReceiver, filter);
		schedulePing();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Android may call onStartCommand many times for a sticky service. The null check creates
		// the map only once, so later starts keep the existing clients.
		if (clients == null) {
			Log2.debug("XMPP", "Service started");
			clients = new LinkedHashMap();
			hideService();
		}
		// START_STICKY asks the system to restart the service after it is killed. The new instance
		// starts with an empty client map until accounts are added again.
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		destroyed = true;
		unregisterReceiver(connectivityReceiver);
		// The executor is stopped before the connections are disconnected. Callbacks from those
		// disconnects are ignored anyway, because destroyed is already true.
		executor.shutdown();
		if (clients != null) {
			for (Iterator i = clients.values().iterator(); i.hasNext();) {
				((ClientRecord) i.next()).connection.disconnect(1000);
				Log2.debug("disconnected because android xmpp service was destroy");
			}
			clients = null;
		}
		cancelAllNotification();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		hideService();
		Log2.debug("XMPP", "Service bound");
		return new LocalBinder(this);
	}

	/**
	 * True for any thread other than the executor. Each public method re-posts itself when this is
	 * true, which serializes all access to clients and records.
	 */
	@Override
	public boolean submitRequired() {
		return !Thread.currentThread().equals(executor);
	}

	@Override
	public void submit(Runnable task) {
		executor.enqueue(task);
	}

	@Override
	public void submitOnTop(Runnable task) {
		executor.enqueueFirst(task);
	}

	@Override
	public String nextPacketId() {
		return stanzaIdGenerator.nextId();
	}

	@Override
	public void send(final Account account, final String packetId, final String xml, final boolean ack) {
		if (submitRequired()) {
			submit(new Runnable() {
				public void run() {
					AndroidXMPPService.this.send(account, packetId, xml, ack);
				}
			});
		} else if (!destroyed) {
			// The record is looked up by account id, so a stale Account object with the same id
			// still reaches the current connection.
			ClientRecord context = (ClientRecord) clients.get(account.getAccountId());
			if (context != null) {
				context.connection.send(packetId, xml, ack);
			}
		}
	}

	@Override
	public void disconnect(final Account account) {
		if (submitRequired()) {
			submit(new Runnable() {
				public void run() {
					AndroidXMPPService.this.disconnect(account);
				}
			});
		} else if (!destroyed) {
			ClientRecord context = (ClientRecord) clients.get(account.getAccountId());
			if (context != null) {
				context.connection.disconnect(1000);
			}
		}
	}

	/**
	 * Adding and updating share one path. update creates the record when the id is unknown and
	 * refreshes it otherwise.
	 */
	public void add(final Account account, final ConnectionListener listener) {
		update(account, listener);
	}

	/**
	 * Runs on the executor. For a new id it builds the record and its XmppConnection, wires the
	 * queues, id generator and this service as listener, then reports onOpened. For a known id it
	 * compares the stored settings with the new Account first: a changed host, port, server or
	 * username refreshes the session info, and any connection-affecting change disconnects a live
	 * connection. In both cases the listener is replaced and a reconnect pass runs.
	 */
	public void update(final Account account, final ConnectionListener listener) {
		if (submitRequired()) {
			submit(new Runnable() {
				public void run() {
					AndroidXMPPService.this.update(account, listener);
				}
			});
		} else if (!destroyed) {
			ClientRecord context = (ClientRecord) clients.get(account.getAccountId());
			if (context == null) {
				context = new ClientRecord();
				context.account = account;
				context.state = ClientRecord.ConnectionState.Disconnected;
				context.pendingStanzas = new LinkedList();
				context.stanzaHandler = new StanzaQueue();
				context.idGenerator = stanzaIdGenerator;
				context.host = account.getProxyHost();
				context.port = account.getPort();
				context.serviceName = account.getServer();
				context.username = account.getUsername();
				context.password = account.getPassword();
				context.resource = account.getDeviceId();
				context.requireTls = account.useSsl();
				context.useSasl = account.isGoogle();
				context.allowSelfSigned = account.supportsVoip();
				context.enabled = account.isEnabled();
				context.pingId = "";
				XmppConnection connection = new XmppConnection();
				connection.setIncomingQueue(context.pendingStanzas);
				connection.setOutgoingQueue(context.stanzaHandler);
				connection.setIdGenerator(context.idGenerator);
				connection.setListener(this);
				context.connection = connection;
				clients.put(account.getAccountId(), context);
				// onOpened fires only for a newly created record, not when an existing account is
				// updated.
				listener.onOpened(this, account);
			} else {
				if (doesAccountChangeNeedContactWipe(context, account)) {
					// The comparison must run before the record fields are overwritten below,
					// because it reads the old values from context.
					AccountManager.getSessionInfo(context.account).refreshAll();
				}
				if (doesAccountChangeAffectConnection(context, account)) {
					// A Disconnected record needs no disconnect. For the others, the resulting
					// disconnected callback sets the state to Disconnected so the reconnect pass
					// can pick it up again.
					if (context.state != ClientRecord.ConnectionState.Disconnected) {
						context.connection.disconnect(1000);
						Log2.debug("disconnect becauase credential have been altered");
					}
				}
				// allowed for automatically reconnect
				context.authorized = true;
				// Resetting the shared counter means the next failure of any account retries
				// immediately, with no backoff delay.
				connectionAttempts = 0;
				context.account = account;
				context.pendingStanzas = new LinkedList();
				context.stanzaHandler = new StanzaQueue();
				context.idGenerator = stanzaIdGenerator;
				context.host = account.getProxyHost();
				context.port = account.getPort();
				context.serviceName = account.getServer();
				context.username = account.getUsername();
				context.password = account.getPassword();
				context.resource = account.getDeviceId();
				context.requireTls = account.useSsl();
				context.useSasl = account.isGoogle();
				context.allowSelfSigned = account.supportsVoip();
				context.enabled = account.isEnabled();
				context.pingId = "";
			}
			context.listener = new WeakReference(listener);
			// Only records that are Disconnected, enabled and authorized are connected, so an
			// update to a connected account whose settings did not change leaves its connection
			// alone.
			reconnectClients();
		}
	}

	/**
	 * Disconnects every connection and then empties the map, so later callbacks from those
	 * connections find no record and are ignored.
	 */
	public void removeAll() {
		if (submitRequired()) {
			submit(new Runnable() {
				public void run() {
					AndroidXMPPService.this.removeAll();
				}
			});
		} else if (!destroyed) {
			for (Iterator i = clients.values().iterator(); i.hasNext();) {
				((ClientRecord) i.next()).connection.disconnect(1000);
				Log2.debug("disconnected because service disconnected");
			}
			clients.clear();
		}
	}

	/**
	 * Skips the whole pass when there is no active connected network. A later connectivity
	 * broadcast or scheduled reconnect triggers another pass.
	 */
	private void reconnectClients() {
		if (!destroyed) {
			ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
			if (activeNetwork != null && activeNetwork.isConnected()) {
				for (Iterator i = clients.values().iterator(); i.hasNext();) {
					ClientRecord record = (ClientRecord) i.next();
					if (record.state == ClientRecord.ConnectionState.Disconnected && record.enabled) {
						if (record.authorized) {
							// A socket factory for the record's host and port is obtained from
							// FileLocator's handler and passed to connect, so the TLS socket is
							// built from it.
							PinnedSslSocketFactory secure = (PinnedSslSocketFactory) FileLocator.getFileHandler()
									.createSocketFactory(record.host, record.port, ImageUtilHolder.getInstance());
							record.connection.connect(record.host, record.port, record.serviceName,
									record.username, record.password, record.resource, record.requireTls,
									record.useSasl, record.allowSelfSigned, secure);
							// The state is set right after connect is requested, so a second pass
							// before the connecting callback does not start a duplicate
							// connection.
							record.state = ClientRecord.ConnectionState.Connecting;
						}
					}
				}
			}
		}
	}

	/**
	 * Registers a repeating timer that only submits sendPing to the executor, keeping ping work on
	 * the same thread as every other record change. If the Scheduler cannot be created, the
	 * exceptions are swallowed and no pings run.
	 */
	private void schedulePing() {
		try {
			Scheduler scheduler = (Scheduler) ServiceLocator.create(Scheduler.class);
			scheduler.setRepeating(new Runnable() {
				public void run() {
					AndroidXMPPService.this.submit(new Runnable() {
						public void run() {
							AndroidXMPPService.this.sendPing();
						}
					});
				}
			}, PING_INTERVAL_MILLIS);
		} catch (IllegalAccessException e) {
		} catch (InstantiationException e) {
		}
	}

	/**
	 * Runs on the executor. Only Connected records are pinged, and each record sends at most one
	 * ping per tick.
	 */
	private void sendPing() {
		if (destroyed) {
			return;
		}
		for (Iterator i = clients.values().iterator(); i.hasNext();) {
			ClientRecord record = (ClientRecord) i.next();

			String packetId;
			String ping;
			if (record.state == ClientRecord.ConnectionState.Connected) {

				// Make sure the last ping was an ack
				if (!StringUtils.isBlank(record.pingId)) {
					// Ping was not acknowledged from server
					record.connection.disconnect(1000);
					Log2.debug("disconnected because ping packet id was not null or white space");
					record.pingId = "";
					continue;
				}

				packetId = record.idGenerator.nextId();
				ping =
						"<iq from='" + "4f31162e3bcb29c5cc5841bbc4ecc4f4" + "' to='" + record.serviceName
								+ "' id='" + packetId + "' type='get'><ping xmlns='urn:xmpp:ping'/></iq>";
				// Sent without an ack request. The reply is detected in receivedStanza by matching
				// the stored id against the incoming stanza text.
				record.connection.send(packetId, ping, false);
				record.pingId = packetId;
			}
		}
	}

	@Override
	public void connecting(final XmppConnection connection) {
		if (submitRequired()) {
			submit(new Runnable() {
				public void run() {
					AndroidXMPPService.this.connecting(connection);
				}
			});
		} else if (!destroyed) {
			connectionAttempts++;
			ClientRecord context = getContext(connection);
			if (context != null) {
				context.state = ClientRecord.ConnectionState.Connecting;
				context.pingId = "";
				ConnectionListener listener = (ConnectionListener) context.listener.get();
				if (listener != null) {
					listener.onClosed(this, context.account);
				}
			}
		}
	}

	@Override
	public void connected(final XmppConnection connection, final boolean reestablished,
			final String streamId) {
		// Unlike the other callbacks, this one blocks the calling connection thread until the
		// executor has handled the event. The lock is held across submit and wait, so the task's
		// notify cannot happen before wait has released the monitor.
		if (submitRequired()) {
			final Object lock = new Object();
			synchronized (lock) {
				submit(new Runnable() {
					public void run() {
						try {
							AndroidXMPPService.this.connected(connection, reestablished, streamId);
						} finally {
							synchronized (lock) {
								lock.notify();
							}
						}
					}
				});
				try {
					// An interrupt ends the wait early, and the caller continues while the task
					// may still be queued.
					lock.wait();
				} catch (InterruptedException ie) {}
			}
		} else if (!destroyed) {
			Log2.debug("XMPP", "Client connected");
			connectionAttempts = 0;
			ClientRecord context = getContext(connection);
			if (context != null) {
				context.state = ClientRecord.ConnectionState.Connected;
				context.pingId = "";
				// The resource is taken as the text after the first '/' of streamId, for example
				// "user@host/abc" gives "abc". With no '/', indexOf returns -1 and the whole
				// string is kept.
				context.resource = streamId.substring(streamId.indexOf('/') + 1);
				ConnectionListener listener = (ConnectionListener) context.listener.get();
				if (listener != null) {
					listener.onAuthenticated(this, context.account, reestablished);
					// Connection notifications, including the foreground one, are cleared only
					// when a listener was present to receive the event.
					cancelAllNotification();
				}
			}
		}
	}

	@Override
	public void resumed(final XmppConnection connection) {
		// Uses the same blocking handoff as connected. A resumed session resets the backoff and
		// reports onIdle instead of onAuthenticated.
		if (submitRequired()) {
			final Object lock = new Object();
			synchronized (lock) {
				submit(new Runnable() {
					public void run() {
						try {
							AndroidXMPPService.this.resumed(connection);
						} finally {
							synchronized (lock) {
								lock.notify();
							}
						}
					}
				});
				try {
					lock.wait();
				} catch (InterruptedException ie) {}
			}
		} else if (!destroyed) {
			Log2.debug("XMPP", "Client resumed");
			connectionAttempts = 0;
			ClientRecord context = getContext(connection);
			if (context != null) {
				context.state = ClientRecord.ConnectionState.Connected;
				context.pingId = "";
				ConnectionListener listener = (ConnectionListener) context.listener.get();
				if (listener != null) {
					listener.onIdle(this, context.account);
					cancelAllNotification();
				}
			}
		}
	}

	@Override
	public void disconnected(final XmppConnection connection) {
		if (submitRequired()) {
			submit(new Runnable() {
				public void run() {
					AndroidXMPPService.this.disconnected(connection);
				}
			});
		} else if (!destroyed) {
			Log2.debug("XMPP", "Client disconnected");
			final ClientRecord context = getContext(connection);
			if (context != null) {
				// The state goes back to Disconnected so that the next reconnect pass can try this
				// record again.
				context.state = ClientRecord.ConnectionState.Disconnected;
				context.pingId = "";
				ConnectionListener listener = (ConnectionListener) context.listener.get();
				if (listener != null) {
					listener.onReset(this, context.account);
					// The reconnect is scheduled only when the listener is still reachable.
					scheduleReconnect();
				}
			}
		}
	}

	@Override
	public void receivedStanza(final XmppConnection connection, final DisplayName packet) {
		if (submitRequired()) {
			submit(new Runnable() {
				public void run() {
					AndroidXMPPService.this.receivedStanza(connection, packet);
				}
			});
		} else if (!destroyed) {
			ClientRecord context = getContext(connection);
			if (context != null) {
				// The check runs before the listener is notified, so an outstanding ping is
				// cleared even when the listener is gone.
				if (packet.value.contains(context.pingId)) {
					// A ping ack was received
					context.pingId = "";
				}
				ConnectionListener listener =
						(ConnectionListener) context.listener.get();
				if (listener != null) {
					Object object = StanzaCodec.parseOutgoing(packet.value);
					listener.onSent(this, context.account, object);
				}
			}
		}
	}

	@Override
	public void outgoingStanzaConfirmedByServer(final XmppConnection connection, final PendingStanza packet) {
		if (submitRequired()) {
			submit(new Runnable() {
				public void run() {
					AndroidXMPPService.this.outgoingStanzaConfirmedByServer(connection, packet);
				}
			});
		} else if (!destroyed) {
			ClientRecord context = getContext(connection);
			if (context != null) {
				ConnectionListener listener = (ConnectionListener) context.listener.get();
				if (listener != null) {
					Object object = StanzaCodec.parseIncoming(packet.body);
					listener.onError(this, context.account, object);
				}
			}
		}
	}

	@Override
	public void outgoingStanzaSent(final XmppConnection connection, final PendingStanza packet) {
		if (submitRequired()) {
			submit(new Runnable() {
				public void run() {
					AndroidXMPPService.this.outgoingStanzaSent(connection, packet);
				}
			});
		} else if (!destroyed) {
			ClientRecord context = getContext(connection);
			if (context != null) {
				ConnectionListener listener = (ConnectionListener) context.listener.get();
				if (listener != null) {
					Object object = StanzaCodec.parseIncoming(packet.body);
					listener.onReply(this, context.account, object);
				}
			}
		}
	}

	@Override
	public boolean clientVersionCheck(final XmppConnection connection, final int minVersion,
			final int recommendedVersion) {
		if (submitRequired()) {
			// The one-element array serves both as the monitor and as the slot that carries the
			// Boolean result back from the executor. checked defaults to true, so an exception
			// inside the check still stores true.
			final Object[] flag = new Object[1];
			synchronized (flag) {
				submit(new Runnable() {
					public void run() {
						boolean checked = true;
						try {
							checked = AndroidXMPPService.this.clientVersionCheck(connection, minVersion,
									recommendedVersion);
						} finally {
							synchronized (flag) {
								flag[0] = checked;
								flag.notify();
							}
						}
					}
				});
				try {
					flag.wait();
				} catch (InterruptedException ie) {
					// When interrupted, the check allows the connection to proceed.
					return true;
				}
				// The stored value was boxed from a boolean, so the cast to Boolean always
				// succeeds once notify has run.
				return ((Boolean) flag[0]).booleanValue();
			}
		} else if (!destroyed) {
			ClientRecord context = getContext(connection);
			if (context != null) {
				try {
					PackageManager pm = getPackageManager();
					if (pm == null) {
						// Weird, but if we can't check the code, allow them
						// to proceed - something is broken in the system
						return true;
					}

					PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
					int versionCode = packageInfo.versionCode;

					// Example: versionCode 40 with minVersion 45 shows the upgrade notice, marks
					// the record unauthorized and returns false, so automatic reconnects stop
					// until update resets the flag.
					if (versionCode < minVersion) {
						showUpgradeNotification(getString(StringIds.label_version_not_supported_title),
								getString(StringIds.label_version_not_supported_content));
						context.authorized = false;
						// Do not proceed
						return false;
					}

					// Above the minimum but below the recommended version, only a notice is shown
					// and the connection continues.
					if (versionCode < recommendedVersion) {
						showUpgradeNotification(String.format(getResources().getString(StringIds.new_version_notif_tile), AppConfig.statusText),
										String.format(getResources().getString(StringIds.new_version_notif_ticker), AppConfig.statusText, AppConfig.statusText));
					}

					// All is good
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					Log2.error("Client version check failed", e);
					// Weird, but if we can't check the code, allow them to
					// proceed
					// this could happen if they have mucked about with
					// packages
					return true;
				}
			}
		}
		// Reached when the service is destroyed or the connection has no record, which refuses the
		// connection.
		return false;
	}

	@Override
	public void connectionFailed(final XmppConnection connection, final ErrorState.StreamError error) {
		if (submitRequired()) {
			submit(new Runnable() {
				public void run() {
					AndroidXMPPService.this.connectionFailed(connection, error);
				}
			});
		} else if (!destroyed) {
			Log2.debug("XMPP", "Connection Failed - " + error);
			ConnectivityManager connectivity =
					(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network = connectivity.getActiveNetworkInfo();
			if (network != null) {
				Log2.debug("XMPP", "Active Network : " + network.getTypeName() + " is connected : "
						+ network.isConnected());
			} else {
				Log2.debug("XMPP", "No active network");
			}
			ClientRecord context = getContext(connection);
			if (error == ErrorState.StreamError.FailedNotAuthorized) {
				if (context == null) {
					return;
				}
				// With authorized false, reconnectClients skips this record until update is called
				// for the account again.
				context.authorized = false;
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);

                mBuilder.setContentTitle(String.format(getString(StringIds.label_disconnected_notification_title),
                                            context.account.getUsername()))
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                                DrawableIds.notification_icon_connected))
                        .setSmallIcon(DrawableIds.notification_icon_connected)
                        .setTicker(String.format(getString(StringIds.label_disconnected_notification_title),
                                context.account.getUsername()))
                        .setOngoing(true)
                        .setDefaults(Notification.DEFAULT_ALL);

				Intent notIntent = new Intent(this, AppConfig.configClass);
                notIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                notIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // The notification target depends on the account type. Type 3 and type 2 open
                // their own setup routes in preferences, and every other type opens the
                // preferences index.
                if (context.account.getAccountType() == 3) {
                    notIntent.setData(MainActivity.registerRoute(new ChatItem2(Routes.PREFERENCES, ActionKeys.SETUP_XMPP_ACCOUNT, new SettingsMap()), true));
                    mBuilder.setContentText(String.format(getString(StringIds.label_account_not_authorized_content), AppConfig.statusText, AppConfig.statusText));
                } else if (context.account.getAccountType() == 2) {
                    notIntent.setData(MainActivity.registerRoute(new ChatItem2(Routes.PREFERENCES, ActionKeys.FACEBOOK_SETUP, new SettingsMap().setValue("account", context.account)), true));
                    mBuilder.setContentText(getString(StringIds.label_facebook_account_not_authorized_content));
                } else {
                    notIntent.setData(MainActivity.registerRoute(new ChatItem2(Routes.PREFERENCES, ActionKeys.INDEX, null), true));
                    mBuilder.setContentText(String.format(getString(StringIds.label_account_not_authorized_content), AppConfig.statusText, AppConfig.statusText));
                }

                PendingIntent pIntent = PendingIntent.getActivity(this, 0, notIntent, 0);
                mBuilder.setContentIntent(pIntent);

				NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				// Cancelling before notify replaces any earlier not-authorized notice for another
				// account, because all accounts share one id.
				mNotifyMgr.cancel(NOT_AUTHORIZED_NOTIFICATION_ID);
				mNotifyMgr.notify(NOT_AUTHORIZED_NOTIFICATION_ID, mBuilder.getNotification());
				Log2.debug("XMPP", "Account is disabled - not authorized");
			}
			if (context != null) {
				context.pingId = "";
			}
		}
	}

    /**
     * Posts an ongoing notification under one fixed id that opens a VIEW intent on the URI built
     * from AppConfig.userName. A later call replaces the earlier notice.
     */
    private void showUpgradeNotification(String title, String tickerText) {
        Notification resultNotification = new NotificationCompat.Builder(this)
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.userName)), 0))
                .setContentTitle(title)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), DrawableIds.notification_icon_connected))
                .setContentText(getString(StringIds.label_click_here_to_download))
                .setSmallIcon(DrawableIds.notification_icon_connected)
                .setOngoing(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setTicker(tickerText).getNotification();

        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.cancel(UPGRADE_NOTIFICATION_ID);
        mNotifyMgr.notify(UPGRADE_NOTIFICATION_ID, resultNotification);
    }

	/**
	 * Linear scan matching by reference identity, because records are keyed by account id while
	 * callbacks only carry the connection. It returns null for connections that were removed or
	 * replaced.
	 */
	private ClientRecord getContext(XmppConnection connection) {
		for (Iterator i = clients.values().iterator(); i.hasNext();) {
			ClientRecord context = (ClientRecord) i.next();
			if (connection == context.connection) {
				return context;
			}
		}
		return null;
	}

	/**
	 * True when the password, enabled flag or a TLS, SASL or certificate setting changed, or when
	 * any change that needs a contact wipe applies.
	 */
	private boolean doesAccountChangeAffectConnection(ClientRecord context, Account account) {
		// Calls equals on the stored password, so the record must hold a non-null password. The
		// same applies to host, serviceName and username below.
		return (!(context.password.equals(account.getPassword()))
				|| context.enabled != account.isEnabled() || context.requireTls != account.useSsl()
				|| context.useSasl != account.isGoogle() || context.allowSelfSigned != account.supportsVoip()
				|| doesAccountChangeNeedContactWipe(
						context, account));
	}

	/**
	 * Identity-level settings. A change here both refreshes the session info in update and,
	 * through the method above, forces a reconnect.
	 */
	private boolean doesAccountChangeNeedContactWipe(ClientRecord context, Account account) {
		return (!(context.host.equals(account.getProxyHost()))
				|| context.port != account.getPort()
				|| !(context.serviceName.equals(account.getServer())) || !(context.username
				.equals(account.getUsername())));
	}

	private void scheduleReconnect() {
		// Example: with connectionAttempts 3, the index is 3 and the delay is 60 s. With 9
		// attempts, the index is capped at 4, giving 120 s.
		int delayIndex = Math.min(connectionAttempts, delayBetweenConnectionAttempts.length - 1);
		final int delay = delayBetweenConnectionAttempts[delayIndex];
		if (delay == 0) {
			Log2.debug("XMPP", "After " + connectionAttempts
					+ " attempts, scheduling immediate reconnect");
			// Runs the pass directly, since scheduleReconnect is only called from the executor
			// inside disconnected.
			reconnectClients();
		} else {
			Log2.debug("XMPP", "After " + connectionAttempts
					+ " attempts, scheduling reconnect in " + delay + " seconds");
			try {
				Scheduler scheduler = (Scheduler) ServiceLocator.create(Scheduler.class);
				scheduler.setOnce(new Runnable() {
					public void run() {
						AndroidXMPPService.this.submit(new Runnable() {
							public void run() {
								AndroidXMPPService.this.reconnectClients();
							}
						});
					}
				}, delay * 1000);
			} catch (IllegalAccessException e) {
			} catch (InstantiationException e) {
			}
		}
	}

	/**
	 * Clears the connection-related notices and the foreground one but not the upgrade notice, so
	 * an upgrade prompt survives a successful connection.
	 */
	private void cancelAllNotification() {
		NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotifyMgr.cancel(CANT_CONNECT_NOTIFICATION_ID);
		mNotifyMgr.cancel(NOT_TRUSTED_NOTIFICATION_ID);
		mNotifyMgr.cancel(NOT_AUTHORIZED_NOTIFICATION_ID);
		mNotifyMgr.cancel(FOREGROUND_NOTIFICATION_ID);
	}

	/**
	 * Cancels the foreground notification and posts it again, so its content matches a freshly
	 * built createNotification.
	 */
	private void hideService() {
		NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotifyMgr.cancel(FOREGROUND_NOTIFICATION_ID);
		mNotifyMgr.notify(FOREGROUND_NOTIFICATION_ID,  createNotification());
	}
	
	private Notification createNotification() {
		// FLAG_UPDATE_CURRENT makes the system reuse and update an existing matching PendingIntent
		// instead of keeping an older one.
		PendingIntent pIntent = PendingIntent.getActivity(this, 0,
				new Intent(getApplicationContext(), AppConfig.configClass),
				PendingIntent.FLAG_UPDATE_CURRENT);

		return new NotificationCompat.Builder(this).setContentIntent(pIntent)
				.setContentTitle(getResources().getString(StringIds.mangga))
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), DrawableIds.notification_icon_disconnected))
				.getNotification();
	}
}
