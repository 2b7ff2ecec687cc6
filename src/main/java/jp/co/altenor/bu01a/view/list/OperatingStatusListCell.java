/*
 * A separated list row showing a title and a value, whose text views are found once inflation
 * finishes and are then set through the two setters.
 */
package jp.co.altenor.bu01a.view.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import jp.co.altenor.bu01a.R;

/**
 * 稼働状況のリストのセルです。タイトルと値を表示します。
 * レイアウトの子に、ID title と value のTextViewが必要です。
 *
 */
public class OperatingStatusListCell extends CommonSeparatedView
{
	/** タイトルのビュー */
	private TextView _titleView;
	/** 値のビュー */
	private TextView _valueView;

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		// The views are looked up only here, so the setters need a cell inflated with these
		// children.
		_titleView = (TextView)findViewById(R.id.title);
		_valueView = (TextView)findViewById(R.id.value);
	}

	/**
	 * タイトルを設定します。
	 *
	 * @param resId タイトルの文字列リソースID（負:無し）
	 */
	public void setTitleWithResourceId(int resId)
	{
		// A negative ID clears the title instead of being looked up; 0 and above go to setText as
		// a string resource ID.
		if (resId < 0) {
			_titleView.setText(null);
		} else {
			_titleView.setText(resId);
		}
	}

	/**
	 * 値を設定します。
	 *
	 * @param value 値の文字列
	 */
	public void setValue(String value)
	{
		_valueView.setText(value);
	}

	public OperatingStatusListCell(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public OperatingStatusListCell(Context context)
	{
		super(context);
	}
}
