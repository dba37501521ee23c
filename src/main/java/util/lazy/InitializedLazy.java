package util.lazy;

import java.io.Serializable;

import kotlin.Lazy;

/** A Lazy whose value is given up front, so it is initialized from the start. */
final class InitializedLazy implements Lazy, Serializable {
   private final Object value;

   InitializedLazy(Object value) {
      this.value = value;
   }

   @Override
   public Object getValue() {
      return value;
   }

   @Override
   public boolean isInitialized() {
      return true;
   }
}
