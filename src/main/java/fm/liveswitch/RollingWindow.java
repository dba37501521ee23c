package fm.liveswitch;

/**
 * Rolling window built as a queue from two stacks. Each Sample keeps the minimum and maximum of
 * itself and every sample beneath it, so the window's extremes come from the two stack tops
 * without a scan.
 */
class RollingWindow {
	private int maxValue;
	private int minValue;
	private int windowSize; // Configurable size of the rolling window
	private ManagedConcurrentStack<Sample> pushStack; // Newly added samples
	private ManagedConcurrentStack<Sample> popStack; // Samples waiting to be removed, oldest on top
	private int currentPosition; // Current position in the rolling index

	/**
	 * Gets the average of values in the window
	 */
	private int privateAverage;
	public int getAverage() {
		return this.privateAverage;
	}
	private void setAverage(int value) {
		this.privateAverage = value;
	}

	/**
	 * Gets the number of values currently in the window
	 */
	private int privateCount;
	public int getCount() {
		return this.privateCount;
	}
	private void setCount(int value) {
		this.privateCount = value;
	}

	/**
	 * Gets the most recent value added to the window
	 */
	private int privateLastValue;
	public int getLastValue() {
		return this.privateLastValue;
	}
	private void setLastValue(int value) {
		this.privateLastValue = value;
	}

	/**
	 * Gets the maximum value in the window
	 */
	private int privateMaximum;
	public int getMaximum() {
		return this.privateMaximum;
	}
	private void setMaximum(int value) {
		this.privateMaximum = value;
	}

	/**
	 * Gets the minimum value in the window
	 */
	private int privateMinimum;
	public int getMinimum() {
		return this.privateMinimum;
	}
	private void setMinimum(int value) {
		this.privateMinimum = value;
	}

	/**
	 * Gets the range of values in the window (maximum - minimum)
	 */
	private int privateRange;
	public int getRange() {
		return this.privateRange;
	}
	private void setRange(int value) {
		this.privateRange = value;
	}

	/**
	 * Gets the standard deviation of values in the window
	 */
	private int privateStandardDeviation;
	public int getStandardDeviation() {
		return this.privateStandardDeviation;
	}
	private void setStandardDeviation(int value) {
		this.privateStandardDeviation = value;
	}

	/**
	 * Gets the sum of all values in the window
	 */
	private long privateSum;
	public long getSum() {
		return this.privateSum;
	}
	private void setSum(long value) {
		this.privateSum = value;
	}

	/**
	 * Gets the sum of the square of each value in the window - helper to calculate standard deviation
	 */
	private long privateSumOfSquares;
	public long getSumOfSquares() {
		return this.privateSumOfSquares;
	}
	private void setSumOfSquares(long value) {
		this.privateSumOfSquares = value;
	}

	/**
	 * Gets the sum of (xy)
	 */
	private long privateSumXy;
	public long getSumXy() {
		return this.privateSumXy;
	}
	private void setSumXy(long value) {
		this.privateSumXy = value;
	}

	/**
	 * Gets the sum of (x)
	 */
	private long privateSumX;
	public long getSumX() {
		return this.privateSumX;
	}
	private void setSumX(long value) {
		this.privateSumX = value;
	}

	/**
	 * Gets the sum of (xx)
	 */
	private long privateSumXx;
	public long getSumXx() {
		return this.privateSumXx;
	}
	private void setSumXx(long value) {
		this.privateSumXx = value;
	}

	/**
	 * Gets the trend slope of values in the window - the least-squares slope of the values over their positions
	 */
	private float privateTrendSlope;
	public float getTrendSlope() {
		return this.privateTrendSlope;
	}
	private void setTrendSlope(float value) {
		this.privateTrendSlope = value;
	}

