/*
 * Last-in, first-out stack over a ConcurrentLinkedDeque: push, peek and poll all work at the head.
 */
package fm.liveswitch;

import java.util.concurrent.ConcurrentLinkedDeque;

public class ManagedConcurrentStack<T> {
    private final ConcurrentLinkedDeque<T> stack = new ConcurrentLinkedDeque<T>();

    public void push(T item) {
        stack.push(item);
    }

    public boolean tryPeek(Holder<T> item) {
        T value = stack.peek();
        item.setValue(value);
        return value != null;
    }

    public boolean tryPop(Holder<T> item) {
        T value = stack.poll();
        item.setValue(value);
        return value != null;
    }

    /**
     * size walks the whole deque, so it takes time in proportion to the count and may be stale
     * under concurrent changes.
     */
    public int getCount() {
        return stack.size();
    }
}
