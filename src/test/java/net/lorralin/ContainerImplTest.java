package net.lorralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static xmpp.stream.XmppConnectionTest.setting;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import net.jalvovia.Store;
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
}
