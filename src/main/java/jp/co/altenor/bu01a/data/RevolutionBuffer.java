package jp.co.altenor.bu01a.data;

import jp.co.altenor.bu01a.hardware.HardwareTimeController;

/**
 * The last few sensor counts and their times, from which the rpm is computed as
 * (sensors / sensors per turn) / (time / one minute). Times are the bicycle's assembled times
 * (1 s = 1 << 15), as HardwareBicycleController hands them in.
 */
public class RevolutionBuffer
{
	private int[] _times;
	private int[] _counts;
	private int _sensorsPerRevolution;
	private int _index;
	private int _size;

	public RevolutionBuffer(int size, int sensorsPerRevolution)
	{
		_times = new int[size];
		_counts = new int[size];
		_sensorsPerRevolution = sensorsPerRevolution;
	}

	public void clear()
	{
		_index = 0;
		_size = 0;
	}

	public void add(int diffTime, int diffSensorCount)
	{
		_times[_index] = diffTime;
		_counts[_index] = diffSensorCount;
		_index = (_index + 1) % _times.length;
		_size = Math.min(_size + 1, _times.length);
	}

	public float createRpm()
	{
		long time = 0;
		long counts = 0;

		for (int i = 0; i < _size; i++)
		{
			time += _times[i];
			counts += _counts[i];
		}
		if (time <= 0 || _sensorsPerRevolution <= 0)
		{
			return 0.0f;
		}
		return (counts * (float)HardwareTimeController.ASSEMBLED_MINUTES) / (_sensorsPerRevolution * time);
	}
}
