package jp.co.altenor.bu01a.view.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import jp.co.altenor.bu01a.R;

/**
 * スイッチのセルです。タイトル、サブタイトルとスイッチを表示します。
 * レイアウトの子に、ID title と subTitle のTextView、ID switchView のSwitchが必要です。
 *
 */
public class SwitchCell extends LinearLayout
{
	/**
	 * スイッチの変更のリスナーです。
	 *
	 */
	public interface OnSwitchChangeListener
	{
		/**
		 * 利用者がスイッチを切り替えたときに呼ばれます。
		 *
		 * @param cell セル
		 * @param isOn オンか
		 */
		void onSwitchChange(SwitchCell cell, boolean isOn);
	}

	/** タイトルのビュー */
	private TextView _titleView;
	/** サブタイトルのビュー */
	private TextView _subTitleView;
	/** スイッチ */
	private Switch _switch;
	/** 整数タグ */
	private int _intTag;
	/** リスナー */
	private OnSwitchChangeListener _listener;
	/** スイッチの変更をリスナーに伝えます。 */
	private final CompoundButton.OnCheckedChangeListener _switchListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			if (_listener != null) {
				_listener.onSwitchChange(SwitchCell.this, isChecked);
			}
		}
	};

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		_titleView = (TextView)findViewById(R.id.title);
		_subTitleView = (TextView)findViewById(R.id.subTitle);
		_switch = (Switch)findViewById(R.id.switchView);
		_switch.setOnCheckedChangeListener(_switchListener);
	}

	/**
	 * 表示を設定します。スイッチの状態の設定ではリスナーを呼びません。
	 *
	 * @param title タイトル
	 * @param subTitle サブタイトル
	 * @param on スイッチがオンか
	 */
	public void setup(String title, String subTitle, boolean on)
	{
		_titleView.setText(title);
		_subTitleView.setText(subTitle);

		// A recycled cell still carries the previous row's tag, so the listener must not hear this.
		_switch.setOnCheckedChangeListener(null);
		_switch.setChecked(on);
		_switch.setOnCheckedChangeListener(_switchListener);
	}

	/**
	 * 表示を設定します。スイッチの状態の設定ではリスナーを呼びません。
	 *
	 * @param titleResId タイトルの文字列リソースID
	 * @param subTitleResId サブタイトルの文字列リソースID
	 * @param on スイッチがオンか
	 */
	public void setup(int titleResId, int subTitleResId, boolean on)
	{
		setup(getResources().getString(titleResId), getResources().getString(subTitleResId), on);
	}

	/**
	 * 整数タグを設定します。
	 *
	 * @param intTag 整数タグ
	 */
	public void setIntTag(int intTag)
	{
		_intTag = intTag;
	}

	/**
	 * 整数タグを取得します。
	 *
	 * @return 整数タグ
	 */
	public int getIntTag()
	{
		return _intTag;
	}

	/**
	 * スイッチの変更のリスナーを設定します。
	 *
	 * @param listener リスナー
	 */
	public void setOnChangeSaveNeededListener(OnSwitchChangeListener listener)
	{
		_listener = listener;
	}

	public SwitchCell(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SwitchCell(Context context)
	{
		super(context);
	}
}
