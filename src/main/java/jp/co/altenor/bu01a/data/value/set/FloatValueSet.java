/*
 * Float input value bounded by a minimum and a maximum. setValue stores the value as given, while
 * setAdjustedValue clamps first; both mark the set changed. setMinMax and reset clamp silently,
 * without flagging a change.
 */
package jp.co.altenor.bu01a.data.value.set;

/**
 * A float value with its range and initial value, handled as IntValueSet.
 */
public class FloatValueSet extends ValueSet
{
	private float _value;
	private float _min;
	private float _max;
	private float _initValue;

	public FloatValueSet(float min, float max, float initValue)
	{
		_min = min;
		_max = max;
		_initValue = initValue;
		_value = initValue;
	}

	public static FloatValueSet create(float min, float max, float initValue)
	{
		return new FloatValueSet(min, max, initValue);
	}

	@Override
	public int getValueType()						{ return VALUE_TYPE_FLOAT; }
	public float getValue()							{ return _value; }
	public float getMin()							{ return _min; }
	public float getMax()							{ return _max; }
	public float getInitValue()						{ return _initValue; }

	public void setValue(float value)
	{
		_value = value;
		valueChanged();
	}

	public void setMinMax(float min, float max)
	{
		_min = min;
		_max = max;
		// When the range shrinks, the current value is pulled inside it; the initial value stays
		// as it was and is clamped only by reset.
		_value = Math.max(min, Math.min(max, _value));
	}

	public float setAdjustedValue(float value)
	{
		setValue(Math.max(_min, Math.min(_max, value)));
		return _value;
	}

	/**
	 * Both bits are set when the range is a single point: with min = max = 5, a value of 5 gives
	 * 3. With a range of 0 to 10, a value of 10 gives 2 and a value of -1 gives 1.
	 */
	public int checkValueLimit(float value)
	{
		int state = LIMIT_STATE_NONE;

		if (value <= _min)
		{
			state |= LIMIT_STATE_MIN;
		}
		if (value >= _max)
		{
			state |= LIMIT_STATE_MAX;
		}
		return state;
	}

	public int getValueLimitState()
	{
		return checkValueLimit(_value);
	}

	@Override
	public void reset()
	{
		// The initial value is clamped to the current range, so a maximum lowered below it caps
		// what reset restores.
		_value = Math.max(_min, Math.min(_max, _initValue));
	}
}
