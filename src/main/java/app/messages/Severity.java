/*
 * Three severity levels: WARNING, ERROR and HIDDEN, kept in declaration order.
 */
package app.messages;

public enum Severity {
    WARNING,
    ERROR,
    HIDDEN,
}
