/*
 * Wraps an array of step results together with a weight, built through create. A null array counts
 * as empty, and getStepResultAtIndex returns null for any index outside 0 to getCount()-1 instead
 * of throwing.
 */
package jp.co.altenor.bu01a.data.list.powertest;

public class PowerTestStepResultList
{
	private float _weight;
	private PowerTestStepResult[] _array;

	//////////////////////////////////////////////////////////////////
	// Public Methods
	//////////////////////////////////////////////////////////////////

	private PowerTestStepResultList(float weight)
	{
		_weight = weight;
	}

	private PowerTestStepResultList(PowerTestStepResult[] array, float weight)
	{
		// The array is kept as passed, not copied, so later changes made by the caller show
		// through here.
		_array = array;
		_weight = weight;
	}

	public float getWeight() { return _weight; }

	public int getCount()
	{
		return (_array == null) ? 0 : _array.length;
	}

	public PowerTestStepResult getStepResultAtIndex(int index)
	{
		if (index >= 0  &&  index < getCount())
		{
			return _array[index];
		}

		return null;
	}


	//////////////////////////////////////////////////////////////////
	// Public Static Methods
	//////////////////////////////////////////////////////////////////

	public static PowerTestStepResultList create(PowerTestStepResult[] array, float weight)
	{
		return new PowerTestStepResultList(array, weight);
	}
}
