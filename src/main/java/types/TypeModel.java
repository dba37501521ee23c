package types;

/** A type of the type system. */
public interface TypeModel {
}
