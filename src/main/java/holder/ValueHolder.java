package holder;

/**
 * A slot that a lambda can fill for the code around it.
 */
public final class ValueHolder {

    private Object value;
    private boolean set;

    public void set(Object value) {
        this.value = value;
        this.set = true;
    }

    public Object get() {
        return value;
    }

    public boolean isSet() {
        return set;
    }
}
