/*
 * Holds one app-wide set of shared text converters and step data, built by initDefault and read
 * through getDefault, which returns null until initDefault has run. Every getter returns the same
 * instance on each call, so all screens share these objects.
 */
package jp.co.altenor.bu01a;

import android.content.res.Resources;

import jp.co.altenor.bu01a.input.data.step.InputFloatStepData;
import jp.co.altenor.bu01a.input.data.step.InputIntegerStepData;
import jp.co.altenor.lib.lang.FloatTextConverter;
import jp.co.altenor.lib.lang.IntegerTextConverter;
import jp.co.altenor.lib.lang.PrimitiveTextConverter;
import jp.co.altenor.lib.lang.StringTool;

/**
 * Text converters and input step data shared by the screens. Time values are in seconds.
 */
public class CommonResources
{
	private static CommonResources _default;

	/**
	 * Also serves as the seconds converter, so a time in seconds shows as a plain count such as
	 * "300".
	 */
	private PrimitiveTextConverter _integerTextConverter = new IntegerTextConverter("%d", 0);
	private PrimitiveTextConverter _torqueTextConverter = new FloatTextConverter("%.1f");
	private PrimitiveTextConverter _floatSecond10TimeTextConverter = new FloatTextConverter("%.1f");
	/**
	 * false shows whole minutes only; the next instance, built with true, adds the seconds.
	 */
	private PrimitiveTextConverter _minuteTimeTextConverter = new TimeTextConverter(false);
	private PrimitiveTextConverter _minuteSecondTimeTextConverter = new TimeTextConverter(true);

	private InputIntegerStepData _oneIntegerStepData = InputIntegerStepData.create("+", "+1", "-", "-1", 1);
	private InputIntegerStepData _oneTenIntegerStepData = InputIntegerStepData.create("+", "+1", "-", "-1", 1, "+", "+10", "-", "-10", 10);
	private InputFloatStepData _oneTenthOneFloatStepData = InputFloatStepData.create("+", "+0.1", "-", "-0.1", 0.1F, "+", "+1", "-", "-1", 1.0F);
	private InputFloatStepData _oneTenFloatStepData = InputFloatStepData.create("+", "+1", "-", "-1", 1.0F, "+", "+10", "-", "-10", 10.0F);

	/**
	 * Shows seconds as whole minutes ("5" for 300), or as minutes and seconds ("1:05" for 65).
	 */
	private static class TimeTextConverter extends PrimitiveTextConverter
	{
		/**
		 * Fixed at construction; the two time converters differ only in this flag.
		 */
		private boolean _isSecondShown;

		TimeTextConverter(boolean isSecondShown)
		{
			_isSecondShown = isSecondShown;
		}

		@Override
		public String convertInteger(int value)
		{
			// Integer division truncates rather than rounds: 359 seconds shows as "5" in minutes,
			// or as "5:59" with seconds, which are padded to two digits.
			return _isSecondShown ?
				StringTool.format("%d:%02d", value / 60, value % 60) :
				StringTool.format("%d", value / 60);
		}

		@Override
		public String convertFloat(float value)
		{
			// Floats are first rounded to the nearest second, so 59.6 becomes 60 and shows as
			// "1:00" or "1".
			return convertInteger(Math.round(value));
		}
	}

	/**
	 * Private, so instances come only from initDefault.
	 */
	private CommonResources(Resources res)
	{
	}

	public static void initDefault(Resources res)
	{
		// A second call replaces the shared instance; objects already handed out by the old one
		// stay with their callers.
		_default = new CommonResources(res);
	}

	public static CommonResources getDefault()
	{
		return _default;
	}

	public PrimitiveTextConverter getIntegerTextConverter()				{ return _integerTextConverter; }
	public PrimitiveTextConverter getTorqueTextConverter()				{ return _torqueTextConverter; }
	/**
	 * Returns the same object as getIntegerTextConverter.
	 */
	public PrimitiveTextConverter getSecondTimeTextConverter()			{ return _integerTextConverter; }
	public PrimitiveTextConverter getMinuteTimeTextConverter()			{ return _minuteTimeTextConverter; }
	public PrimitiveTextConverter getMinuteSecondTimeTextConverter()	{ return _minuteSecondTimeTextConverter; }
	public PrimitiveTextConverter getFloatSecond10TimeTextConverter()	{ return _floatSecond10TimeTextConverter; }

	/** Steps of 1. */
	public InputIntegerStepData getOneIntegerStepData()					{ return _oneIntegerStepData; }
	/** Steps of 1 and 10. */
	public InputIntegerStepData getOneTenIntegerStepData()				{ return _oneTenIntegerStepData; }
	/** Steps of 0.1 and 1. */
	public InputFloatStepData getOneTenthOneFloatStepData()				{ return _oneTenthOneFloatStepData; }
	/** Steps of 1 and 10. */
	public InputFloatStepData getOneTenFloatStepData()					{ return _oneTenFloatStepData; }

	/** Formats 0 (seconds), 1 (minutes) and 5 (minutes:seconds); any other gives null. */
	public PrimitiveTextConverter getTimeTextConverterWithTimeFormat(int format)
	{
		switch (format)
		{
		case AppDefine.TIME_FORMAT_SECOND:			return getSecondTimeTextConverter();
		case AppDefine.TIME_FORMAT_MINUTE_1:		return getMinuteTimeTextConverter();
		case AppDefine.TIME_FORMAT_MINUTE_SECOND:	return getMinuteSecondTimeTextConverter();
		default:									return null;
		}
	}
}
