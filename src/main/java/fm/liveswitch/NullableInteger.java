/*
 * Keeps an int together with a flag saying whether it was ever given; absent reads fall back to 0.
 */
package fm.liveswitch;

public class NullableInteger
{
	public static NullableInteger nullValue()
	{
		return new NullableInteger((Integer)null);
	}

	boolean _hasValue;
	int _value;

	public boolean getHasValue()
	{
		return _hasValue;
	}

	/**
	 * Returns the stored field without checking the flag, which is 0 for an instance never set.
	 */
	public int getValue()
	{
		return _value;
	}

	public int getValueOrDefault()
	{
		return _hasValue ? _value : 0;
	}

	public boolean hasValue()
	{
		return getHasValue();
	}

	public void setValue(int value)
	{
		_hasValue = true;
		_value = value;
	}

	public NullableInteger()
	{
	}

	public NullableInteger(int value)
	{
		_hasValue = true;
		_value = value;
	}

	public NullableInteger(Integer value)
	{
		if (value != null)
		{
			_hasValue = true;
			_value = value.intValue();
		}
	}

	@Override
	public String toString()
	{
		return String.valueOf(getValueOrDefault());
	}

}
