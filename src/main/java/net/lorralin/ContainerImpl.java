package net.lorralin;

import app.tls.PinnedSslSocketFactory;

import net.jalvovia.ConnectionParams;
import net.jalvovia.Container;
import net.jalvovia.HttpUrl;
import net.jalvovia.Socket;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Opens plain sockets for http and pinned TLS sockets for https.
 */
public class ContainerImpl implements Container {

  public Socket openSocket(HttpUrl url, byte[] serverKey, ConnectionParams params) throws IOException {
    if (!url.isSecure()) {
      return new Socket(new java.net.Socket(url.getHost(), url.getPort()), params);
    }
    try {
      return new Socket(new PinnedSslSocketFactory(serverKey).createSocket(url.getHost(), url.getPort()), params);
    } catch (GeneralSecurityException ex) {
      throw new IOException("TLS unavailable: " + ex.getMessage());
    }
  }
}
