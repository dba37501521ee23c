/*
 * Secret bytes; the EC mapping reads them as an unsigned scalar.
 */
package pace;

public interface Secret {
  byte[] getBytes();
}
