package http;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import java.util.Optional;

import org.apache.http.client.utils.URIBuilder;
import org.apache.http.util.TextUtils;

public abstract class UrlUtils {
    /**
     * Adds param=value to the URL's query; any URI or URL conversion error gives empty.
     */
    public static Optional createRequest(final URL url, final String param, final String value) {
        try {
            return Optional.of(new URIBuilder(url.toURI()).addParameter(param, value).build().toURL());
        } catch (final URISyntaxException | MalformedURLException ex) {
            return Optional.empty();
        }
    }

    /**
     * Returns a string representation of the path and query elements of a {@code URL}.
     *
     * @param url the url
     * @return the 'path' of the given URL, including a leading slash
     */
    public static String pathAndQuery(final URL url) {
        return (TextUtils.isEmpty(url.getPath()) ? "/" : url.getPath()) +
                (TextUtils.isEmpty(url.getQuery()) ? "" : "?" + url.getQuery());
    }

    /**
     * Returns the port of a given {@code URL} or the default port depending on its protocol.
     *
     * @param url the url
     * @return the port number
     */
    public static int getPortOrDefault(final URL url) {
        return url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
    }

    /**
     * Returns true if a given {@code URL} is HTTP.
     *
     * @param url the url
     * @return true if a given {@code URL} is HTTP
     */
    public static boolean isHttp(final URL url) {
        return "http".equalsIgnoreCase(url.getProtocol());
    }

    /**
     * Returns true if a given {@code URL} is HTTPS.
     *
     * @param url the url
     * @return true if a given {@code URL} is HTTPS
     */
    public static boolean isHttps(final URL url) {
        return "https".equalsIgnoreCase(url.getProtocol());
    }

    /**
     * Parses a URL string.
     * If it is empty or a {@link MalformedURLException} happens, empty will result.
     *
     * @param url the url
     * @return URL if valid, empty otherwise
     */
    public static Optional parse(final String url) {
        try {
            // Empty input gives empty without trying to parse it.
            return !TextUtils.isEmpty(url) ? Optional.of(new URL(url)) : Optional.empty();
        } catch (final MalformedURLException ex) {
            return Optional.empty();
        }
    }

    /**
     * Returns true if the scheme, hostname, and ports of a given {@code URL} are same.
     *
     * @param url    The url
     * @param target The url to compare to
     * @return true if the scheme, hostname, and ports of a given {@code URL} are same
     */
    public static boolean isSameOrigin(final URL url, final URL target) {
        return target.getProtocol().equalsIgnoreCase(url.getProtocol())
                && target.getHost().equalsIgnoreCase(url.getHost())
                && getPortOrDefault(target) == getPortOrDefault(url);
    }
}
