package jp.co.altenor.bu01a.view.modeenabledsetting;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.data.mode.ModeEnabledData;

/**
 * モード有効化設定のチェックセルです。モード（親）のチェックの下に、その子のチェックを並べます。
 * レイアウトの子に、ID check のCheckBox（親のチェック）が必要です。子のチェックはinitで追加します。
 *
 */
public class CheckedCell extends LinearLayout implements View.OnClickListener
{
	/**
	 * チェックの変更のリスナーです。
	 *
	 */
	public interface OnCheckChangedListener
	{
		/**
		 * 利用者がチェックを切り替えたときに呼ばれます。
		 *
		 * @param cell セル
		 * @param parentIndex 親の番号（setupで渡した位置）
		 * @param childIndex 子の番号（-1:親自身）
		 * @param checked チェックされたか
		 */
		void onCheckChanged(CheckedCell cell, int parentIndex, int childIndex, boolean checked);
	}

	/** 親のチェック */
	private CheckBox _parentCheck;
	/** 子のチェック */
	private CheckBox[] _childChecks;
	/** 親の番号 */
	private int _parentIndex;
	/** リスナー */
	private OnCheckChangedListener _listener;

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		_parentCheck = (CheckBox)findViewById(R.id.check);
		_parentCheck.setOnClickListener(this);
	}

	/**
	 * 子のチェックを用意します。inflateの直後に一度だけ呼びます。
	 *
	 * @param childCount 子の数
	 * @param listener リスナー
	 */
	public void init(int childCount, OnCheckChangedListener listener)
	{
		_listener = listener;
		_childChecks = new CheckBox[childCount];

		// Children look like the parent check, indented below it.
		int indent = getResources().getDimensionPixelSize(R.dimen.cellChildIndent);
		for (int i = 0; i < childCount; i++) {
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.leftMargin = indent;
			CheckBox cb = new CheckBox(getContext());
			cb.setTextColor(_parentCheck.getTextColors());
			cb.setTextSize(TypedValue.COMPLEX_UNIT_PX, _parentCheck.getTextSize());
			cb.setButtonTintList(_parentCheck.getButtonTintList());
			cb.setOnClickListener(this);
			addView(cb, lp);
			_childChecks[i] = cb;
		}
	}

	/**
	 * モードとその子のタイトルとチェックを表示します。
	 *
	 * @param data モード有効化データ
	 * @param position 親の番号（リスナーに渡します）
	 */
	public void setup(ModeEnabledData data, int position)
	{
		_parentIndex = position;

		_parentCheck.setText(data.getTitle());
		_parentCheck.setChecked(data.isEnabled());

		for (int i = 0; i < _childChecks.length; i++) {
			ModeEnabledData child = data.getChildAtIndex(i);
			_childChecks[i].setText(child.getTitle());
			_childChecks[i].setChecked(child.isEnabled());
		}
	}

	@Override
	public void onClick(View v)
	{
		// A click has already toggled the check box, so isChecked is the new state.
		int childIndex = -1;
		for (int i = 0; i < _childChecks.length; i++) {
			if (_childChecks[i] == v) childIndex = i;
		}

		if (_listener != null) {
			_listener.onCheckChanged(this, _parentIndex, childIndex, ((CheckBox)v).isChecked());
		}
	}

	public CheckedCell(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CheckedCell(Context context)
	{
		super(context);
	}
}
