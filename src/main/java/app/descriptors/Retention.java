/*
 * Two-value enum; ClassMetadata.getClassKind returns one of these values.
 */
package app.descriptors;

public enum Retention {
    SOURCE, BINARY
}
