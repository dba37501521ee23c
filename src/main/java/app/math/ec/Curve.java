package app.math.ec;

/**
 * Common type of the curve implementations.
 */
public interface Curve {
}
