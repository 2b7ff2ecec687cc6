/*
 * Text input value with no initial value: it starts null, and reset sets it back to null.
 */
package jp.co.altenor.bu01a.data.value.set;

public class StringValueSet extends ValueSet
{
	private String _value;

	@Override
	public int getValueType()						{ return VALUE_TYPE_STRING; }
	public String getValue()						{ return _value; }

	public void setValue(String value)
	{
		_value = value;
		valueChanged();
	}

	@Override
	public void reset()
	{
		_value = null;
	}
}
