package functions;

/** A name filter over the members of a scope. */
public interface Block {
}
