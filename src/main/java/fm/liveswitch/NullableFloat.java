/*
 * Wraps a float that may be absent; a constructor given a non-null Float, or setValue, marks it
 * present.
 */
package fm.liveswitch;

public class NullableFloat
{
	public static NullableFloat nullValue()
	{
		return new NullableFloat((Float)null);
	}

	boolean _hasValue;
	float _value;

	public boolean getHasValue()
	{
		return _hasValue;
	}

	public float getValue()
	{
		return _value;
	}

	/**
	 * When absent returns 0 instead of the stored field, so callers need not check getHasValue
	 * first.
	 */
	public float getValueOrDefault()
	{
		return _hasValue ? _value : 0;
	}

	public boolean hasValue()
	{
		return getHasValue();
	}

	public void setValue(float value)
	{
		_hasValue = true;
		_value = value;
	}

	public NullableFloat()
	{
	}

	public NullableFloat(float value)
	{
		_hasValue = true;
		_value = value;
	}

	public NullableFloat(Float value)
	{
		if (value != null)
		{
			_hasValue = true;
			_value = value.floatValue();
		}
	}

	@Override
	public String toString()
	{
		return String.valueOf(getValueOrDefault());
	}

}
