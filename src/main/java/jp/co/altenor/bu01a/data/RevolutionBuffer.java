package jp.co.altenor.bu01a.data;

/**
 * The last few sensor counts and their times, from which the rpm is computed as
 * (sensors / sensors per turn) / (milliseconds / 60000).
 */
public class RevolutionBuffer
{
	private int[] _millis;
	private int[] _counts;
	private int _sensorsPerRevolution;
	private int _index;
	private int _size;

	public RevolutionBuffer(int size, int sensorsPerRevolution)
	{
		_millis = new int[size];
		_counts = new int[size];
		_sensorsPerRevolution = sensorsPerRevolution;
	}

	public void clear()
	{
		_index = 0;
		_size = 0;
	}

	public void add(int diffMillis, int diffSensorCount)
	{
		_millis[_index] = diffMillis;
		_counts[_index] = diffSensorCount;
		_index = (_index + 1) % _millis.length;
		_size = Math.min(_size + 1, _millis.length);
	}

	public float createRpm()
	{
		long millis = 0;
		long counts = 0;

		for (int i = 0; i < _size; i++)
		{
			millis += _millis[i];
			counts += _counts[i];
		}
		if (millis <= 0 || _sensorsPerRevolution <= 0)
		{
			return 0.0f;
		}
		return (counts * 60000.0f) / (_sensorsPerRevolution * millis);
	}
}
