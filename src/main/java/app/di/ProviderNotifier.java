package app.di;

import inject.Provider;

/** Default target of SingletonListener: nothing waits for the provider, so nothing is done. */
final class ProviderNotifier {
   private ProviderNotifier() {
   }

   static void dispatch(Provider provider) {
   }
}
