package app.options;

/** How Options apply; DEFAULT unless set. */
public enum Mode {
    DEFAULT
}
