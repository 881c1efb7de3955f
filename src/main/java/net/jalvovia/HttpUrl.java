package net.jalvovia;

/**
 * Encapsulates a URL.  Offers some URL formatting/parsing
 * functions.
 *
 */
public class HttpUrl {

	//
	// private fields
	//
	private String scheme = "";
	private String host = "";
	private String path = "";
	private int port = 0;
	private String query = "";
	/**
	 * Parsed but never part of toString, so it takes no part in equals or hashCode.
	 */
	private String fragment;

	//
	// constructors
	//
	private HttpUrl() {}
	
	//
	// public instance methods
	//
	public String getScheme() {
		return scheme;
	}
	
	public String getHost() {
		return host;
	}
	
	public boolean isSecure() {
		return "https".equals(scheme) || 
				"ssl".equals(scheme) ||
				"tls".equals(scheme);
	}
	
	/**
	 * Gets the specified port or the appropriate well known
	 * port number
	 */
	public int getPort() {
		// An explicit port wins. Otherwise http gives 80, https gives 443, and any other scheme
		// gives 0.
		return (port > 0 ? port : 
				("http".equals(scheme) ? 80 :
				("https".equals(scheme) ? 443 : 0)));
	}
	
	public int hashCode() {
		return this.toString().hashCode();
	}
	
	public boolean equals(Object obj) {
		return (obj != null && obj instanceof HttpUrl) ?
				this.toString().equals(obj.toString()) :
				false;
	}

	public String getPathAndQuery() {
		StringBuffer buf = new StringBuffer();
    	// make sure the path is absolute
    	if (!path.startsWith("/"))
    		buf.append("/");
    	buf.append(path);
    	buf.append(query);
    	return buf.toString();
	}
	
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(scheme);
		buf.append("://");
		buf.append(host);
		if (port > 0) {
			buf.append(":");
			buf.append(port);
		}
		buf.append(path);
		buf.append(query);
		return buf.toString();
	}
	
	//
	// public static methods
	//
	/**
	 * This method attempts to parse a URL off the given string
	 * and return it.  This method supports a reduced URI syntax:
	 * <pre>
	 * URI reference	= Scheme [authority] absolute-path [query] [fragment]
	 * Scheme			= "<name>://"
	 * authority [		= [userinfo@]host][:port] ]
	 * userinfo [		= {userinfo} ]
	 * host				= hostname (this might not validate hostnames) 
	 * port [			= :<number> ]
	 * absolute-path	= "/" path [ "?" query ]
	 * </pre>
	 * path may be empty though it must start with a forward slash otherwise.
	 * The fragment element won't be used, but will be parsed out.
	 * userinfo is ignored.
	 * 
	 * @throws IllegalArgumentException if the url was syntactically invalid.
	 */
	public static HttpUrl parse(String url) {
		if (url == null)
			throw new IllegalArgumentException();
		
		HttpUrl result = new HttpUrl();

		// parse scheme
		int colon = url.indexOf(':');
		if (colon == -1)
			throw new IllegalArgumentException("does not contain a valid scheme");
		
		result.scheme = url.substring(0, colon).toLowerCase();

		int i = colon + 3;
		if (url.length() < colon + 3) {
			throw new IllegalArgumentException("does not contain a valid scheme");
		}
		
		if (!"://".equals(url.substring(colon, colon + 3))) {
			throw new IllegalArgumentException("does not contain a valid scheme");
		}
		
		int host_start = i;
		int port_start = -1;
		boolean atSign = false;
		
		while (true) {
			if (i >= url.length()) {
				// didn't hit a forward slash before end of the url
				i = -1;
				break;
			}
		
			char ch = url.charAt(i);
		
			// A colon seen before '@' belonged to the userinfo, so the port start and the host
			// taken from it are discarded.
			if (ch == '@') {
				if (atSign) {
					throw new IllegalArgumentException(
							"@ sign in illegal position in authority");
				}
				if (port_start > -1) {
					// oops, the colon was found in the userinfo, not in the authority
					port_start = -1;
					result.host = "";
				}
				host_start = i + 1;
				atSign = true;
			} else if (ch == ':') {
				if (port_start > -1) {
					throw new IllegalArgumentException(
							": sign in illegal position in authority");
				}
				port_start = i + 1;
				result.host = url.substring(host_start, i);
			} else if (ch == '/') {
				if (port_start > -1) {
					// A non-numeric port throws NumberFormatException, which is itself an
					// IllegalArgumentException. Accepted ports are 1 to 65535.
					result.port = Integer.parseInt(url.substring(port_start, i));
					if (!(result.port > 0 && result.port <= 0xffff))
						throw new IllegalArgumentException("port out of range");
					break;
				}
				result.host = url.substring(host_start, i);
				break;
			}
			
			i++;
		}

		// Without a path, the host was already cut at the colon when a port is present; otherwise
		// it runs to the end.
		if (i == -1) {
			// no path, so just get on and extract information
			if (port_start > -1) {
				result.port = Integer.parseInt(url.substring(port_start));
				if (!(result.port > 0 && result.port <= 0xffff))
					throw new IllegalArgumentException("port out of range");
			} else {
				result.host = url.substring(host_start);
			}
		} else {
			int qm = url.indexOf('?', i);
			int h = url.indexOf('#', qm);
			
			if (qm > -1) {
				result.path = url.substring(i, qm);
				
				// This also covers h == -1, so with no '#' the query runs to the end.
				if (h < qm) {
					result.query = url.substring(qm);
				} else {
					result.fragment = url.substring(h);
					result.query = url.substring(qm, h);
				}
				
			} else {
				h = url.indexOf('#', i);
				if (h > -1 && !"file".equals(result.scheme)) {
					result.fragment = url.substring(h);
					result.path = url.substring(i, h);
				} else {
					result.path = url.substring(i);
				}
			}
		}

		return result;
	}

	public void setQuery(String string) {
		query = string;
	}
}
