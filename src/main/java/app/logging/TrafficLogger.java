package app.logging;

import net.jalvovia.ConnectionParams;

/**
 * Counts the bytes an account's connections send and receive, from the counts stored before.
 */
public class TrafficLogger implements ConnectionParams {

  private long sentBytes;
  private long receivedBytes;
  private final long startTime;

  public TrafficLogger(String name, long sentBytes, long receivedBytes, long startTime) {
    this.sentBytes = sentBytes;
    this.receivedBytes = receivedBytes;
    this.startTime = startTime;
  }

  @Override
  public synchronized void addSentBytes(long count) {
    sentBytes += count;
  }

  @Override
  public synchronized void addReceivedBytes(long count) {
    receivedBytes += count;
  }

  public synchronized long getSentBytes() {
    return sentBytes;
  }

  public synchronized long getReceivedBytes() {
    return receivedBytes;
  }

  public long getStartTime() {
    return startTime;
  }
}
