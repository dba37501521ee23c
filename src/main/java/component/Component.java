package component;

/** A component; its Callbacks have defaults for every method. */
public interface Component {
    interface Callbacks {
    }
}
