/*
 * Collects log events as JSON-style text and posts them over HTTP from a low-priority background
 * thread. log() formats each event and appends it to a shared buffer under lock. When the next
 * event would push the buffer past 15 KiB, flushIfFull moves the buffer onto the pending queue and
 * wakes the sender. The sender sends queued batches one at a time, retries a failed batch after a
 * 2-second pause, and queues a non-empty buffer when more than 10 seconds pass without a send.
 * Once stopped is set, the sender drains the queue and sends the remaining buffer with the closing
 * text.
 */
package app.logging;

import util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Vector;

import net.jalvovia.ConnectionParams;
import net.jalvovia.HttpUrl;
import net.jalvovia.Store;

import net.lorralin.ConnectionFactory;

import unnamed.Log2;
import unnamed.LogAppender;

/**
 * A log appender which logs to a website.
 */
public class NetworkTraceLogger implements LogAppender {

  private int level;
  /**
   * Guards buffer and firstEntry. Code that needs both locks takes lock before pending, both in
   * the sender and in log through flushIfFull.
   */
  private Object lock = new Object();
  private boolean firstEntry = true;
  private Thread sender = null;
  /**
   * The sender waits on this for up to flushIntervalMs, and flushIfFull notifies it to cut the
   * wait short when a batch is queued.
   */
  private Object wakeLock = new Object();
  /**
   * Set only by send when the server response is unexpected. It makes log drop new events and ends
   * the sender loop.
   */
  private boolean stopped = false;
  /**
   * Milliseconds at construction. It is sent as the t query parameter and used as the trace key in
   * the header.
   */
  private String sessionId = null;
  private String url = null;

  private final int maxBufferSize = 15 * 1024;
  private final int flushIntervalMs = 10 * 1000;
  private ConnectionParams params = new TrafficLogger("Diagnostics", 0, 0, 0);
  private ConnectionFactory connectionFactory;


  /**
   * Queue of full buffers waiting to be sent, oldest first, so index 0 is the next to send.
   */
  private Vector pending;
  private StringBuffer buffer;


  public NetworkTraceLogger(ConnectionFactory connectionFactory, String deviceId, String host,
      String context,
      String user, boolean secure) {
    this.connectionFactory = connectionFactory;

    this.sessionId = String.valueOf(new Date().getTime());
    final StringBuffer url = new StringBuffer();
    if (secure) {
      url.append("https://");
    } else {
      url.append("http://");
    }
    // user and context are UTF-8 URL-encoded and left empty when null. deviceId and sessionId are
    // appended as given.
    url.append(host + "/Logging/log.ashx");
    // add query parameters
    url.append("?u=");
    if (user != null) {
      url.append(encodeParam(user));
    }
    url.append("&c=");
    if (context != null) {
      url.append(encodeParam(context));
    }
    url.append("&d=");
    url.append(deviceId);
    url.append("&t=");
    url.append(sessionId);
    this.url = url.toString();

    this.pending = new Vector();
    this.buffer = new StringBuffer(maxBufferSize);

    sender = new Thread() {
      @Override
      public void run() {
        long lastSend = new Date().getTime();
        do {
          // take the next pending item, if any
          StringBuffer next = null;
          synchronized (pending) {
            if (pending.size() > 0) {
              next = ((StringBuffer) pending.elementAt(0));
              pending.removeElementAt(0);
            }
          }

          // make sure the buffer isn't being filled for too long
          if (next == null && new Date().getTime() - lastSend > flushIntervalMs) {
            // Reached only when nothing was taken and more than 10 s passed since the last send.
            // An empty buffer is left in place, so no empty batch is queued.
            synchronized (lock) {
              synchronized (pending) {
                if (buffer.length() > 0) {
                  pending.addElement(buffer);
                  buffer = new StringBuffer();
                }
              }
            }
          }

          if (next != null) {
            // send the event
            lastSend = new Date().getTime();
            // A failed batch goes back to the head of the queue, which keeps the order, but only
            // while fewer than 1000 batches are queued; otherwise it is dropped. The wait is on a
            // local object that nothing notifies, so it acts as a plain 2-second pause.
            if (!send(next)) {
              if (pending.size() < 1000) {
                pending.insertElementAt(next, 0);
              }
              Object waitLock = new Object();
              synchronized (waitLock) {
                try {
                  waitLock.wait(2000);
                } catch (InterruptedException e) {
                }
              }
            }
          }

          // wait till we have another item or it has meant to be stopped
          prepSend:
          {
            // Skips the wait when more batches are queued. Otherwise the sender sleeps until
            // flushIfFull notifies it or 10 s pass.
            synchronized (pending) {
              if (pending.size() > 0) {
                break prepSend;
              }
            }
            try {
              synchronized (wakeLock) {
                wakeLock.wait(flushIntervalMs);
              }
            } catch (InterruptedException e) {
            }
          }

          if (stopped) {
            break;
          }
        } while (true);

        // append close string
        synchronized (lock) {
          // Each remaining batch is tried once, with no retry. The closing text then goes out
          // together with any events still in buffer.
          synchronized (pending) {
            // send remaining pending
            while (pending.size() > 0) {
              StringBuffer item = (StringBuffer) pending.elementAt(0);
              pending.removeElementAt(0);
              send(item);
            }
          }

          buffer.append("]});\r\n");
          send(buffer);
        }
      }
    };
    sender.setPriority(Thread.MIN_PRIORITY);
    sender.start();
  }

