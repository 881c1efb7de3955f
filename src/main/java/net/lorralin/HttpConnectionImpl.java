package net.lorralin;

import net.jalvovia.ChunkedInputStream;
import net.jalvovia.ConnectionParams;
import net.jalvovia.Container;
import net.jalvovia.HttpUrl;
import net.jalvovia.LimitedInputStream;
import net.jalvovia.Socket;
import net.jalvovia.Store;

import util.HeaderEntry;
import util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Minimal HTTP/1.1 connection that writes requests to and reads responses
 * from a socket obtained from the connection provider.
 */
public class HttpConnectionImpl implements Store {

  /*
   * The parsed http or https URL of the resource.
   */
  private HttpUrl url;

  /*
   * Contains the socket used by this connection. If Socket is open, socket
   * contains the socket, otherwise Socket is null.
   */
  private Socket socket;

  /**
   * The input stream for a socket connection
   */
  private InputStream inputStream;

  /*
   * The inputstream for reading the data.
   */
  private InputStream contentStream;

  /*
   * The OutputStream for write the data.
   */
  private OutputStream outputStream;

  /*
   * The byte array stream to store data in while the ouput is open.
   */
  private ByteArrayOutputStream requestBody;
  
  /** Stores the method value */
  private String method;
  
  /*
   * Vector that contains entries of type HeaderEntry
   * Request Headers
   */
  private Vector requestHeaders;

  /*
   * Vector that contains entries of type HeaderEntry
   * Response Headers
   */
  private Vector responseHeaders;
  
  /* Response HTTP status code */
  private int responseCode;

  /* Response HTTP status text */
  private String statusText;

  /* content-length */
  private int contentLength;

  /** Carriage return/line feed is used to terminate lines in the HTTP protocol */
  private byte crlf[] = {'\r', '\n'}; // CR/LF

  /**
   * Shared by every connection; stays "UNKNOWN" until setUserAgent is given a non-empty value.
   */
  private static String userAgent = "UNKNOWN";
  
  public static void setUserAgent(String ua) {
    // A null or empty value is ignored and the previous agent is kept.
    if (!StringUtils.isEmpty(ua)) userAgent = ua;    
  }

  /**
   * Constructs an instance of HttpConnectionImpl
   *
   * @param  provider   supplies the socket for the connection
   * @param  url        of the resource to connect to
   * @param  serverKey  server public key, or null
   * @param  params     connection parameters, or null
   * @exception  IllegalArgumentException  if scheme is not "http" or "https"
   * @exception  IOException               if an I/O error occurs
   */
  public HttpConnectionImpl(Container provider, String url, byte[] serverKey, ConnectionParams params) throws IOException {

    this.socket = null;
    this.inputStream = null;
    this.contentStream = null;
    this.outputStream = null;
    this.requestBody = null;
    this.method = "GET";

    this.requestHeaders = new Vector();
    this.responseHeaders = null;
    this.responseCode = 0;
    // -1 means the length is not yet known, and stays so for chunked or close-delimited responses.
    this.contentLength = -1;

    this.url = HttpUrl.parse(url);

    // The scheme is checked before the socket is opened, so an unsupported URL never opens one.
    if (!("http".equals(this.url.getScheme()) || "https".equals(this.url.getScheme()))) {
      throw new IllegalArgumentException("only http and https schemes supported");        
    }
    
    this.socket = provider.openSocket(this.url, serverKey, params);
  }

  public HttpConnectionImpl(Container provider, String url, ConnectionParams params) throws IOException {
    this(provider, url, null, params);
  }
  
  @Override
  public void close() throws IOException {
    if (socket != null) {
      socket.close();
    }
  }

  @Override
  public long contentLength() {
    return contentLength;
  }

