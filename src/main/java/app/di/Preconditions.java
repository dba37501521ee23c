package app.di;

/** Argument checks used by the event bus. */
final class Preconditions {
   private Preconditions() {
   }

   static <T> T checkNotNull(T value) {
      if (value == null) {
         throw new NullPointerException();
      }
      return value;
   }
}
