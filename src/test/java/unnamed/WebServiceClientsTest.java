package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static xmpp.stream.XmppConnectionTest.setting;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import XmppClient.ExecutionFailure;
import XmppClient.ProgressListener;
import app.services.FileUtilLocator;
import contacts.ContactLookupOperation;
import net.jalvovia.HttpUrl;
import net.jalvovia.StreamUtils;
import net.lorralin.PublicKeys;
import util.Base642;
import util.ByteUtil;

/**
 * The web-service clients against the stand-in that .ci/run starts (stubs/hosts.sh): RUN_DIR,
 * WEB_PORT, WEB_TLS_PORT, XMPP_PORT and XMPP_DOMAIN, as system properties or environment, point
 * elsewhere.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServiceClientsTest {

	private static final String WEB = "localhost:" + setting("WEB_PORT", "8085");
	private static final String TLS = "localhost:" + setting("WEB_TLS_PORT", "8443");
	private static final String IMEI = "356938035643809";

	@Before
	public void pointAtStandIn() throws IOException {
		AccountRegistry.host = WEB;
		AppConfig.avatarUrl = TLS;
		AppConfig.currentStatus = "https://" + TLS;
		PublicKeys.serverHost = TLS;
		PublicKeys.serverKey = ByteUtil.hexToBytes(new String(Files.readAllBytes(Paths.get(
				setting("RUN_DIR", "/tmp/mangga-hosts"), "web", "tls-modulus.hex"))).trim());
	}

	@Test
	public void registrationGivesPasswordTheXmppServerAccepts() throws Throwable {
		String number = newNumber();
		Account2 account = register(number);
		assertTrue(xmppAccepts(number, account.getPassword()));
		assertFalse(xmppAccepts(number, account.getPassword() + "x"));
		assertEquals(0, account.getExpiryState());
	}

	@Test
	public void errAnswerFailsTheCaller() throws Throwable {
		RequestFactory factory = new SubscriptionServiceFactory();
		Done done = new Done();
		factory.createRequest(newNumber(), 30000, done, 0, 0);
		done.await();
		try {
			factory.getConnection();
			fail("an unknown subscriber was answered");
		} catch (ExecutionFailure expected) {
			assertTrue(expected.getCause().getMessage().contains("unknown subscriber"));
		}
	}

	@Test
	public void subscriberCheckTellsRegisteredFromUnregistered() throws Throwable {
		String registered = newNumber();
		Account2 account = register(registered);
		ContactLookupService service = new StringArrayRequest(
				() -> new ContactLookupOperation(RuntimeEnvironment.getApplication()));
		Done done = new Done();
		service.lookup(newNumber() + "," + registered, registered, account.getPassword(), 30000, done, null);
		done.await();
		assertArrayEquals(new String[] {registered}, service.getSubscriptions());
	}

	@Test
	public void uploadThenRangedDownloadGiveTheSameBytes() throws Throwable {
		byte[] bytes = new byte[30000];
		new Random().nextBytes(bytes);
		File source = File.createTempFile("upload", ".bin");
		File target = File.createTempFile("download", ".bin");
		Files.write(source.toPath(), bytes);

		UploadLauncher upload = new UploadLauncher();
		Done uploaded = new Done();
		upload.startUpload(source.getName(), "file://" + source.getPath(), bytes.length, 60000, uploaded, null);
		uploaded.await();
		String uri = upload.getUploadResult();

		TaskLauncher download = new TaskLauncher();
		Done downloaded = new Done();
		download.startDownload(HttpUrl.parse(uri), "file://" + target.getPath(), bytes.length, 60000, downloaded, null);
		downloaded.await();
		download.runTask();
		assertArrayEquals(bytes, Files.readAllBytes(target.toPath()));
	}

	/** Verifies the number as the app does, reads the SMS the service sent, and registers. */
	private static Account2 register(String number) throws Throwable {
		SmsVerificationRequest verify = new SmsVerificationRequest(FileUtilLocator.getFileUtil().getProvider(), number, 16001, IMEI);
		Done verified = new Done();
		verify.addListener(verified);
		verify.start(30000);
		verified.await();
		String nonce = ((String[]) verify.getResult())[2];

		InputStream in = FileUtilLocator.getFileUtil().open(HttpUrl.parse("http://" + WEB + "/sms/outbox?to=" + number)).openInputStream();
		String sms = new String(StreamUtils.readAll(in), "UTF-8").trim();
		String code = sms.substring(sms.lastIndexOf(':') + 1).trim();

		RequestFactory factory = new SubscriptionServiceFactory();
		Done registered = new Done();
		factory.createRequest(number, IMEI, nonce, code, 60000, registered, 510, 10);
		registered.await();
		return factory.getConnection();
	}

	/** Whether the XMPP server takes the password of number's account (SASL PLAIN). */
	private static boolean xmppAccepts(String number, String password) throws IOException {
		try (Socket socket = new Socket("localhost", Integer.parseInt(setting("XMPP_PORT", "5222")))) {
			socket.setSoTimeout(10000);
			OutputStream out = socket.getOutputStream();
			out.write(("<stream:stream to='" + setting("XMPP_DOMAIN", "localhost") + "' xmlns='jabber:client'"
					+ " xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>").getBytes("UTF-8"));
			readUntil(socket.getInputStream(), "</stream:features>");
			out.write(("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>"
					+ Base642.encode("\0" + number + "\0" + password) + "</auth>").getBytes("UTF-8"));
			return readUntil(socket.getInputStream(), "success", "failure").endsWith("success");
		}
	}

	private static String readUntil(InputStream in, String... ends) throws IOException {
		StringBuilder read = new StringBuilder();
		for (int b; (b = in.read()) != -1;) {
			read.append((char) b);
			for (String end : ends) {
				if (read.toString().endsWith(end)) {
					return read.toString();
				}
			}
		}
		throw new IOException("stream ended: " + read);
	}

	private static String newNumber() {
		return "628" + (100000000 + new Random().nextInt(900000000));
	}

	/** Counts down when an operation completes. */
	private static class Done implements ProgressListener {
		private final CountDownLatch latch = new CountDownLatch(1);

		public void onProgress(int state, String message) {
		}

		public void onComplete() {
			latch.countDown();
		}

		void await() throws InterruptedException {
			assertTrue("operation timed out", latch.await(90, TimeUnit.SECONDS));
		}
	}
}
