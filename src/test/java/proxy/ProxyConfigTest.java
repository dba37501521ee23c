/*
 * Checks that ProxyConfig.load gives a proxy only while both the http.proxyHost and http.proxyPort
 * system properties are set.
 */
package proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Test;

public class ProxyConfigTest {

    /**
     * System properties are JVM-wide, so clearing them after each test keeps a proxy from leaking
     * into other tests.
     */
    @After
    public void clearProperties() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void proxyNeedsBothHostAndPort() {
        System.setProperty("http.proxyPort", "3128");
        assertFalse(ProxyConfig.load().isPresent());

        System.setProperty("http.proxyHost", "localhost");
        assertEquals(3128, ProxyConfig.load().get().getAddress().getPort());
        System.clearProperty("http.proxyPort");
        assertFalse(ProxyConfig.load().isPresent());
    }
}
