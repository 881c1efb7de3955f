package xmpp.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.ApplicationControl;
import unnamed.ServiceLocator;

/**
 * Logs in to the XMPP server that .ci/run starts (prosody with stubs/prosody/prosody.cfg.lua).
 * XMPP_HOST, XMPP_PORT and XMPP_DOMAIN, as system properties or environment, point elsewhere; the
 * accounts are made with prosodyctl and the config named by MANGGA_PROSODY_CONFIG.
 */
public class XmppConnectionTest {

	private static final String HOST = setting("XMPP_HOST", "127.0.0.1");
	public static final int PORT = Integer.parseInt(setting("XMPP_PORT", "5222"));
	private static final String DOMAIN = setting("XMPP_DOMAIN", "localhost");

	// punctuation, as in the passwords the registration service hands out, must survive SCRAM
	public static final String PASSWORD = "pa/ss=w+rd,1";

	private static String alice;
	private static String bob;

	private Session first;
	private Session second;

	@BeforeClass
	public static void createAccounts() throws Exception {
		// what the application registers at start; without screen lock, stanzas are logged as they are
		ServiceLocator.registerInstance(ApplicationControl.class, Proxy.newProxyInstance(
				ApplicationControl.class.getClassLoader(), new Class[] { ApplicationControl.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
					}
				}));
		String run = Long.toString(System.currentTimeMillis(), 36);
		alice = register("alice" + run);
		bob = register("bob" + run);
	}

	@After
	public void disconnect() {
		for (Session session : new Session[] { first, second }) {
			if (session != null) {
				session.connection.disconnect(2000);
			}
		}
	}

	@Test
	public void scramLoginBindsTheResource() throws Exception {
		Relay relay = new Relay();
		relay.start();
		first = new Session(alice, PASSWORD, relay.server.getLocalPort());

		assertEquals("connected " + alice + "/test", first.nextEvent());
		String sent = relay.sent.toString("UTF-8");
		assertTrue(sent, sent.contains("mechanism='SCRAM-SHA-1'"));
		assertFalse("fell back to PLAIN", sent.contains("mechanism='PLAIN'"));
	}

	@Test
	public void wrongPasswordEndsInLoginFailed() throws Exception {
		first = new Session(alice, "wrong" + PASSWORD, PORT);

		assertEquals("failed " + ErrorState.StreamError.FailedNotAuthorized, first.nextEvent());
		assertEquals("disconnected", first.nextEvent());
	}

	@Test
	public void legacyLoginWithMarkupInThePasswordBindsTheResource() throws Exception {
		String carol = "carol" + Long.toString(System.currentTimeMillis(), 36);
		prosodyctl("register", carol, DOMAIN, "a&b<c");
		Relay relay = new Relay();
		relay.start();
		first = new Session(carol + "@" + DOMAIN, "a&b<c", relay.server.getLocalPort(), DOMAIN, true);

		assertEquals("connected " + carol + "@" + DOMAIN + "/test", first.nextEvent());
		String sent = relay.sent.toString("UTF-8");
		assertTrue(sent, sent.contains("jabber:iq:auth"));
	}

	@Test
	public void messageFromAnotherAccountArrives() throws Exception {
		first = new Session(alice, PASSWORD, PORT);
		assertEquals("connected " + alice + "/test", first.nextEvent());
		second = new Session(bob, PASSWORD, PORT);
		assertEquals("connected " + bob + "/test", second.nextEvent());

		second.connection.send("m1", "<message to='" + alice + "/test' type='chat' id='m1'>"
				+ "<body>caf\u00e9 &amp; \u2603</body></message>", true);

		String stanza = (String) first.stanzas.poll(20, TimeUnit.SECONDS);
		assertTrue(stanza, stanza.contains("from=\"" + bob + "/test\""));
		assertTrue(stanza, stanza.contains("<body>caf\u00e9 &amp; \u2603</body>"));
	}

	/** A host setting: a system property, else the environment, else the fallback. */
	public static String setting(String name, String fallback) {
		String value = System.getProperty(name, System.getenv(name));
		return value != null ? value : fallback;
	}

	/** Runs prosodyctl on the hosts' config, MANGGA_PROSODY_CONFIG. */
	public static void prosodyctl(String... args) throws Exception {
		String config = setting("MANGGA_PROSODY_CONFIG", "stubs/prosody/prosody.cfg.lua");
		List<String> command = new ArrayList<String>(Arrays.asList("prosodyctl", "--config", new File(config).getAbsolutePath()));
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).inheritIO().start();
		assertEquals("prosodyctl " + Arrays.asList(args), 0, process.waitFor());
	}

	public static String register(String node) throws Exception {
		prosodyctl("register", node, DOMAIN, PASSWORD);
		return node + "@" + DOMAIN;
	}

	/** One account's connection, with what it reports. */
	public static class Session implements XmppConnection.XmppListener {
		public final XmppConnection connection = new XmppConnection();
		final BlockingQueue events = new LinkedBlockingQueue();
		public final BlockingQueue stanzas = new LinkedBlockingQueue();

		public Session(String user, String password, int port) {
			this(user, password, port, DOMAIN);
		}

		public Session(String user, String password, int port, String domain) {
			this(user, password, port, domain, false);
		}

		/** legacyLogin: jabber:iq:auth instead of SASL (connect's tlsEnabled argument) */
		public Session(String user, String password, int port, String domain, boolean legacyLogin) {
			connection.setIdGenerator(new IdGenerator("t"));
			connection.setOutgoingQueue(new StanzaQueue());
			connection.setIncomingQueue(new ConcurrentLinkedQueue());
			connection.setListener(this);
			connection.connect(HOST, port, domain, user, password, "test", false, false, legacyLogin, null);
		}

		public String nextEvent() throws InterruptedException {
			return (String) events.poll(20, TimeUnit.SECONDS);
		}

		/** Becomes the user's mutual contact (asks for the user's presence, grants its own) and is online. */
		public void befriend(String user) {
			connection.send("s1", "<presence to='" + user + "' type='subscribe' id='s1'/>", true);
			connection.send("s2", "<presence to='" + user + "' type='subscribed' id='s2'/>", true);
			connection.send("p1", "<presence id='p1'/>", true);
		}

		/** The next stanza received that contains the text, or null after 20 s without one. */
		public String nextStanzaContaining(String text) throws InterruptedException {
			String stanza = "";
			while (stanza != null && !stanza.contains(text)) {
				stanza = (String) stanzas.poll(20, TimeUnit.SECONDS);
			}
			return stanza;
		}

		public void connecting(XmppConnection connection) {
		}

		public void connectionFailed(XmppConnection connection, ErrorState.StreamError error) {
			events.add("failed " + error);
		}

		public void connected(XmppConnection connection, boolean streamManagementSupported, String resource) {
			events.add("connected " + resource);
		}

		public void resumed(XmppConnection connection) {
			events.add("resumed");
		}

		public void disconnected(XmppConnection connection) {
			events.add("disconnected");
		}

		public void receivedStanza(XmppConnection connection, DisplayName stanza) {
			if (stanza.value.startsWith("<message") || stanza.value.startsWith("<presence") || stanza.value.contains("urn:xmpp:jingle:1")) {
				stanzas.add(stanza.value);
			}
		}

		public void outgoingStanzaConfirmedByServer(XmppConnection connection, PendingStanza confirmedStanza) {
		}

		public void outgoingStanzaSent(XmppConnection connection, PendingStanza confirmedStanza) {
		}

		public boolean clientVersionCheck(XmppConnection connection, int major, int minor) {
			return true;
		}
	}

	/** Passes one connection on to the server and keeps what the client sends. */
	private static class Relay extends Thread {
		final ServerSocket server = new ServerSocket(0);
		final ByteArrayOutputStream sent = new ByteArrayOutputStream();

		Relay() throws Exception {
			setDaemon(true);
		}

		public void run() {
			try {
				final Socket client = server.accept();
				final Socket upstream = new Socket(HOST, PORT);
				Thread back = new Thread() {
					public void run() {
						copy(upstream, client, null);
					}
				};
				back.setDaemon(true);
				back.start();
				copy(client, upstream, sent);
			} catch (Exception e) {
			}
		}

		private static void copy(Socket from, Socket to, OutputStream log) {
			byte[] buffer = new byte[4096];
			try {
				InputStream in = from.getInputStream();
				for (int n; (n = in.read(buffer)) != -1;) {
					if (log != null) {
						log.write(buffer, 0, n);
					}
					to.getOutputStream().write(buffer, 0, n);
				}
				to.shutdownOutput();
			} catch (Exception e) {
			}
		}
	}
}
