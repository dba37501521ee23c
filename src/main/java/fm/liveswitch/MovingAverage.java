/*
 * Averages the most recent lookback values using a circular buffer and a running sum, so each add
 * costs constant time. The average reads -1 until the first add.
 */
package fm.liveswitch;

public class MovingAverage
{
	private int __valuesDivisor;
	private int __valuesIndex;
	private long __valuesSum;
	private long _average;
	private int __valuesLookback;
	private long[] __values;
	public MovingAverage(int lookback)
	{
		if (lookback < 1)
		{
			throw new RuntimeException(new Exception("Lookback must be a positive integer."));
		}

		setAverage(-1);

		__valuesLookback = lookback;
		__values = new long[lookback];
		for (int i = 0; i < fm.liveswitch.ArrayExtensions.getLength(__values); i ++)
		{
			__values[i] = 0;
		}
	}

	private void setAverage(long value)
	{
		_average = value;
	}

	public void add(long value)
	{
		__valuesSum -= __values[__valuesIndex];
		__values[__valuesIndex] = value;
		__valuesSum += value;

		// The divisor grows only until the buffer is full, so early averages divide by the samples
		// seen. For example, with lookback 3, adding 3 and then 6 gives 9 / 2 = 4.
		__valuesIndex = (__valuesIndex + 1) % __valuesLookback;

		if (__valuesDivisor < __valuesLookback)
		{
			__valuesDivisor++;
		}

		setAverage(__valuesSum / __valuesDivisor);
	}

	public long getAverage()
	{
		return _average;
	}

}
