/*
 * Minimal byte-filling contract; DigestRandomGenerator implements it.
 */
package app.random;

public interface RandomSource {

    void nextBytes(byte[] bytes);
}
