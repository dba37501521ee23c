/*
 * Empty package-private abstract class with no members and no behavior.
 */
package app.interop;

abstract class AbstractMarker {
}
