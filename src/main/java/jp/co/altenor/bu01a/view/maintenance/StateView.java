/*
 * Shows the live state of one maintenance item in a window whose content layout is swapped per
 * item. setContentViewWithLayoutId replaces the content and finds its pedal position bar, if the
 * layout has one. Each setter writes only to value views that exist in the current content, so a
 * setter for another item does nothing. setPedalPositionCount builds the bar with one coloured
 * child per position, and setPedalPosition moves the highlight from the remembered position to the
 * new one.
 */
package jp.co.altenor.bu01a.view.maintenance;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.TextFormat;
import jp.co.altenor.bu01a.ValueTool;
import jp.co.altenor.bu01a.hardware.info.HardwareInfo;

/**
 * メンテナンス画面で一つの項目の状態を表示するウインドウです。
 * レイアウトの子に、ID title のTextView、ID content の内容の親、ID okButton のOKボタンが必要です。
 * 内容のレイアウトは項目ごとに違い、セッターはその内容にある値のビューだけに表示します。
 *
 */
public class StateView extends LinearLayout
{
	/** 値が無い時の表示 */
	private static final String NO_VALUE = "--";
	/** パーセントの書式 */
	private static final String PERCENTf = "%.0f";
	/** 最大トルクの書式 */
	private static final String MAX_TORQUEf = "%.2f";

	/** タイトルのビュー */
	private TextView _titleView;
	/** 内容の親 */
	private ViewGroup _contentBase;
	/** OKボタン */
	private View _okButton;

	/** ペダル位置の列。位置ごとに一つの子 */
	private LinearLayout _pedalPositionBar;
	/** 表示しているペダル位置。無ければ-1 */
	private int _pedalPos = -1;

