/*
 * Describes an HTTP proxy read from JVM system properties: host, port and an optional username and
 * password. load() returns empty unless the port is numeric and the host is non-empty. Credentials
 * are attached only when both the user and password properties are non-empty.
 */
package proxy;

import org.apache.http.util.TextUtils;

import java.net.InetSocketAddress;
import java.util.Optional;

public final class ProxyConfig {

    private final Credentials credentials;
    private final InetSocketAddress address;

    private ProxyConfig(
        final String proxyHost,
        final int proxyPort,
        final Credentials credentials
    ) {
        this.credentials = credentials;
        // InetSocketAddress tries to resolve the host name here and throws
        // IllegalArgumentException for a port outside 0 to 65535, which load() does not catch.
        address = new InetSocketAddress(
            proxyHost,
            proxyPort
        );
    }

    private static Credentials readCredentials() {
        final var proxyUsername = System.getProperty("http.proxyUser");
        final var proxyPassword = System.getProperty("http.proxyPass");
        // A user without a password, or a password without a user, yields no credentials, so
        // requests carry no authorization header.
        if (TextUtils.isEmpty(proxyUsername) || TextUtils.isEmpty(proxyPassword)) {
            return null;
        }
        return new Credentials(proxyUsername, proxyPassword);
    }

    /**
     * Loads the proxy config
     *
     * @return the proxy config, or {@link Optional#empty()} if not active
     */
    static Optional<ProxyConfig> load() {
        final int proxyPort;
        try {
            // A missing property and a non-numeric one both throw NumberFormatException here, and
            // either case means no proxy.
            proxyPort = Integer.valueOf(System.getProperty("http.proxyPort"));
        } catch (NumberFormatException e) {
            return Optional.empty();
        }
        final var proxyHost = System.getProperty("http.proxyHost");
        // A port without a host leaves the proxy off.
        if (TextUtils.isEmpty(proxyHost)) {
            return Optional.empty();
        }
        return Optional.of(
            new ProxyConfig(
                proxyHost, proxyPort, ProxyConfig.readCredentials()
            )
        );
    }

    Credentials getCredentials() {
        return credentials;
    }

    public InetSocketAddress getAddress() {
        return address;
    }

    /**
     * Plain holder for the proxy username and password, visible only within the package.
     */
    static final class Credentials {

        private final String username;
        private final String password;

        Credentials(final String username, final String password) {
            this.username = username;
            this.password = password;
        }

        String getPassword() {
            return password;
        }

        String getUsername() {
            return username;
        }

    }

}
