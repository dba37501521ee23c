/*
 * Keeps the most recent frame arrival timestamps, up to the count given to the constructor, plus a
 * smoothed jitter estimate. frameReceived stores each timestamp and updates jitter from the gap to
 * the previous one; frameRate counts how many stored timestamps lie within 1000 units of a given
 * time.
 */
package fm.liveswitch;

class WssFrameStats
{
	public WssFrameStats(int historicalCount)
	{
		__ringBuffer = new RingBuffer<LongHolder>(historicalCount, new IFunction1<Integer, LongHolder[]>()
		{
			public LongHolder[] invoke(Integer x)
			{
				return new LongHolder[x];
			}
		});
	}

	// Divisor controlling how quickly the jitter estimate adapts to changes (1/16).
	private static final long __jitterLearningRate = 16;

	private RingBuffer<LongHolder> __ringBuffer;
	/**
	 * -1 means no frame seen yet, so a real timestamp of -1 is handled the same way.
	 */
	private long __lastTimestamp = -1;
	private long __currentJitter = 0;

	private long calculateJitter(long interval)
	{
		// Moves the estimate 1/16 of the way toward the new absolute interval, with truncating
		// division: from 0, an interval of 33 gives 2, and another 33 gives 2 + (33-2)/16 = 3.
		long divergence = MathAssistant.abs(interval) - __currentJitter;
		long multiplier = divergence / ((long)__jitterLearningRate);
		long value = __currentJitter + multiplier;
		return value;
	}

	public int frameRate(long timestamp)
	{
		int frameCount = 0;

		LongHolder[] entries = __ringBuffer.toArray();

		if (ArrayExtensions.getLength(entries) != 0)
		{
			// Walks back from the last array entry and stops at the first one more than 1000
			// older: stored 0, 400, 900, 1500 with timestamp 1500 count 1500 and 900, giving 2.
			for (int i = ArrayExtensions.getLength(entries) - 1; (i >= 0) && ((timestamp - entries[i].getValue()) <= 1000); i--)
			{
				frameCount++;
			}
		}

		return frameCount;
	}

	public void frameReceived(long timestamp)
	{
		boolean hasPreviousTimestamp = !(__lastTimestamp == -1);

		// The first frame only seeds __lastTimestamp, so jitter stays at 0 until a second frame
		// supplies an interval.
		if (!hasPreviousTimestamp)
		{
			__lastTimestamp = timestamp;
		}

		LongHolder ts = new LongHolder(timestamp);

		__ringBuffer.enqueue(ts);

		if (hasPreviousTimestamp)
		{
			long newInterval = timestamp - __lastTimestamp;
			__lastTimestamp = timestamp;
			__currentJitter = calculateJitter(newInterval);
		}
	}

	public long getJitter()
	{
		return __currentJitter;
	}
}
