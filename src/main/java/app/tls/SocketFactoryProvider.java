package app.tls;

import java.io.IOException;
import java.security.GeneralSecurityException;

import net.jalvovia.Container;
import net.lorralin.PublicKeys;

import unnamed.Log2;

/**
 * Makes the TLS socket factory for an XMPP server: pinned to the server's public key when the key
 * server knows it, else trusting what the platform and the user trust.
 */
public class SocketFactoryProvider {

    public PinnedSslSocketFactory createSocketFactory(String host, int port, Container container) {
        byte[] key = null;
        try {
            key = PublicKeys.fetch(container, host, port);
        } catch (IOException e) {
            Log2.warn("No public key for " + host + ":" + port, e);
        }
        try {
            return new PinnedSslSocketFactory(key);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("TLS unavailable: " + e.getMessage());
        }
    }
}
