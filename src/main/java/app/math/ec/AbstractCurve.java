/*
 * Empty abstract base for Curve implementations, adding no members itself.
 */
package app.math.ec;

public abstract class AbstractCurve implements Curve {

}
