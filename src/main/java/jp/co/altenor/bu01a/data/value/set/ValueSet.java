package jp.co.altenor.bu01a.data.value.set;

/**
 * One input value of a mode. The value type is 1 for int, 2 for float, 3 for boolean and 4 for
 * text. An invalid set stands for "not set".
 */
public abstract class ValueSet
{
	public static final int
		VALUE_TYPE_INT = 1,
		VALUE_TYPE_FLOAT = 2,
		VALUE_TYPE_BOOL = 3,
		VALUE_TYPE_STRING = 4;

	/** Limit states: 0 inside the range, bit 1 at the minimum, bit 2 at the maximum. */
	public static final int
		LIMIT_STATE_NONE = 0,
		LIMIT_STATE_MIN = 1,
		LIMIT_STATE_MAX = 2;

	private boolean _invalid;
	private boolean _valueChanged;

	public abstract int getValueType();

	/** Sets the value back to its initial one. */
	public abstract void reset();

	public boolean isInvalid()						{ return _invalid; }
	public void setInvalid(boolean invalid)			{ _invalid = invalid; }
	public boolean isValueChanged()					{ return _valueChanged; }
	public void resetValueChanged()					{ _valueChanged = false; }

	protected void valueChanged()
	{
		_valueChanged = true;
	}

	public IntValueSet getIntValueSet()
	{
		return (this instanceof IntValueSet) ? (IntValueSet)this : null;
	}

	public FloatValueSet getFloatValueSet()
	{
		return (this instanceof FloatValueSet) ? (FloatValueSet)this : null;
	}

	public BoolValueSet getBoolValueSet()
	{
		return (this instanceof BoolValueSet) ? (BoolValueSet)this : null;
	}
}