  @Override
  public InputStream openInputStream() throws IOException {
    try {

      // Return open input stream if one already exists.
      if (contentStream != null) {
        return contentStream;
      }

      // If output stream is not open, open it
      if (requestBody == null) {
        // This also creates an empty request body, so a request without a body is sent with
        // "Content-Length: 0".
        openOutputStream();
      }
          
      // The body is buffered whole and written after the headers because its length must go in
      // Content-Length first.
      writeRequestHeaders();
      
      // Write data for the http command
      if (requestBody.size() > 0) {
        outputStream.write(requestBody.toByteArray());
      }

      outputStream.flush();

      inputStream = socket.getInputStream();
      
      readResponseHeaders();

      // readResponseHeaders leaves responseHeaders null when the stream ends before the status
      // line.
      if (responseHeaders == null) {
        throw new IOException("Server returned EOF");
      }

      // The headers are already read here, so get() does not send the request again.
      String connection = get("Connection");
      /* check if client or server indicated connection to be closed: no request follows, and the
         socket stays open for the body until close(). */
      if (connection != null && connection.equals("close")) {
        outputStream = null;
      }

      // Prepare content stream according to message length
      if ("chunked".equals(get("Transfer-Encoding"))) {
        contentStream = new ChunkedInputStream(inputStream, true);
      }
      else if ("close".equals(get("Connection"))) {
        contentStream = inputStream;
      }
      else {
        // A missing header gives null, which parseInt rejects, so it becomes -1 and throws below.
        contentLength = getIntHeader("content-length", -1);
        if (contentLength < 0) {
          throw new IOException("content-length not provided for persistent connection");
        }
        contentStream = new LimitedInputStream(inputStream, contentLength, true);
      }

      // Clear out the request headers.
      requestHeaders.removeAllElements();

      return contentStream;

    }
    catch (IOException ex) {
      // Closing socket if something went wrong with the connection
      if (socket != null) {
        socket.close();
        socket = null;
      }
      throw ex;
    }
  }

  @Override
  public OutputStream openOutputStream() throws IOException {

    try {

      // A body with no output stream means an earlier response closed the connection.
      if (requestBody != null && outputStream == null) {
        throw new IllegalStateException("output stream already closed");
      }

      if (outputStream == null) {
        outputStream = socket.getOutputStream();
      }

      // Dropping the previous response makes the next openInputStream send a new request instead
      // of returning the old stream.
      contentStream = null;
      responseHeaders = null;

      requestBody = new ByteArrayOutputStream();
      return requestBody;

    }
    catch (IOException ex) {
      // Closing socket if something went wrong with the connection
      if (socket != null) {
        socket.close();
        socket = null;
      }
      throw ex;
    }
  }

  @Override
  public String get(String name) throws IOException {
    String value = null;
    // Asking for any header sends the request first if no response has been read yet.
    if (responseHeaders == null) {
      openInputStream();
    }
    Enumeration enumeration = responseHeaders.elements();
    while (enumeration.hasMoreElements()) {
      HeaderEntry headerEntry = (HeaderEntry) enumeration.nextElement();
      // Only the first header with a matching name is returned.
      if (StringUtils.compare(headerEntry.name, name) == 0) {
        value = headerEntry.value;
        break;
      }
    }
    return value;
  }

  public int getIntHeader(String name, int defaultValue) throws IOException {
    int value = defaultValue;
    try {
      value = Integer.parseInt(get(name));
    } catch (NumberFormatException ex) {}
    return value;
  }

  @Override
  public int size() throws IOException {
    /*
     * Opening the input stream reads the status line and sets the response code.
     */
    if (responseHeaders == null) {
      // Returns the status code, not a byte count.
      openInputStream();
    }
    return responseCode;
  }

  @Override
  public void remove(String method) throws IOException {
    if (method == null) {
      throw new IllegalArgumentException("method may not be null");
    }
    // Upper-cased first, so "post" is accepted as POST.
    method = method.toUpperCase();
    if (!(method.equals("GET") || method.equals("POST") || method.equals("OPTIONS"))) {
      throw new IllegalArgumentException("method must be one of GET, POST or OPTIONS");
    }
    this.method = method;
  }

  /* Replace with put if it exists or add if its new*/
  @Override
  public void put(String key, String value) throws IOException {

    // Empty values are rejected, so a header once set can be replaced but not removed.
    if (StringUtils.isEmpty(key) || StringUtils.isEmpty(value)) {
      throw new IllegalArgumentException("key and value must not be empty");
    }

    HeaderEntry headerEntry = findHeader(key);
    if (headerEntry != null) {
      headerEntry.value = value;
    }
    else {
      headerEntry = new HeaderEntry(key, value);
      requestHeaders.addElement(headerEntry);
    }
  }

  /**
   * This Method finds the header entry if it exists in the vector.
   * It returns the HeaderEntry object or null.
   *
   * @param name, the string name to look for
   * @return HeaderEntry, the HeaderEntry object corresponding to name
   */
  public HeaderEntry findHeader(String name) {
    Enumeration enumeration = requestHeaders.elements();
    while (enumeration.hasMoreElements()) {
      HeaderEntry headerEntry = (HeaderEntry) enumeration.nextElement();
      if (StringUtils.compare(name, headerEntry.name) == 0) {
        return headerEntry;
      }
    }
    return null;
  }

