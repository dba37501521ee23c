/*
 * Holds one sample's value, its bounds, a caller-supplied square and its position, all set once by
 * the constructor, plus the position-times-value product.
 */
package fm.liveswitch;

class Sample {
	private int _maximum;
	private int _minimum;
	private int _position;
	private long _square;
	private int _value;
	private long _xy;

	public Sample(int value, int minimum, int maximum, long square, int position) {
		setValue(value);
		setMinimum(minimum);
		setMaximum(maximum);
		// The square is stored as passed in, not derived from value.
		setSquare(square);
		setPosition(position);
		// Widening to long before multiplying avoids int overflow: position 100000 times value
		// 100000 gives 10000000000.
		setXy((long) position * value);
	}

	private void setMaximum(int maximum) {
		_maximum = maximum;
	}

	private void setMinimum(int minimum) {
		_minimum = minimum;
	}

	private void setPosition(int position) {
		_position = position;
	}

	private void setSquare(long square) {
		_square = square;
	}

	private void setValue(int value) {
		_value = value;
	}

	private void setXy(long xy) {
		_xy = xy;
	}

	public int getMaximum() {
		return _maximum;
	}

	public int getMinimum() {
		return _minimum;
	}

	public int getPosition() {
		return _position;
	}

	public long getSquare() {
		return _square;
	}

	public int getValue() {
		return _value;
	}

	public long getXy() {
		return _xy;
	}
}
