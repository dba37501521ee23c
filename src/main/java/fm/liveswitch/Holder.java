/*
 * Mutable box that lets a method hand a value back through its argument.
 */
package fm.liveswitch;

/** An out parameter. */
public class Holder<T> {
    private T value;

    public Holder(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
