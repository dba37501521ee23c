/*
 * Carries what a state-change handler receives: the new state, the sample value that caused the
 * change, the calculated threshold and the trend slope, all fixed at construction because every
 * setter is private.
 */
package fm.liveswitch;

public class MetricMonitorStateChangeEventArgs
{
	private MetricMonitorState _state;
	private int _threshold;
	private float _trend;
	private int _value;
	public MetricMonitorStateChangeEventArgs(MetricMonitorState state, int value, int threshold, float trend)
	{
		setState(state);
		setValue(value);
		setThreshold(threshold);
		setTrend(trend);
	}

	private void setState(MetricMonitorState value)
	{
		_state = value;
	}

	private void setThreshold(int value)
	{
		_threshold = value;
	}

	private void setTrend(float value)
	{
		_trend = value;
	}

	private void setValue(int value)
	{
		_value = value;
	}

	public MetricMonitorState getState()
	{
		return _state;
	}

	public int getThreshold()
	{
		return _threshold;
	}

	public float getTrend()
	{
		return _trend;
	}

	public int getValue()
	{
		return _value;
	}

}
