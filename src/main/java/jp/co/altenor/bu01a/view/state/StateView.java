package jp.co.altenor.bu01a.view.state;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.altenor.bu01a.CommonResources;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.TextFormat;
import jp.co.altenor.bu01a.ValueTool;
import jp.co.altenor.bu01a.activities.ActivityDefine;
import jp.co.altenor.lib.lang.PrimitiveTextConverter;

/**
 * 状態トレイに並ぶ状態ビューです。時間、回転数、心拍数、カロリー、負荷のどれか一つを表示します。
 * 種別は属性 stateType（無い場合はボタン）で決まり、奇数の種別（3〜11）は目標も表示し、クリックで目標を設定できます。
 * レイアウト view_state の title、value、unit、target を子に持ちます。負荷はTorqueStateViewで表示します。
 *
 */
public class StateView extends LinearLayout
{
	/**
	 * 状態ビューのクリックのリスナーです。
	 *
	 */
	public interface OnStateViewClickListener
	{
		/**
		 * 状態ビューがクリックされました。
		 *
		 * @param stateView 状態ビュー
		 */
		void onStateViewClick(StateView stateView);
	}

	/** 種別：負荷 */
	private static final int TYPE_TORQUE = 0;
	/** 種別：時間（分秒） */
	private static final int TYPE_TIME_MINUTE = 2;
	/** 種別：時間（分秒）、目標は編集可 */
	private static final int TYPE_TIME_MINUTE_EDITABLE = 3;
	/** 種別：時間（秒） */
	private static final int TYPE_TIME_SECOND = 4;
	/** 種別：時間（秒）、目標は編集可 */
	private static final int TYPE_TIME_SECOND_EDITABLE = 5;
	/** 種別：回転数 */
	private static final int TYPE_RPM = 6;
	/** 種別：回転数、しきい値は編集可 */
	private static final int TYPE_RPM_EDITABLE = 7;
	/** 種別：心拍数 */
	private static final int TYPE_HEART_RATE = 8;
	/** 種別：心拍数、最大心拍数は編集可 */
	private static final int TYPE_HEART_RATE_EDITABLE = 9;
	/** 種別：カロリー */
	private static final int TYPE_CALORIE = 10;
	/** 種別：カロリー、目標は編集可 */
	private static final int TYPE_CALORIE_EDITABLE = 11;
	/** 種別：ボタン */
	private static final int TYPE_BUTTON = 13;

	/** 値が無い時の表示 */
	private static final String NO_VALUE = "--";

	/** 種別 */
	private int _type;
	/** スタイル（0:時間, 1:回転数, 2:心拍数, 3:カロリー, 4:負荷, -1:なし） */
	private int _style;
	/** 時間の文字列変換 */
	private PrimitiveTextConverter _timeConverter;

	/** 値のビュー */
	private TextView _valueView;
	/** 目標のビュー */
	private TextView _targetView;

	/**
	 * 入力タグから、その値を表示する状態ビューのスタイルを取得します。
	 *
	 * @param inputTag 入力タグ
	 * @return スタイル。該当するものが無い場合は-1
	 */
	public static int getStyleWithInputTag(int inputTag)
	{
		switch (inputTag) {
		case ActivityDefine.INPUT_TAG_TARGET_TIME: return 0;	// 目標時間
		case ActivityDefine.INPUT_TAG_THRESHOLD_RPM: return 1;	// 回転数しきい値
		case ActivityDefine.INPUT_TAG_MAX_HEART_RATE: return 2;	// 最大心拍数
		case ActivityDefine.INPUT_TAG_TARGET_CALORIE: return 3;	// 目標カロリー
		default: return -1;
		}
	}

	/**
	 * 種別を取得します。
	 *
	 * @return 種別（0:負荷, 2/3:時間（分秒）, 4/5:時間（秒）, 6/7:回転数, 8/9:心拍数, 10/11:カロリー, 13:ボタン。奇数は目標を編集可）
	 */
	public int getType()
	{
		return _type;
	}

	/**
	 * スタイルを取得します。
	 *
	 * @return スタイル（0:時間, 1:回転数, 2:心拍数, 3:カロリー, 4:負荷, -1:なし）
	 */
	int getStyle()
	{
		return _style;
	}

	/**
	 * 目標を編集できるかを返します。
	 *
	 * @return 編集できるか
	 */
	public boolean isEditable()
	{
		switch (_type) {
		case TYPE_TIME_MINUTE_EDITABLE:
		case TYPE_TIME_SECOND_EDITABLE:
		case TYPE_RPM_EDITABLE:
		case TYPE_HEART_RATE_EDITABLE:
		case TYPE_CALORIE_EDITABLE:
			return true;
		default:
			return false;
		}
	}

	/**
	 * 運動で変わる値（時間、回転数、カロリー）を初期表示に戻します。心拍数と負荷はそのままです。
	 */
	public void initValue()
	{
		// The torque keeps the program's torque at time 0, and the heart rate is the sensor's.
		switch (_style) {
		case 0: setTimeMillis(-1); break;
		case 1: setRPM(0); break;
		case 3: setCalorie(-1f); break;
		}
	}

	/**
	 * 経過時間をセットします。
	 *
	 * @param millis 経過時間（ミリ秒）。-1で未設定
	 */
	public void setTimeMillis(int millis)
	{
		_valueView.setText(millis < 0 ? NO_VALUE : _timeConverter.convertInteger(millis / 1000));
	}

