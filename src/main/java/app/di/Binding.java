package app.di;

import java.util.Set;

/** A binding checked by ComponentGraphValidator: the types it provides and the ones it depends on. */
final class Binding {
   private final Set providedTypes;
   private final boolean valueBinding;
   private final Set dependencies;

   Binding(Set providedTypes, boolean valueBinding, Set dependencies) {
      this.providedTypes = providedTypes;
      this.valueBinding = valueBinding;
      this.dependencies = dependencies;
   }

   Set getProvidedTypes() {
      return providedTypes;
   }

   boolean isValueBinding() {
      return valueBinding;
   }

   Set getDependencies() {
      return dependencies;
   }
}
