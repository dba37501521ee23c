/*
 * Shared do-nothing handle: INSTANCE is the only instance the private constructor allows, dispose
 * has no effect, and any two instances of the type compare equal with one fixed hash code.
 */
package coroutines.handle;

import androidx.annotation.NonNull;

import kotlinx.coroutines.DisposableHandle;

public final class NonDisposableHandle implements DisposableHandle {

  public static final NonDisposableHandle INSTANCE = new NonDisposableHandle();

  private NonDisposableHandle() {
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    return o instanceof NonDisposableHandle;
  }

  @Override
  public int hashCode() {
    return 207988788;
  }

  @NonNull
  @Override
  public String toString() {
    return "NonDisposableHandle";
  }

  @Override
  public void dispose() {
  }
}