	/**
	 * カロリーをセットします。
	 *
	 * @param calorie カロリー（kcal）。負の値で未設定
	 */
	public void setCalorie(float calorie)
	{
		_valueView.setText(calorie < 0f ? NO_VALUE : ValueTool.createStringFloat(TextFormat.CALORIEf, calorie));
	}

	/**
	 * 回転数をセットします。
	 *
	 * @param rpm 回転数（rpm）
	 */
	public void setRPM(int rpm)
	{
		_valueView.setText(String.format(TextFormat.RPM, rpm));
	}

	/**
	 * 心拍数をセットします。拍動を受けたか、センサーの状態が変わった時だけ表示を変えます。
	 *
	 * @param heartRate 心拍数（bpm）
	 * @param status センサーの状態（0:正常, -1, -2:エラー, -3:未接続）
	 * @param isFixed 拍動を受けたか
	 * @param isChanged センサーの状態が変わったか
	 */
	public void setHeartRate(float heartRate, int status, boolean isFixed, boolean isChanged)
	{
		if (!isFixed && !isChanged) return;

		_valueView.setText(ValueTool.createHeartRateString(heartRate, status));
	}

	/**
	 * 最大心拍数をセットします。
	 *
	 * @param maxHeartRate 最大心拍数（bpm）。-1で未設定
	 */
	public void setMaxHeartRate(int maxHeartRate)
	{
		setTargetText(R.string.stateMaxFormat, maxHeartRate < 0 ? null : String.format(TextFormat.BPM, maxHeartRate));
	}

	/**
	 * 目標時間をセットします。
	 *
	 * @param second 目標時間（秒）。負の値で未設定
	 */
	public void setTargetTime(float second)
	{
		setTargetText(R.string.stateTargetFormat, second < 0f ? null : _timeConverter.convertFloat(second));
	}

	/**
	 * 回転数のしきい値をセットします。
	 *
	 * @param rpm 回転数のしきい値（rpm）
	 */
	public void setTargetRPM(int rpm)
	{
		setTargetText(R.string.stateThresholdFormat, String.format(TextFormat.RPM, rpm));
	}

	/**
	 * 目標カロリーをセットします。
	 *
	 * @param calorie 目標カロリー（kcal）。負の値で未設定
	 */
	public void setTargetCalorie(float calorie)
	{
		setTargetText(R.string.stateTargetFormat, calorie < 0f ? null : ValueTool.createStringFloat(TextFormat.CALORIEf, calorie));
	}

	/**
	 * 値の文字列をセットします。
	 *
	 * @param text 文字列
	 */
	void setValueText(String text)
	{
		_valueView.setText(text);
	}

	/**
	 * 目標の文字列をセットします。
	 *
	 * @param formatResId 書式の文字列リソースID
	 * @param value 値の文字列。nullで未設定
	 */
	private void setTargetText(int formatResId, String value)
	{
		_targetView.setText(getResources().getString(formatResId, value == null ? NO_VALUE : value));
	}

	/**
	 * 種別から、スタイル、タイトル、単位を決めて子を準備します。
	 *
	 * @param context コンテキスト
	 * @param attrs 属性セット
	 */
	private void prepare(Context context, AttributeSet attrs)
	{
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.StateView);
		_type = ta.getInt(0, TYPE_BUTTON);
		ta.recycle();

		setOrientation(VERTICAL);
		inflate(context, R.layout.view_state, this);
		_valueView = (TextView)findViewById(R.id.value);
		_targetView = (TextView)findViewById(R.id.target);

		// Pairs of types share a style: the even one only shows, the odd one also sets a target.
		int titleResId;
		int unitResId;
		switch (_type) {
		case TYPE_TORQUE:
			_style = 4;
			titleResId = R.string.torque_title;
			unitResId = R.string.kp;
			break;
		case TYPE_TIME_MINUTE:
		case TYPE_TIME_MINUTE_EDITABLE:
		case TYPE_TIME_SECOND:
		case TYPE_TIME_SECOND_EDITABLE:
			_style = 0;
			titleResId = R.string.time_title;
			boolean isSecond = (_type >= TYPE_TIME_SECOND);
			unitResId = isSecond ? R.string.second : R.string.minuteSecond;
			_timeConverter = isSecond ?
					CommonResources.getDefault().getSecondTimeTextConverter() :
					CommonResources.getDefault().getMinuteSecondTimeTextConverter();
			break;
		case TYPE_RPM:
		case TYPE_RPM_EDITABLE:
			_style = 1;
			titleResId = R.string.rpm_title;
			unitResId = R.string.rpm;
			break;
		case TYPE_HEART_RATE:
		case TYPE_HEART_RATE_EDITABLE:
			_style = 2;
			titleResId = R.string.bpm_title;
			unitResId = R.string.bpm;
			break;
		case TYPE_CALORIE:
		case TYPE_CALORIE_EDITABLE:
			_style = 3;
			titleResId = R.string.calorie_title;
			unitResId = R.string.cal;
			break;
		default:
			_style = -1;
			titleResId = R.string.stateButton_title;
			unitResId = -1;
			break;
		}

		((TextView)findViewById(R.id.title)).setText(titleResId);
		TextView unitView = (TextView)findViewById(R.id.unit);
		if (unitResId >= 0) unitView.setText(unitResId);

		_valueView.setText(_style >= 0 ? NO_VALUE : null);
		// Only the views that set a target, and the button, answer a click.
		boolean clickable = isEditable() || _style < 0;
		setClickable(clickable);
		if (clickable) {
			setBackgroundResource(R.drawable.background_state_view);
		}
	}

	public StateView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		prepare(context, attrs);
	}
}
