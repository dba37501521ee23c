package app.descriptors;

/** Any declaration that a descriptor describes. */
public interface Declaration {
}
