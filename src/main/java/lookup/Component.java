package lookup;

/** A component that a Provider creates. */
public interface Component {
}
