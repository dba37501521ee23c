/*
 * Keeps a long that may be absent, set through a constructor or setValue and read with a 0
 * fallback.
 */
package fm.liveswitch;

public class NullableLong
{
	public static NullableLong nullValue()
	{
		return new NullableLong((Long)null);
	}

	boolean _hasValue;
	long _value;

	public boolean getHasValue()
	{
		return _hasValue;
	}

	public long getValue()
	{
		return _value;
	}

	public long getValueOrDefault()
	{
		return _hasValue ? _value : 0;
	}

	public boolean hasValue()
	{
		return getHasValue();
	}

	public void setValue(long value)
	{
		_hasValue = true;
		_value = value;
	}

	public NullableLong()
	{
	}

	public NullableLong(long value)
	{
		_hasValue = true;
		_value = value;
	}

	/**
	 * A null Long leaves both fields at their defaults, so the instance reads as absent with value
	 * 0.
	 */
	public NullableLong(Long value)
	{
		if (value != null)
		{
			_hasValue = true;
			_value = value.longValue();
		}
	}

	@Override
	public String toString()
	{
		return String.valueOf(getValueOrDefault());
	}

}