	public StateView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		_titleView = (TextView)findViewById(R.id.title);
		_contentBase = (ViewGroup)findViewById(R.id.content);
		_okButton = findViewById(R.id.okButton);
	}

	public void setTitle(int resId)
	{
		_titleView.setText(resId);
	}

	/**
	 * 内容のレイアウトを設定します。
	 *
	 * @param layoutId 内容のレイアウトのリソースID
	 */
	public void setContentViewWithLayoutId(int layoutId)
	{
		// The old content is removed first, so only one item's views sit under the content parent
		// and lookups by ID can't reach stale views.
		_contentBase.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutId, _contentBase, true);

		// The bar is null when the new content has none, and the pedal methods then return at
		// once. Looking it up again also drops the bar of the previous content.
		_pedalPositionBar = (LinearLayout)_contentBase.findViewById(R.id.pedalPositionBar);
	}

	/**
	 * OKボタンのクリックのリスナーを設定します。
	 *
	 * @return OKボタンのID
	 */
	public int setOkButtonOnClickListener(View.OnClickListener listener)
	{
		_okButton.setOnClickListener(listener);
		return _okButton.getId();
	}

	/**
	 * ペダル位置の数を設定し、位置の列を作ります。
	 *
	 * @param count 位置の数
	 * @param width 列の幅（ピクセル）
	 * @param height 列の高さ（ピクセル）
	 */
	public void setPedalPositionCount(int count, int width, int height)
	{
		if (_pedalPositionBar == null) return;

		_pedalPositionBar.removeAllViews();
		for (int i = 0; i < count; i++) {
			View cell = new View(getContext());
			cell.setBackgroundResource(R.color.maintenancePedalPositionOff);
			// Widths use integer division: 100 px over 3 positions gives 33 px each, leaving 1 px
			// unused. With count 0 or less the loop does not run, so no division happens.
			_pedalPositionBar.addView(cell, new LinearLayout.LayoutParams(width / count, height));
		}
		// Every new cell starts off, so nothing is lit and the next setPedalPosition has no cell
		// to switch off.
		_pedalPos = -1;
	}

	/**
	 * ペダル位置を表示します。
	 *
	 * @param pedalPos ペダル位置（0から位置の数-1）。範囲外は位置無し
	 */
	public void setPedalPosition(short pedalPos)
	{
		if (_pedalPositionBar == null) return;

		// The number is shown only for a position inside the bar's children; otherwise "--" is
		// shown.
		setValueText(R.id.pedalPosition, (pedalPos >= 0 && pedalPos < _pedalPositionBar.getChildCount()) ? Integer.toString(pedalPos) : NO_VALUE);

		// The previously lit cell is switched off before the new one is lit, and the helper
		// ignores out-of-range positions. For example, in a 5-cell bar, moving from 2 to 5 only
		// turns cell 2 off and shows "--".
		setPedalPositionCellColor(_pedalPos, R.color.maintenancePedalPositionOff);
		setPedalPositionCellColor(pedalPos, R.color.maintenancePedalPosition);
		// The raw value is stored even when it is out of range, because the helper checks the
		// range again when it is switched off.
		_pedalPos = pedalPos;
	}

	private void setPedalPositionCellColor(int pedalPos, int colorResId)
	{
		if (pedalPos >= 0 && pedalPos < _pedalPositionBar.getChildCount()) {
			_pedalPositionBar.getChildAt(pedalPos).setBackgroundResource(colorResId);
		}
	}

	/**
	 * 心拍数を表示します。拍動を受けたか、センサーの状態が変わった時だけ表示を変えます。
	 *
	 * @param heartRate 心拍数（bpm）
	 * @param state センサーの状態（0:正常, -1, -2:エラー, -3:未接続）
	 * @param isFixed 拍動を受けたか
	 * @param isChanged センサーの状態が変わったか
	 */
	public void setHeartRate(float heartRate, short state, boolean isFixed, boolean isChanged)
	{
		// Without a new beat or a sensor state change, the shown text is left as is.
		if (!isFixed && !isChanged) return;

		setValueText(R.id.heartRate, ValueTool.createHeartRateString(heartRate, state));
	}

	/**
	 * @param temperature ステーター温度（℃）。負の値で無し
	 */
	public void setStaterTemperature(float temperature)
	{
		setValueText(R.id.staterTemperature, createTemperatureString(temperature));
	}

	/**
	 * @param temperature ローター温度（℃）。負の値で無し
	 */
	public void setRotorTemperature(float temperature)
	{
		setValueText(R.id.rotorTemperature, createTemperatureString(temperature));
	}

	private static String createTemperatureString(float temperature)
	{
		// A negative temperature means no reading and shows "--"; 0 ℃ and above are formatted.
		return (temperature < 0f) ? NO_VALUE : ValueTool.createStringFloat(TextFormat.TEMPERATURE, temperature);
	}

	/**
	 * センサーの接続状態を表示します。
	 *
	 * @param sensorConnection bit0:ウェイトスライダーのセンサー, bit1:ペダルのセンサーが接続
	 */
	public void setSensorConnection(int sensorConnection)
	{
		// Each mask keeps one bit, so 0x03 shows both sensors connected and 0x02 only the pedal
		// sensor.
		setValueText(R.id.weightMachineSensor, createConnectionString(sensorConnection & 0x01));
		setValueText(R.id.pedalSensor, createConnectionString(sensorConnection & 0x02));
	}

	private String createConnectionString(int bit)
	{
		return getResources().getString((bit != 0) ? R.string.maintenanceSensorConnected : R.string.maintenanceSensorNotConnected);
	}

	/**
	 * バッテリーの状態を表示します。
	 *
	 * @param level 残量の割合（0から1）
	 * @param health BatteryManager.BATTERY_HEALTH_*
	 * @param chargingStatus BatteryManager.BATTERY_STATUS_*
	 */
	public void setBatteryState(float level, int health, int chargingStatus)
	{
		// level is a fraction, so 0.734 becomes 73.4 and prints as "73" with "%.0f".
		setValueText(R.id.batteryLevel, ValueTool.createStringFloat(PERCENTf, level * 100f));
		setValueText(R.id.batteryHealth, getArrayText(R.array.batteryHealths, health));
		setValueText(R.id.batteryStatus, getArrayText(R.array.batteryStatuses, chargingStatus));
	}

	/**
	 * 1から始まる値の文字列を取得します。範囲外は先頭（不明）です。
	 */
	private String getArrayText(int arrayResId, int value)
	{
		String[] texts = getResources().getStringArray(arrayResId);
		// BatteryManager's health and status constants start at 1, so value 1 maps to the first
		// entry. Value 3 gives texts[2], while 0 or anything past the array gives texts[0].
		return texts[(value >= 1 && value <= texts.length) ? value - 1 : 0];
	}

	/**
	 * 機器の情報を表示します。
	 *
	 * @param info 機器の情報
	 */
	public void setup(HardwareInfo info)
	{
		setValueText(R.id.hardwareCategory, Integer.toString(info.getCategory()));
		setValueText(R.id.maxTorque, ValueTool.createStringFloat(MAX_TORQUEf, info.getKPMaxTorque()));
		setValueText(R.id.maxPower, Integer.toString(info.getMaxPower()));
	}

	/**
	 * 内容に値のビューがあれば、文字列を表示します。
	 */
	private void setValueText(int id, String text)
	{
		// The search is limited to the content parent, and a missing view is skipped, so every
		// setter can be called whatever content is shown.
		TextView view = (TextView)_contentBase.findViewById(id);
		if (view != null) {
			view.setText(text);
		}
	}
}