  /**
   * Writes the request headers to the socket outputstream
   *
   * @exception  IOException  if an I/O error occurs
   */
  private void writeRequestHeaders() throws IOException {

    // The request line carries only path and query; the host goes in the Host header.
    writeLine(method + " " + this.url.getPathAndQuery() + " HTTP/1.1");

    // specify host
    writeHeader("Host", this.url.getHost());

    // User-agent
    writeHeader("User-Agent", userAgent);
    
    // Accept
    writeHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");

    // Language
    writeHeader("Accept-Language", "en-us,en;q=0.5");
    
    // Only headers named in this method are written; a header put() under any other name is never
    // sent. Those with an empty default appear only when set with put().
    writeHeader("Connection", "keep-alive");
    
    // Referer
    writeHeader("Referer", "");
    
    // Content-Type
    writeHeader("Content-Type", "");
    
    // Content-Encoding
    writeHeader("Content-Encoding", "");
    
    // Content length
    writeHeader("Content-Length", String.valueOf(requestBody.size()));
    
    // Cookie
    writeHeader("Cookie", "");

    // Authorization
    writeHeader("Authorization", "");

    // The empty line ends the header block.
    outputStream.write(crlf);
  }

  /**
   * Write the HTTP header if it is present
   *
   * @param name      header key string
   * @param value     header value
   * @exception IOException
   */
  public void writeHeader(String name, String value) throws IOException {
    // A header set with put() replaces the default value.
    HeaderEntry headerEntry = findHeader(name);
    if (headerEntry != null) {
      writeLine(name + ": " + headerEntry.value);
    }
    else if (!StringUtils.isEmpty(value)) {
      writeLine(name + ": " + value);
    }
  }

  /**
   * Writes the string to the socket outputstream terminated by cr/lf
   *
   * @param line  string to write as a line
   * @exception  IOException  if an I/O error occurs
   */
  private void writeLine(String line) throws IOException {
    // getBytes() uses the platform default charset.
    outputStream.write(line.getBytes());
    outputStream.write(crlf);
  }

  /**
   * Read the HTTP status line and headers up to the empty line.
   * Returns silently if the stream ends first.
   *
   * @throws IOException  if an I/O error occurs
   */
  private void readResponseHeaders() throws IOException {
    StringBuffer lineBuffer = new StringBuffer();
    int b = 0;

    readloop:
    while (true) {
      b = inputStream.read();
      if (b == -1) {
        // Ending here leaves a pending header line unparsed; before the status line it leaves
        // responseHeaders null.
        return;
      }
      switch (b) {
        case '\r':
          if (inputStream.read() != '\n') {
            throw new IOException("illegal character after \r in headers");
          }
          b = inputStream.read();
          /*
           Check for continuation line.
           Chapter 4 of RFC 2616 says continuation lines start
           with SP or HT.
           */
          if (b == ' ' || b == '\t') {
            // A folded line joins the previous one with its CRLF and the leading space or tab
            // dropped: "X: a\r\n b" becomes "X: ab".
            break;
          }
          else if (b == '\r') {
            // CRLF followed by CR starts the empty line that ends the headers; its LF is checked
            // after the loop.
            break readloop;
          }
          else {
            parseHeaderLine(lineBuffer.toString());
            lineBuffer.setLength(0);
            // The byte read after CRLF is the first character of the next line, so it is kept.
            lineBuffer.append((char) b);
          }
          break;
        default:
          lineBuffer.append((char) b);
          break;
      }
    }

    if (inputStream.read() != '\n') {
      throw new IOException("illegal character after \r in headers");
    }

    parseHeaderLine(lineBuffer.toString());
  }

  /**
   * Parses one line of headers. The first line is parsed as the status line,
   * the following ones are split at the first ":".
   *
   * @param line  line to parse
   * @throws IOException  if an I/O error occurs
   */
  private void parseHeaderLine(String line) throws IOException {
    // A null responseHeaders marks that the status line has not been seen yet.
    if (responseHeaders == null) {
      Vector tokens = StringUtils.split(line, ' ');
      if (tokens.size() < 3) {
        throw new IOException("illegal status-line " + line);
      }
      try {
        // "HTTP/1.1 404 Not Found" gives code 404 and status text "Not Found".
        this.responseCode = Integer.parseInt((String) tokens.elementAt(1));
      }
      catch (NumberFormatException ex) {
        throw new IOException("illegal status-line " + line);
      }

      // note that status text may consist of several tokens.
      this.statusText = (String) tokens.elementAt(2);
      for (int i = 3; i < tokens.size(); i++) {
        statusText += " ";
        statusText += tokens.elementAt(i);
      }

      // Created only after a valid status line, so later lines are read as headers.
      responseHeaders = new Vector();
    }
    else {
      int i = line.indexOf(':');
      if (i == -1) {
        throw new IOException("illegal header " + line);
      }
      HeaderEntry headerEntry = new HeaderEntry(line.substring(0, i), line.substring(i + 1).trim());
      responseHeaders.addElement(headerEntry);
    }
  }

}
