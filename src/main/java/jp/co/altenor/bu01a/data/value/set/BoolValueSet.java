/*
 * Boolean input value that remembers its initial value; setValue marks the set changed, while
 * reset restores the initial value without touching the changed or invalid flags.
 */
package jp.co.altenor.bu01a.data.value.set;

public class BoolValueSet extends ValueSet
{
	private boolean _value;
	private boolean _initValue;

	public BoolValueSet(boolean initValue)
	{
		_initValue = initValue;
		_value = initValue;
	}

	@Override
	public int getValueType()						{ return VALUE_TYPE_BOOL; }
	public boolean getValue()						{ return _value; }

	public void setValue(boolean value)
	{
		_value = value;
		valueChanged();
	}

	@Override
	public void reset()
	{
		_value = _initValue;
	}
}
