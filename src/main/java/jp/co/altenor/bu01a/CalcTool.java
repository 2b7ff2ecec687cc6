package jp.co.altenor.bu01a;

import android.content.res.Resources;

/**
 * Unit conversions. Torque in kp is the force on a 6 m per turn roll, so 1 kp gives
 * 9.80665 * 6 / (2 * PI) Nm, and power = torque (Nm) * angular speed.
 * The ints handed between the hardware and the data lists hold rpm and heart rate in 0.1 units.
 */
public class CalcTool
{
	private static final float GRAVITY = 9.80665f;
	private static final float METER_PER_TURN = 6.0f;
	private static final float NM_PER_KP = (float)(GRAVITY * METER_PER_TURN / (2 * Math.PI));
	private static final float JOULE_PER_CALORIE = 4.184f;
	/** The body's efficiency: the machine's calorie counts the work divided by it. */
	private static final float BODY_EFFICIENCY = 0.25f;
	private static final float INT_UNIT = 10.0f;

	private static float _density = 1.0f;

	public static void init(Resources res)
	{
		_density = res.getDisplayMetrics().density;
	}

	//////////////////////////////////////////////////////////////////
	// Torque, Power
	//////////////////////////////////////////////////////////////////

	public static float convertKpToNm(float kp)
	{
		return kp * NM_PER_KP;
	}

	public static float convertNmToKp(float nm)
	{
		return nm / NM_PER_KP;
	}

	public static float createPowerWithKpRpm(float kp, float rpm)
	{
		// For example 1 kp at 60 rpm moves 6 m/s, which is 58.8 W.
		return kp * GRAVITY * METER_PER_TURN * rpm / 60.0f;
	}

	public static float createKpWithPowerRpm(float power, float rpm)
	{
		// At 0 rpm no torque gives the power, so 0 is returned.
		return (rpm <= 0.0f) ? 0.0f : power * 60.0f / (GRAVITY * METER_PER_TURN * rpm);
	}

	public static float createKpWithWeightWattTorque(float weightKg, float wattTorque)
	{
		// wattTorque is the load in percent of the body weight: 7.5 with 60 kg gives 4.5 kp.
		return weightKg * wattTorque / 100.0f;
	}

	//////////////////////////////////////////////////////////////////
	// Heart rate
	//////////////////////////////////////////////////////////////////

	public static int createHRmax(int age)
	{
		return 220 - age;
	}

	public static float convertIntHeartRateToFloat(int heartRate)
	{
		return heartRate / INT_UNIT;
	}

	public static int convertFloatHeartRateToInt(float heartRate)
	{
		return Math.round(heartRate * INT_UNIT);
	}

	//////////////////////////////////////////////////////////////////
	// Time
	//////////////////////////////////////////////////////////////////

	public static float convertMillisToSecond(int millis)
	{
		return millis / 1000.0f;
	}

	public static int convertSecondToMillis(float second)
	{
		return Math.round(second * 1000.0f);
	}

	public static int convertSecondToMillis(int second)
	{
		return second * 1000;
	}

	//////////////////////////////////////////////////////////////////
	// RPM
	//////////////////////////////////////////////////////////////////

	public static short convertIntRpmToShort(int rpm)
	{
		return (short)Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, rpm));
	}

	public static float convertShortRpmToFloat(short rpm)
	{
		return rpm / INT_UNIT;
	}

	public static int convertFloatRpmToInt(float rpm)
	{
		return Math.round(rpm * INT_UNIT);
	}

	//////////////////////////////////////////////////////////////////
	// Energy
	//////////////////////////////////////////////////////////////////

	public static float convertJouleToCalorie(float joule)
	{
		return joule / JOULE_PER_CALORIE;
	}

	public static float convertCalorieToJoule(float calorie)
	{
		return calorie * JOULE_PER_CALORIE;
	}

	public static float convertWorkForMachine(float work)
	{
		return work / BODY_EFFICIENCY;
	}

	public static double convertWorkForMachine(double work)
	{
		return work / BODY_EFFICIENCY;
	}

	//////////////////////////////////////////////////////////////////
	// Display
	//////////////////////////////////////////////////////////////////

	public static float convertFloatDpToPx(float dp)
	{
		return dp * _density;
	}

	public static int convertIntDpToPx(int dp)
	{
		return Math.round(dp * _density);
	}
}
