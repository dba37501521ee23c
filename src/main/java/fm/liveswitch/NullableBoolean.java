/*
 * Holds a boolean that may be absent: _hasValue says whether _value means anything, and reads that
 * need a plain boolean fall back to false when it is absent.
 */
package fm.liveswitch;

public class NullableBoolean
{
	public static NullableBoolean nullValue()
	{
		// The cast picks the boxed constructor, whose null branch leaves the value absent.
		return new NullableBoolean((Boolean)null);
	}

	boolean _hasValue;
	boolean _value;

	public boolean getHasValue()
	{
		return _hasValue;
	}

	public boolean getValue()
	{
		return _value;
	}

	public boolean getValueOrDefault()
	{
		return _hasValue ? _value : false;
	}

	public boolean hasValue()
	{
		return getHasValue();
	}

	public void setValue(boolean value)
	{
		_hasValue = true;
		_value = value;
	}

	public NullableBoolean()
	{
	}

	public NullableBoolean(boolean value)
	{
		_hasValue = true;
		_value = value;
	}

	public NullableBoolean(Boolean value)
	{
		if (value != null)
		{
			_hasValue = true;
			_value = value.booleanValue();
		}
	}

	@Override
	public String toString()
	{
		return String.valueOf(getValueOrDefault());
	}

}
