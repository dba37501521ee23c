/*
 * First-in, first-out queue over a ConcurrentLinkedQueue, shared between threads.
 */
package fm.liveswitch;

import java.util.concurrent.ConcurrentLinkedQueue;

public class ManagedConcurrentQueue<T> {
    private final ConcurrentLinkedQueue<T> queue = new ConcurrentLinkedQueue<T>();

    public void enqueue(T item) {
        queue.add(item);
    }

    public boolean tryDequeue(Holder<T> item) {
        // An empty queue gives null here and so false; the queue takes no null items.
        T value = queue.poll();
        item.setValue(value);
        return value != null;
    }
}
