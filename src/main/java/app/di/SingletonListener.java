/*
 * A single shared listener that forwards each provider it is told about to
 * ProviderNotifier.dispatch.
 */
package app.di;

import inject.Provider;
import inject.ProviderListener;

final class SingletonListener implements ProviderListener {
   private static final SingletonListener INSTANCE = new SingletonListener();

   private SingletonListener() {
   }

   public static ProviderListener getInstance() {
      return INSTANCE;
   }

   @Override
   public void onProviderAvailable(Provider provider) {
      ProviderNotifier.dispatch(provider);
   }
}
