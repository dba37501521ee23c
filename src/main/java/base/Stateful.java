package base;

/** Marker type of the service contracts. */
public interface Stateful {
}
