/*
 * Looks up a server's public key by sending an HTTPS request to a lookup service at serverHost,
 * secured with serverKey, so both static fields must be set before fetch is called. The XML reply
 * supplies a hex modulus plus effective and expires times. Keys are kept in a synchronized
 * Hashtable keyed by host:port, and a cached key is returned only while the current time lies
 * inside its window.
 */
package net.lorralin;

import net.jalvovia.Container;

import util.ByteUtil;
import util.StringUtils;

import ba.PullParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Utilities for retrieving and storing server public keys.
 *
 */
public class PublicKeys {

  public static String serverHost;
  public static byte[] serverKey;

  private static Hashtable cache = new Hashtable();

  /**
   * Fetch server public key, using the cache when it holds a valid entry.
   * @param provider connection provider
   * @param host server host
   * @param port server port
   * @return the key, or null if the response held none
   * @throws IOException if the request fails or the response is invalid
   */
  public static byte[] fetch(Container provider, String host, int port) throws IOException {

    // Ports must lie in 1..65535, the range 0xffff caps.
    if (StringUtils.isEmpty(host) || port <= 0 || port > 0xffff) {
      throw new IllegalArgumentException("Invalid host or port.");
    }

    long effective, expires;
    byte[] key = null;

    // A valid cached key ends the call with no network request.
    key = getCached(host, port);
    if (key != null) {
      return key;
    }

    HttpConnectionImpl conn = null;
    try {

      // The host and port being resolved travel as query parameters to the lookup service, not as
      // the connection target.
      conn = new HttpConnectionImpl(provider, "https://" + serverHost + "/Get.ashx?h=" + host + "&p=" + port + "&t=15000&v=2", serverKey, null);
      InputStream in = conn.openInputStream();

      XmlPullParser parser = new PullParser();
      parser.setInput(in, "utf-8");

      key = null;
      effective = -1;
      expires = -1;

      int eventType;
      // After a matching START_TAG, parser.next() moves onto its text. A repeated element
      // overwrites the earlier value.
      while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
        if (eventType == XmlPullParser.START_TAG) {
          if ("modulus".equals(parser.getName())) {
            parser.next();
            key = ByteUtil.hexToBytes(parser.getText());
          }
          else if ("effective".equals(parser.getName())) {
            parser.next();
            effective = Long.parseLong(parser.getText());
          }
          else if ("expires".equals(parser.getName())) {
            parser.next();
            expires = Long.parseLong(parser.getText());
          }
        }
      }

      // A key is cached only when modulus, effective and expires were all present. Otherwise the
      // key, possibly null, is returned uncached.
      if (key != null && effective > -1 && expires > -1) {

        // A window not covering now is replaced by a one-hour one: effective = now, expires = now
        // + 3,600,000 ms.
        if (!isWithin(effective, expires)) {
          effective = System.currentTimeMillis();
          expires = effective + 3600000; // 1 hr
        }

        putCached(host, port, key, effective, expires);
      }

      return key;

    }
    catch (NumberFormatException ex) {
      // Non-numeric effective or expires text lands here as a checked IOException.
      throw new IOException("public key invalid for " + host + ":" + port);
    }
    catch (XmlPullParserException ex) {
      // Malformed XML surfaces as an unchecked exception rather than IOException.
      throw new RuntimeException("PublicKeys.get(host, port) encountered malformed XML");
    }
    finally {
      // The connection is closed on every exit path, and any failure while closing is ignored.
      if (conn != null) {
        try {
          conn.close();
        }
        catch (IOException ignored) {
        }
      }
    }

  }

  private static byte[] getCached(String host, int port) {
    synchronized (cache) {
      
      String cacheKey = Entry.cacheKey(host, port);
      Entry entry = (Entry) cache.get(cacheKey);
      
      // Entries not yet effective or already expired are evicted on lookup, so the caller
      // refetches.
      if (entry != null && !isWithin(entry.effective, entry.expires)) {
        cache.remove(cacheKey);
        return null;
      }

      return (entry != null ? entry.key : null);
    }
  }

  private static void putCached(String host, int port, byte[] key, long effective, long expires) {
    synchronized (cache) {
      Entry entry = new Entry(host, port, key, effective, expires);
      cache.put(Entry.cacheKey(host, port), entry);
    }
  }

  private static boolean isWithin(long effective, long expires) {
    long utc = System.currentTimeMillis();
    // Both bounds are inclusive and in milliseconds since the epoch.
    return effective <= utc && utc <= expires;
  }

  private static class Entry {

    public final String host;
    public final int port;
    public final byte[] key;
    public final long effective;
    public final long expires;

    public Entry(String host, int port, byte[] key, long effective, long expires) {
      this.host = host;
      this.port = port;
      this.key = key;
      this.effective = effective;
      this.expires = expires;
    }

    public static String cacheKey(String host, int port) {
      // For example, host "example.com" and port 443 give "example.com:443".
      return host + ":" + String.valueOf(port);
    }
  }

}