	/**
	 * The window spans both stacks, so its extremes combine the two tops. If one stack is empty,
	 * the other's top alone holds them.
	 */
	private void updateMinMax() {
		if (pushStack.getCount() == 0) {
			Holder<Sample> minMaxSample = new Holder<Sample>(null);
			boolean success = popStack.tryPeek(minMaxSample);
			if (success) {
				setMinimum(minMaxSample.getValue().getMinimum());
				setMaximum(minMaxSample.getValue().getMaximum());
			}
		} else if (popStack.getCount() == 0) {
			Holder<Sample> minMaxSample = new Holder<Sample>(null);
			boolean success = pushStack.tryPeek(minMaxSample);
			if (success) {
				setMinimum(minMaxSample.getValue().getMinimum());
				setMaximum(minMaxSample.getValue().getMaximum());
			}
		} else {
			Holder<Sample> popStackMinMax = new Holder<Sample>(null);
			Holder<Sample> pushStackMinMax = new Holder<Sample>(null);
			boolean success = popStack.tryPeek(popStackMinMax);
			boolean success2 = pushStack.tryPeek(pushStackMinMax);
			if (success && success2) {
				setMinimum(MathAssistant.min(popStackMinMax.getValue().getMinimum(), pushStackMinMax.getValue().getMinimum()));
				setMaximum(MathAssistant.max(popStackMinMax.getValue().getMaximum(), pushStackMinMax.getValue().getMaximum()));
			}
		}
	}

	private void updateStatistics() {
		// Reached only from add, when count is at least 1. Integer division truncates the mean,
		// e.g. sum 7 over count 2 gives 3.
		setAverage((int)(getSum() / getCount()));
		// Population variance as the mean of squares minus the square of the mean, both truncated
		// to whole numbers before the square root.
		setStandardDeviation((int)MathAssistant.sqrt((getSumOfSquares() / getCount()) - (((long)getAverage() * (long)getAverage()))));
		setRange(getMaximum() - getMinimum());

		Holder<Sample> pushStackSample = new Holder<Sample>(null);
		boolean success = pushStack.tryPeek(pushStackSample);
		if (pushStack.getCount() > 0 && success) {
			setLastValue(pushStackSample.getValue().getValue());
		} else {
			Holder<Sample> popStackSample = new Holder<Sample>(null);
			boolean success2 = popStack.tryPeek(popStackSample);
			if (popStack.getCount() > 0 && success2) {
				setLastValue(popStackSample.getValue().getValue());
			} else {
				setLastValue(0);
			}
		}

		// Calculate Trend
		if (getCount() > 1) {
			// Least-squares slope with positions as x: (n·Σxy − Σx·Σy) / (n·Σx² − (Σx)²). With a
			// single sample, or when the denominator is zero, the previous slope is kept.
			float denominator = (getCount() * getSumXx() - getSumX() * getSumX());

			if (denominator != 0) {
				setTrendSlope((getCount() * getSumXy() - getSumX() * getSum()) / denominator);
			}
		}
	}

	/**
	 * Adds a new value to the history - entries fall out of the window when the WindowSize is exceeded
	 * 
	 * @param value    The value to add to the history
	 */
	public void add(int value) {
		// Clamping keeps the sum of windowSize squared values within a long.
		if (value > this.maxValue) {
			value = this.maxValue;
		}
		if (value < this.minValue) {
			value = this.minValue;
		}

		// Incremented before the push, so the first sample gets position 1.
		currentPosition += 1; // rolling

		// Append new sample to window
		Sample newSample = enqueue(value);

		// Update simple statistics
		setCount(getCount() + 1);
		setSum(getSum() + newSample.getValue());
		setSumOfSquares(getSumOfSquares() + newSample.getSquare());
		setSumXy(getSumXy() + newSample.getXy());
		setSumX(getSumX() + newSample.getPosition());
		setSumXx(getSumXx() + ((long)newSample.getPosition() * newSample.getPosition()));

		// Remove the oldest samples while the window length is exceeded
		while (pushStack.getCount() + popStack.getCount() > windowSize) {
			Sample sampleToRemove = dequeue();
			setCount(getCount() - 1);
			setSum(getSum() - sampleToRemove.getValue());
			setSumOfSquares(getSumOfSquares() - sampleToRemove.getSquare());
			setSumXy(getSumXy() - sampleToRemove.getXy());
			setSumX(getSumX() - sampleToRemove.getPosition());
			setSumXx(getSumXx() - ((long)sampleToRemove.getPosition() * sampleToRemove.getPosition()));
		}

		// Update extended statistics
		updateMinMax();
		updateStatistics();
		setLastValue(newSample.getValue());
	}

	/**
	 * Determines if the Trend Slope is within a threshold where it is considered stable or steady.
	 * 
	 * @param threshold The slope threshold.
	 * @return If the Trend Slope is within a threshold where it is considered stable or steady.
	 */
	public boolean isStable(float threshold) {
		return MathAssistant.abs(getTrendSlope()) <= threshold;
	}

