package app.descriptors;

/** A classifier: a class or a type parameter. */
public interface ClassifierKind {
}
