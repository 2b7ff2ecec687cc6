/*
 * Static helpers that turn measured values into display strings. NaN gives null instead of text. A
 * global debug flag switches float and double output to the raw toString form at full precision.
 * Heart rate maps error states to fixed strings, and the title and unit join as "title[unit]".
 */
package jp.co.altenor.bu01a;

import android.content.res.Resources;

//==============================
//値ツールクラス

public class ValueTool {

	//==============================
	//パブリッククラスメソッド

	private static boolean _isDebug;
	
	public static String createStringFloat (String formatString, float value) {

		// Callers must handle a null result for NaN.
		if (Float.isNaN(value)) {
			return null;
		}

		// In debug mode 12.345f shows as "12.345" instead of "12" with %.0f. Normal output uses
		// the default locale, so the decimal separator may be a comma.
		return _isDebug
				? Float.toString(value)
				: String.format(formatString, value);
	}

	public static String createStringDouble (String formatString, double value) {

		if (Double.isNaN(value)) {
			return null;
		}

		return _isDebug
				? Double.toString(value)
				: String.format(formatString, value);
	}

	//--------
	//心拍数表示文字列を返す。

	public static String createHeartRateString (float heartRate,
			int heartRateErrorType) {

		// Other states fall through to the formatted value, so 72.4 becomes "72".
		switch (heartRateErrorType) {

		case AppDefine.HEART_RATE_STATE_ERROR:
			return "E";

		case AppDefine.HEART_RATE_STATE_SENSOR_DISCONNECT:
			return "-";

		case AppDefine.HEART_RATE_STATE_INVALID:
			return "0";

		}

		return createStringFloat(TextFormat.BPMf, heartRate);

	}

	//--------
	//タイトル・単位テキストを生成する

	public static String createTitleUnitText (String title, String unit) {

		// Both null gives "", only a unit gives "[W]", only a title returns it unchanged, and both
		// give "Power[W]".
		if (title == null) {
			if (unit == null) {
				return "";
			}
			return String.format("[%s]", unit);
		}

		if (unit == null) {
			return title;
		}
		return String.format("%s[%s]", title, unit);

	}

	public static String createTitleUnitText (Resources res,
			int titleId, int unitId) {

		String title = null;
		// A negative resource ID means that part is absent.
		if (titleId >= 0) {
			title = res.getString(titleId);
		}

		String unit = null;
		if (unitId >= 0) {
			unit = res.getString(unitId);
		}

		return createTitleUnitText(title, unit);

	}

	//--------
	//デバッグフラグを取得する

	public static boolean isDebug () {
		return _isDebug;
	}

	//--------
	//デバッグフラグを設定する

	public static void setDebug (boolean sw) {
		_isDebug = sw;
	}

}
