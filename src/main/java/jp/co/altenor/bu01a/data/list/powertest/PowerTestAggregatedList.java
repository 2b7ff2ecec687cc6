/*
 * Builds the power-test graph data from step results. It fits a least-squares line of maximum RPM
 * against torque over the valid steps. It evaluates that line at each whole torque from 0 to
 * floor(maxTorque), making one PowerTestResultGraphData per torque. It then scans the fitted curve
 * in 0.1 steps around the best whole-torque point to find the peak torque and power. Everything is
 * computed in the constructor, and the getters only read it.
 */
package jp.co.altenor.bu01a.data.list.powertest;

import java.util.Arrays;

import jp.co.altenor.bu01a.CalcTool;

public class PowerTestAggregatedList
{
	private PowerTestResultGraphData[] _torquedDataArray;

	private float _firstRpm;
	private float _lastRpm;
	private float _maxTorque;
	private float _maxPower;

	//////////////////////////////////////////////////////////////////
	// Public Methods
	//////////////////////////////////////////////////////////////////

	public PowerTestAggregatedList(PowerTestStepResultList resultList, float maxTorque)
	{
		// 最大アナログトルクを圧縮して、整数にする
		int size = ((int)Math.floor(maxTorque)) + 1;
		// Each slot holds the max RPM of the last valid step whose rounded torque lands there; for
		// example, torque 2.6 fills slot 3. Slots never hit stay NaN, which
		// PowerTestResultGraphData reports as not valid.
		float[] mapped_rpm_array = new float[size];

		Arrays.fill(mapped_rpm_array, Float.NaN);

		//======================================================================
		// 最小二乗法でa,bを求める
		// RPM = (aKp) + b
		//======================================================================

		int list_count = resultList.getCount();

		int valid_count = 0;
		float maxTorque_avr = 0F;
		float maxRpm_avr = 0F;

		// 平均値を求める
		for (int iLoop = 0; iLoop < list_count; iLoop++)
		{
			PowerTestStepResult result = resultList.getStepResultAtIndex(iLoop);

			if (result.isValid())
			{
				float torque = result.getTorque();

				maxTorque_avr += torque;

				float maxRpm = result.getMaxRpm();

				maxRpm_avr += maxRpm;

				valid_count++;

				int index = Math.round(torque);

				if (index >= 0  &&  index < size)
				{
					mapped_rpm_array[index] = maxRpm;
				}
			}
		}

		float a, b;

		// With no valid step the line is flat at RPM 0. When every valid torque is equal, sumXX is
		// 0 and a becomes 0, so the line is flat at the mean RPM.
		if (valid_count == 0)
		{
			a = b = 0;
		}
		else
		{
			maxTorque_avr /= valid_count;
			maxRpm_avr /= valid_count;

			float sumXY = 0.0f;
			float sumXX = 0.0f;

			for (int iLoop = 0; iLoop < list_count; iLoop++)
			{
				PowerTestStepResult result = resultList.getStepResultAtIndex(iLoop);

				if (result.isValid())
				{
					float x = result.getTorque() - maxTorque_avr;
					float y = result.getMaxRpm() - maxRpm_avr;

					sumXY += (x * y);
					sumXX += (x * x);
				}
			}

			if (sumXX == 0.0f) { a = 0F; } else { a = sumXY / sumXX; }
			b = (-a * maxTorque_avr) + maxRpm_avr;
		}

		//======================================================================
		// データを作成する
		//======================================================================

		_torquedDataArray = new PowerTestResultGraphData[size];

		// データ、最大Kpを求める
		int first_index = size - 1;
		int last_index = -1;
		float maxPower = -Float.MAX_VALUE;

		for (int iLoop = 0; iLoop < size; iLoop++)
		{
			float torque = (float)iLoop;
			float revo = (a * torque) + b;			// 回転数を求める

			// With size 1 only the first branch runs, so _lastRpm keeps its default of 0.
			if      (iLoop == 0)             { _firstRpm = revo; }
			else if (iLoop == first_index)   { _lastRpm = revo; }

			float power = CalcTool.createPowerWithKpRpm(torque, revo);

			// 最大Pを覚えておく
			if (power > maxPower)
			{
				last_index = iLoop;
				maxPower = power;
			}

			_torquedDataArray[iLoop] =
				new PowerTestResultGraphData(torque, power, mapped_rpm_array[iLoop]);
		}

		// より適切な最大Kpを求める
		int min_index = last_index - 1;

		if (++last_index >= size)
		{
			last_index = first_index;
		}

		first_index = 0;

		if (min_index >= 0)
		{
			first_index = min_index;
		}

		first_index *= 10;
		last_index *= 10;

		// Both restart at 0, so a curve with no positive power leaves the peak torque and power at
		// 0.
		maxTorque = 0f;
		maxPower = 0f;

		for (int index=first_index; index<=last_index; index++)
		{
			float torque = (float)index / 10F;
			float power = CalcTool.createPowerWithKpRpm(torque, torque * a + b);

			if (power > maxPower)
			{
				maxTorque = torque;
				maxPower = power;
			}
		}

		_maxTorque = maxTorque;
		_maxPower = maxPower;
	}

	public float getMaxTorque()	{ return _maxTorque; }
	public float getMaxPower()	{ return _maxPower; }
	public float getFirstRpm()	{ return _firstRpm; }
	public float getLastRpm()	{ return _lastRpm; }
	public int getCount()		{ return _torquedDataArray.length; }

	public PowerTestResultGraphData getDataAtIndex(int index)
	{
		return _torquedDataArray[index];
	}
}
