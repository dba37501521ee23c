/*
 * A URLConnection whose connect does nothing; callers fill in its header map, HTTP method and
 * target URL after construction.
 */
package fm.liveswitch;

import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

public class WebSocketMockRequest extends URLConnection {
	private HashMap<String, String> _headers;
	private String _method;

	public WebSocketMockRequest() {
		// Starts with a null URL until setRequestUri supplies one.
		this((URL)null);
	}

	protected WebSocketMockRequest(URL url) {
		super(url);
		_headers = new HashMap<String, String>();
	}

	@Override
	public void connect() {
	}

	public HashMap<String, String> getHeaders() {
		return _headers;
	}

	public String getMethod() {
		return _method;
	}

	public void setMethod(String value) {
		_method = value;
	}

	public void setRequestUri(URI requestUri) {
		try {
			// If the conversion fails, the exception is swallowed and the previous url is kept.
			url = requestUri.toURL();
		} catch (java.lang.Exception e) {
		}
	}
}
