/*
 * Single shared instance with a private constructor; toString returns "kotlin.Unit".
 */
package util.lazy;

public final class UnitSingleton {
   public static final UnitSingleton INSTANCE = new UnitSingleton();

   private UnitSingleton() {
   }

   @Override
   public String toString() {
      return "kotlin.Unit";
   }
}
