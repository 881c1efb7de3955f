package net.lorralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static xmpp.stream.XmppConnectionTest.setting;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import net.jalvovia.Store;
import net.jalvovia.StreamUtils;
import util.ByteUtil;

/**
 * A secure connection trusts the server holding the pinned key and no other; the web-service
 * stand-in (RUN_DIR, WEB_TLS_PORT, as system properties or environment) is the server.
 */
public class ContainerImplTest {

	@Test
	public void secureConnectionTrustsOnlyThePinnedKey() throws IOException {
		String port = setting("WEB_TLS_PORT", "8443");
		String url = "https://localhost:" + port + "/Get.ashx?h=localhost&p=" + port;
		byte[] key = ByteUtil.hexToBytes(new String(Files.readAllBytes(Paths.get(
				setting("RUN_DIR", "/tmp/mangga-hosts"), "web", "tls-modulus.hex"))).trim());

		Store pinned = new HttpConnectionImpl(new ContainerImpl(), url, key, null);
		assertEquals(200, pinned.size());
		pinned.close();

		key[key.length / 2] ^= 1;
		Store other = new HttpConnectionImpl(new ContainerImpl(), url, key, null);
		try {
			other.size();
			fail("a server without the pinned key was trusted");
		} catch (IOException expected) {
		}
	}

	@Test
	public void aBodyEndedByClosingTheConnectionIsRead() throws Exception {
		final ServerSocket server = new ServerSocket(0);
		new Thread() {
			public void run() {
				try (Socket client = server.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
					while (!request.readLine().isEmpty()) {
					}
					client.getOutputStream().write("HTTP/1.1 200 OK\r\nConnection: close\r\n\r\nOK:sha1:abc:salt".getBytes());
				} catch (IOException e) {
				}
			}
		}.start();
		Store conn = new HttpConnectionImpl(new ContainerImpl(), "http://localhost:" + server.getLocalPort() + "/Verify", null);
		try {
			assertEquals(200, conn.size());
			assertEquals("OK:sha1:abc:salt", StreamUtils.readLine(conn.openInputStream()));
		} finally {
			conn.close();
			server.close();
		}
	}
}
