/*
 * Plain mutable record shared by the connection thread, its protocol states and the SASL
 * mechanisms: login data, host and domain, TLS and compression flags, resumption data and
 * negotiation results.
 */
package xmpp.stream;

import org.w3c.dom.Document;

public class ConnectionState {

	public String domain;

	public String username;
	public String password;
	public String resource;
	public String authzId;
	public String fullJid;

	public IdGenerator idGenerator;

	public boolean streamManagementEnabled;
	public String streamId;
	public int lastHandledCount;
	public String boundJid;
	public Document streamDocument;
	public String host;

	public boolean requireTls;
	public boolean compressionEnabled;
	public boolean tlsEnabled;

	public String language;
	public String version;
	public boolean authenticated;
	public String mechanismName;

	/**
	 * Whatever a state leaves here is written to the socket when it returns DataAvailable.
	 */
	public StringBuilder outgoingBuffer = new StringBuilder();
	public int clientVersionMajor = -1;
	public int clientVersionMinor = -1;
}
