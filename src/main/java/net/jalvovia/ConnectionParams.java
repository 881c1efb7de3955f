package net.jalvovia;

/**
 * Per-connection settings handed to the socket provider; it reports the traffic of each socket
 * here.
 */
public interface ConnectionParams {

	public void addSentBytes(long count);

	public void addReceivedBytes(long count);

}
