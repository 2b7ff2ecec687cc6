package jp.co.altenor.bu01a.data.value.set;

/**
 * An int value with its range and initial value. setValue stores as given (callers may set the
 * range right after it); setMinMax and setAdjustedValue bring the value into the range.
 */
public class IntValueSet extends ValueSet
{
	private int _value;
	private int _min;
	private int _max;
	private int _initValue;

	public IntValueSet(int min, int max, int initValue)
	{
		_min = min;
		_max = max;
		_initValue = initValue;
		_value = initValue;
	}

	public static IntValueSet create(int min, int max, int initValue)
	{
		return new IntValueSet(min, max, initValue);
	}

	@Override
	public int getValueType()						{ return VALUE_TYPE_INT; }
	public int getValue()							{ return _value; }
	public int getMin()								{ return _min; }
	public int getMax()								{ return _max; }
	public int getInitValue()						{ return _initValue; }
	public void setInitValue(int initValue)			{ _initValue = initValue; }

	public void setValue(int value)
	{
		_value = value;
		valueChanged();
	}

	public void setMinMax(int min, int max)
	{
		_min = min;
		_max = max;
		_value = Math.max(min, Math.min(max, _value));
	}

	public int setAdjustedValue(int value)
	{
		setValue(Math.max(_min, Math.min(_max, value)));
		return _value;
	}

	@Override
	public void reset()
	{
		_value = Math.max(_min, Math.min(_max, _initValue));
	}
}
