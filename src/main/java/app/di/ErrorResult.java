package app.di;

/** A dependency of a binding: the type it needs, whether it must be present, whether it is direct. */
final class ErrorResult {
   private final Class type;
   private final boolean required;
   private final boolean direct;

   ErrorResult(Class type, boolean required, boolean direct) {
      this.type = type;
      this.required = required;
      this.direct = direct;
   }

   Class getType() {
      return type;
   }

   boolean isRequired() {
      return required;
   }

   boolean isDirect() {
      return direct;
   }
}
