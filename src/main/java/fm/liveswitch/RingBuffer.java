/*
 * A fixed-capacity FIFO queue over a circular array in which enqueueing into a full buffer
 * overwrites the oldest item instead of failing. head indexes the oldest item, tail the next write
 * slot, and size the count, all guarded by syncLock.
 */
package fm.liveswitch;

class RingBuffer<T extends Object> {
	private int capacity;
	private T[] buffer;

	private IFunction1<Integer, T[]> bufferFactory;

	private int head;
	private int tail;
	private int size;

	private Object syncLock = new Object();

	public RingBuffer(int capacity, IFunction1<Integer, T[]> bufferFactory) {
		if (bufferFactory == null)
		{
			throw new RuntimeException(new Exception("Buffer Factory cannot be null."));
		}

		this.capacity = capacity;
		this.bufferFactory = bufferFactory;
		this.buffer = bufferFactory.invoke(capacity);

		head = 0;
		tail = 0;
		size = 0;
	}

	public T dequeue() {
		T item;
		synchronized (syncLock)
		{
			if (getIsEmpty())
			{
				throw new RuntimeException(new Exception("Ring buffer is empty"));
			}

			item = buffer[head];
			head = (head + 1) % capacity;
			size--;
		}

		return item;
	}

	public void enqueue(T item)
	{
		synchronized (syncLock)
		{
			if (getIsFull())
			{
				// When full, head equals tail, so advancing head drops the oldest item while size
				// stays at capacity; with capacity 3, head 0 and tail 0, the write lands at 0 and
				// both move to 1.
				head = (head + 1) % capacity;
			}
			else
			{
				size++;
			}
			buffer[tail] = item;
			tail = (tail + 1) % capacity;
		}
	}

	public boolean getIsEmpty()
	{
		synchronized (syncLock)
		{
			return size == 0;
		}
	}

	public boolean getIsFull() {
		synchronized (syncLock) {
			return size == capacity;
		}
	}

	public T peek() {
		synchronized (syncLock) {
			if (getIsEmpty())
			{
				throw new RuntimeException(new Exception("Ring buffer is empty"));
			}

			return buffer[head];
		}
	}

	public T[] toArray() {
		synchronized (syncLock) {
			T[] array;
			array = bufferFactory.invoke(size);
			for (int i = 0; i < this.size; i++) {
				// Reads oldest-first, wrapping past the end; with capacity 4, head 3 and size 2,
				// this reads slots 3 then 0.
				array[i] = buffer[(head + i) % capacity];
			}
			return array;
		}
	}
}
