/*
 * Wraps java.util.concurrent.atomic.AtomicLong so updates are atomic across threads; add and
 * increment return the new value, so 5 followed by add(3) returns 8.
 */
package fm.liveswitch;

public class AtomicLong {
    private final java.util.concurrent.atomic.AtomicLong value;

    public AtomicLong() {
        this(0L);
    }

    public AtomicLong(long initial) {
        value = new java.util.concurrent.atomic.AtomicLong(initial);
    }

    public long getValue() {
        return value.get();
    }

    public long add(long delta) {
        return value.addAndGet(delta);
    }

    public long increment() {
        return value.incrementAndGet();
    }
}