	/**
	 * Determines if the Trend Slope is within a threshold where it is considered trending downwards.
	 * 
	 * @param threshold The slope threshold.
	 * @return If the Trend Slope is within a threshold where it is considered trending downwards.
	 */
	public boolean isTrendingDown(float threshold) {
		return getTrendSlope() < -threshold;
	}

	/**
	 * Determines if the Trend Slope is within a threshold where it is considered trending upwards.
	 * 
	 * @param threshold The slope threshold.
	 * @return If the Trend Slope is within a threshold where it is considered trending upwards.
	 */
	public boolean isTrendingUp(float threshold) {
		return getTrendSlope() > threshold;
	}

	public RollingWindow(int lookBack) {
		if (lookBack < 1) {
			throw new RuntimeException(new Exception("Lookback must be a positive integer."));
		}

		windowSize = lookBack;

		pushStack = new ManagedConcurrentStack<Sample>();
		popStack = new ManagedConcurrentStack<Sample>();

		currentPosition = 0;

		// Calculate min and max values that will not cause overflows in the sum of squares
		long extremeLong = (long) MathAssistant.sqrt(Long.MAX_VALUE / windowSize);
		maxValue = (int)MathAssistant.min(Integer.MAX_VALUE, extremeLong);
		minValue = (int)MathAssistant.max(Integer.MIN_VALUE, -extremeLong);

		//Set defaults for properties
		setMinimum(0);
		setMaximum(0);
		setAverage(0);
		setSum(0);
		setSumOfSquares(0);
		setSumXy(0);
		setSumX(0);
		setSumXx(0);
		setCount(0);
		setRange(0);
		setLastValue(0);
		setTrendSlope(0);
	}

	/**
	 * Refills popStack only when it is empty, reversing pushStack so the oldest sample ends up on
	 * top. Push recomputes the running min and max for the new order. Throws when both stacks are
	 * empty.
	 */
	private Sample dequeue() {
		if (popStack.getCount() == 0) {
			int savedPosition = currentPosition;
			while (pushStack.getCount() > 0) {
				Holder<Sample> tempSample = new Holder<Sample>(null);
				boolean success = pushStack.tryPop(tempSample);
				if (success) {
					currentPosition = tempSample.getValue().getPosition();
					push(popStack, tempSample.getValue().getValue());
				}
			}
			currentPosition = savedPosition;
		}
		Holder<Sample> sample = new Holder<Sample>(null);
		boolean success = popStack.tryPop(sample);
		if (success) {
			return sample.getValue();
		} else {
			throw new RuntimeException(new Exception("Cannot dequeue from empty queue."));
		}
	}

	private Sample enqueue(int value) {
		return push(pushStack, value);
	}

	/**
	 * The new sample's min and max fold in the current top's, so each entry summarizes everything
	 * below it.
	 */
	private Sample push(ManagedConcurrentStack<Sample> stack, int value) {
		long squareOfValue = (long)value * value;

		// Add a new Sample to the list
		if (stack.getCount() == 0) {
			Sample newSample = new Sample(
				value,
				value,
				value,
				squareOfValue,
				currentPosition
			);
			stack.push(newSample);
			return newSample;
		} else {
			// Peek at the last sample on the stack
			Holder<Sample> lastSample = new Holder<Sample>(null);
			boolean success = stack.tryPeek(lastSample);

			// Throw if the stack could not be peeked.
			if (success) {
				// Create a new sample with the updated min and max
				Sample newSample = new Sample(
					value,
					MathAssistant.min(lastSample.getValue().getMinimum(), value),
					MathAssistant.max(lastSample.getValue().getMaximum(), value),
					squareOfValue,
					currentPosition
				);

				// Push the new sample onto the stack
				stack.push(newSample);
				return newSample;
			} else {
				throw new RuntimeException(new Exception(StringExtensions.format("Unable to push an element with value {0}", IntegerExtensions.toString(value))));
			}
		}
	}

	/**
	 * Returns a string representation of the history summary.
	 * 
	 * @return A string representation of the history summary
	 */
	@Override
	public String toString() {
		return StringExtensions.format(
			"Avg: {0}, StdDev: {1}, Min: {2}, Max: {3}, Trend: {4}",
			new Object[] {
				IntegerExtensions.toString(getAverage()),
				IntegerExtensions.toString(getStandardDeviation()),
				IntegerExtensions.toString(getMinimum()),
				IntegerExtensions.toString(getMaximum()),
				FloatExtensions.toString(getTrendSlope(), "F2")
			}
		);
	}
}
