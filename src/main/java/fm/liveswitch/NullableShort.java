/*
 * Wraps a short that may be absent: a flag records presence, and setValue or a non-null
 * constructor argument sets it.
 */
package fm.liveswitch;

public class NullableShort
{
	public static NullableShort nullValue()
	{
		return new NullableShort((Short)null);
	}

	boolean _hasValue;
	short _value;

	public boolean getHasValue()
	{
		return _hasValue;
	}

	public short getValue()
	{
		// Returns the field without checking the flag, so an empty instance yields 0, and toString
		// likewise prints 0.
		return _value;
	}

	public short getValueOrDefault()
	{
		return _hasValue ? _value : 0;
	}

	public boolean hasValue()
	{
		return getHasValue();
	}

	public void setValue(short value)
	{
		_hasValue = true;
		_value = value;
	}

	public NullableShort()
	{
	}

	public NullableShort(short value)
	{
		_hasValue = true;
		_value = value;
	}

	public NullableShort(Short value)
	{
		if (value != null)
		{
			_hasValue = true;
			_value = value.shortValue();
		}
	}

	@Override
	public String toString()
	{
		return Short.toString(getValueOrDefault());
	}

}
