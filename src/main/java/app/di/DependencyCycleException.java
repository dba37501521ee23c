package app.di;

import java.util.List;

/** Thrown by ComponentGraphValidator with the bindings that take part in a dependency cycle. */
class DependencyCycleException extends RuntimeException {
   DependencyCycleException(List componentsInCycle) {
      super("Dependency cycle detected: " + componentsInCycle);
   }
}
