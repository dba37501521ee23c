/*
 * Wraps a provider so the delegate's get succeeds at most once, and that result is cached for all
 * threads.
 */
package app.di;

import inject.Provider;

public class LazyProvider implements Provider {
   /**
    * A private sentinel marks the empty state, so a null result can still be cached.
    */
   private static final Object UNINITIALIZED = new Object();
   private volatile Object value;
   private volatile Provider delegate;

   public LazyProvider(Provider delegate) {
      this.value = UNINITIALIZED;
      this.delegate = delegate;
   }

   @Override
   public Object get() {
      Object result = this.value;
      Object uninitialized = UNINITIALIZED;
      if (result == uninitialized) {
         synchronized(this) {
            result = this.value;
            if (result == uninitialized) {
               result = this.delegate.get();
               this.value = result;
               // Dropping the delegate releases it once the value is cached. If delegate.get
               // throws, neither field changes and the next call tries again.
               this.delegate = null;
            }
         }

         return result;
      } else {
         return result;
      }
   }
}
