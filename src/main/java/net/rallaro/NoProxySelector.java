/*
 * A ProxySelector that answers every URI with a direct connection. A single shared instance
 * exists, and connection failures are ignored.
 */
package net.rallaro;

import kotlin.collections.CollectionsKt;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

public final class NoProxySelector extends ProxySelector {
   public static final NoProxySelector INSTANCE = new NoProxySelector();

   private NoProxySelector() {
   }

   @Override
   public List select(URI uri) {
      // The ProxySelector contract requires an IllegalArgumentException for a null URI.
      if (uri == null) {
         throw new IllegalArgumentException("uri must not be null");
      }
      return CollectionsKt.listOf(Proxy.NO_PROXY);
   }

   @Override
   public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
   }
}
