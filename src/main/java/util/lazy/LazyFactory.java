/*
 * Wraps the given value in an InitializedLazy, returned as a Lazy.
 */
package util.lazy;

import kotlin.Lazy;

abstract class LazyFactory extends LazyBase {
   public static Lazy initialized(Object value) {
      return new InitializedLazy(value);
   }
}
