/*
 * Holds a double that may be absent, with a flag beside the value; the fallback for an absent
 * value is 0.
 */
package fm.liveswitch;

public class NullableDouble
{
	public static NullableDouble nullValue()
	{
		return new NullableDouble((Double)null);
	}

	boolean _hasValue;
	double _value;

	public boolean getHasValue()
	{
		return _hasValue;
	}

	public double getValue()
	{
		return _value;
	}

	public double getValueOrDefault()
	{
		return _hasValue ? _value : 0;
	}

	public boolean hasValue()
	{
		return getHasValue();
	}

	public void setValue(double value)
	{
		_hasValue = true;
		_value = value;
	}

	public NullableDouble()
	{
	}

	public NullableDouble(double value)
	{
		_hasValue = true;
		_value = value;
	}

	public NullableDouble(Double value)
	{
		if (value != null)
		{
			_hasValue = true;
			_value = value.doubleValue();
		}
	}

	@Override
	public String toString()
	{
		// An absent value prints as its fallback, so new NullableDouble() gives "0.0", the same as
		// one holding 0.
		return String.valueOf(getValueOrDefault());
	}

}