  /**
   * Returns false only when an exception is thrown. An empty buffer counts as success and opens no
   * connection.
   */
  private boolean send(StringBuffer str) {
    if (str.length() == 0) {
      return true;
    }

    Store conn = null;
    InputStream icon = null;
    OutputStream ocon = null;
    boolean success = true;

    try {
      byte[] data = str.toString().getBytes("utf-8");

      conn = connectionFactory.open(HttpUrl.parse(url), params);
      conn.remove("POST");
      conn.put("Content-Type", "application/x-astrasync-log");
      conn.put("Content-Language", "en-US");

      ocon = conn.openOutputStream();
      ocon.write(data);
      ocon.flush();

      // check the response code
      if (conn.size() != 200) {
        // success stays true here, so the batch is not requeued. Setting stopped ends the sender
        // loop and makes log ignore new events.
        this.stopped = true;
        Log2.error("Error writing network trace message.\r\n" +
            "Invalid response received from server.\r\n" +
            "Terminating network diagnostic logging.");
      }

      icon = conn.openInputStream();
    } catch (Throwable t) {
      success = false;
      Log2.error("Error writing network trace message", t);
    } finally {

      if (icon != null) {
        try {
          icon.close();
        } catch (IOException e) {
        }
      }

      if (ocon != null) {
        try {
          ocon.close();
        } catch (IOException e) {
        }
      }

      if (conn != null) {
        try {
          conn.close();
        } catch (IOException e) {
        }
      }
    }

    return success;
  }

  /**
   * Falls back to the raw value if UTF-8 is not supported.
   */
  private static String encodeParam(String value) {
    try {
      return URLEncoder.encode(value, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      return value;
    }
  }

  /**
   * Written once, before the first event. The "]});" that the sender appends on shutdown closes
   * the "({\"events\":[" opened here.
   */
  private void writeHeader() {
    buffer.append("// Beginning trace capture\r\n");
    buffer.append("if(!window.EventCaptureTraces) window.EventCaptureTraces = {};\r\n");
    buffer.append("window.EventCaptureTraces[" + sessionId + "] = (\r\n");
    buffer.append("{\"events\":[\r\n");
  }

  @Override
  public void log(String page, String message, Throwable t, int level) {
    if (stopped || level < this.level) {
      return;
    }

    String logLevelName = Log2.levelName(level);

    // format the event data like this:
    //{"thread-id" : {"m":"message", "jst":time, "c":"level"}}
    StringBuffer logMessage = new StringBuffer();

    logMessage.append("{\"");
    logMessage.append(Thread.currentThread().getName());
    logMessage.append("\":");
    logMessage.append("{\"m\":\"");
    StringUtils.appendEscaped(message, logMessage);
    if (t != null) {
      StringUtils.appendEscaped(". Exception details: ", logMessage);
      StringUtils.appendEscaped(
          (t.getClass().getName() + ", message: " + t.getMessage()), logMessage);
    }
    logMessage.append("\",\"jst\"");
    logMessage.append(":");
    logMessage.append(new Date().getTime());
    logMessage.append(",\"c\":");
    logMessage.append("\"" + logLevelName + "\"");
    logMessage.append("}}\r\n");

    // Entries after the first are prefixed with a comma, so together they form the events array.
    // The +1 counts that separator. On the first entry the header is already in the buffer, so a
    // header plus event over 15 KiB moves the header alone to pending.
    synchronized (lock) {
      if (firstEntry) {
        firstEntry = false;
        writeHeader();

        // make sure that the message is committed
        flushIfFull((logMessage.length() + 1));
        buffer.append(" "); // a space in place of the separating comma for the first entry

      } else {
        flushIfFull((logMessage.length() + 1));
        buffer.append(",");
      }

      // add the event
      buffer.append(logMessage.toString());
    }
  }

  /**
   * Example with limit 15360: a buffer of 15000 chars plus a 400-char event gives 15400, so the
   * buffer is queued and a new one started. An empty buffer is never queued, so an oversized event
   * still gets a buffer to itself.
   */
  private void flushIfFull(int length) {
    if (buffer.length() > 0 && buffer.length() + length > maxBufferSize) {
      synchronized (pending) {
        pending.addElement(buffer);
        buffer = new StringBuffer(maxBufferSize);
      }
      synchronized (wakeLock) {
        wakeLock.notify();
      }
    }
  }

  @Override
  public void setLevel(int level) {
    // Clamps the level to 0..5; for example 9 becomes 5. log drops events whose level is below
    // this.
    if (level < 0) {
      level = 0;
    } else if (level > 5) {
      level = 5;
    }

    this.level = level;
  }

  @Override
  public int getLevel() {
    return this.level;
  }
}
