/*
 * Byte-array Secret that copies on input and output, so changing the caller's array never alters
 * the stored value.
 */
package pace;

import java.util.Arrays;

public final class SecretImpl implements Secret {
  private final byte[] bytes;

  private SecretImpl(byte[] bytes) {
    // A null array fails here with NullPointerException.
    this.bytes = (byte[])bytes.clone();
  }

  private boolean bytesEqual(SecretImpl other) {
    return Arrays.equals(this.bytes, other.bytes);
  }

  public static SecretImpl of(byte[] bytes) {
    return new SecretImpl(bytes);
  }

  @Override
  public byte[] getBytes() {
    // Each call returns a new copy, so callers may overwrite it freely.
    return (byte[])this.bytes.clone();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    } else {
      return o instanceof SecretImpl && this.bytesEqual((SecretImpl)o);
    }
  }

  @Override
  public int hashCode() {
    int h = 5381;
    // This equals 5381 * 33 + the content hash, so equal byte contents give equal hashes.
    h += (h << 5) + Arrays.hashCode(this.bytes);
    return h;
  }

  @Override
  public String toString() {
    return "Secret{bytes=" + Arrays.toString(this.bytes) + "}";
  }
}
