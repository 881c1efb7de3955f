/*
 * Opens a Store for an HttpUrl by building an HttpConnectionImpl on the held Container. For https
 * URLs it first obtains the server's public key through PublicKeys.fetch and passes it to the
 * connection.
 */
package net.lorralin;

import net.jalvovia.ConnectionParams;
import net.jalvovia.Container;
import net.jalvovia.HttpUrl;
import net.jalvovia.Store;

import java.io.IOException;

public class ConnectionFactory {
  private final Container provider;

  public ConnectionFactory(Container conn) {
    this.provider = conn;
  }

  public Container getProvider() {
    return provider;
  }

  public Store open(HttpUrl url) throws IOException {
    return open(url, null);
  }

  public Store open(HttpUrl url, ConnectionParams params) throws IOException {

    // Plain http connections receive no server key. The single-argument open passes null params
    // here.
    return url.isSecure()
      ? new HttpConnectionImpl(provider, url.toString(), PublicKeys.fetch(provider, url.getHost(), url.getPort()), params)
      : new HttpConnectionImpl(provider, url.toString(), params);
  }
  
}
