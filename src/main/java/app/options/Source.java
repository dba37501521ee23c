package app.options;

/** Where the options come from. */
public interface Source {
}
