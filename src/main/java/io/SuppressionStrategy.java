/*
 * Base type for the ways of recording that one exception was suppressed while another was being
 * thrown.
 */
package io;

abstract class SuppressionStrategy {

    public abstract void addSuppression(Throwable thrown, Throwable suppress);

}
