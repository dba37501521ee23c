/*
 * Collects providers and turns them into one set of their values on the first get. Providers added
 * after that are called at once, and their values join the same set.
 */
package app.di;

import inject.Provider;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class ProviderSet implements Provider {
   private volatile Set resolvedSet = null;
   private volatile Set pendingProviders = Collections.newSetFromMap(new ConcurrentHashMap());

   ProviderSet(Collection providers) {
      this.pendingProviders.addAll(providers);
   }

   static ProviderSet fromCollection(Collection providers) {
      // The argument must be a Set at runtime, or this cast throws ClassCastException.
      Set set = (Set)providers;
      return new ProviderSet(set);
   }

   private synchronized void resolvePending() {
      Set set = Collections.newSetFromMap(new ConcurrentHashMap());
      Iterator iterator = this.pendingProviders.iterator();

      while(iterator.hasNext()) {
         Provider provider = (Provider)iterator.next();
         // The set is backed by ConcurrentHashMap, so a provider returning null makes this add
         // throw; equal values collapse into one element.
         set.add(provider.get());
      }

      this.pendingProviders = null;
      this.resolvedSet = set;
   }

   synchronized void addProvider(Provider provider) {
      if (this.resolvedSet == null) {
         this.pendingProviders.add(provider);
      } else {
         this.resolvedSet.add(provider.get());
      }

   }

   @Override
   public Set get() {
      if (this.resolvedSet == null) {
         synchronized(this) {
            if (this.resolvedSet == null) {
               this.resolvePending();
            }
         }
      }

      // The wrapper is a live view, so values that addProvider adds later show up through it.
      return Collections.unmodifiableSet(this.resolvedSet);
   }
}
