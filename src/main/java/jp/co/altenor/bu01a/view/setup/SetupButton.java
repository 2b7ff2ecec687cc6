package jp.co.altenor.bu01a.view.setup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.ValueTool;

/**
 * 設定ボタンです。タイトル[単位]と値の組を表示します。
 * レイアウトの子に、組ごとにID title と value のTextViewが必要です。
 *
 */
public class SetupButton extends LinearLayout
{
	/** 識別子 */
	private int _identifier;
	/** タイトル[単位]のビュー（組の番号順） */
	private TextView[] _titleUnitTextViews;
	/** 値のビュー（組の番号順） */
	private TextView[] _valueTextViews;

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		_titleUnitTextViews = new TextView[] { (TextView)findViewById(R.id.title) };
		_valueTextViews = new TextView[] { (TextView)findViewById(R.id.value) };
	}

	/**
	 * 識別子を設定します。
	 *
	 * @param identifier 識別子
	 */
	public void setIdentifier(int identifier)
	{
		_identifier = identifier;
	}

	/**
	 * 識別子を取得します。
	 *
	 * @return 識別子
	 */
	public int getIdentifier()
	{
		return _identifier;
	}

	/**
	 * タイトル[単位]を設定します。
	 *
	 * @param index 組の番号
	 * @param titleResId タイトルの文字列リソースID（負:無し）
	 * @param unitResId 単位の文字列リソースID（負:無し）
	 */
	public void setTitleUnitTextAtIndex(int index, int titleResId, int unitResId)
	{
		_titleUnitTextViews[index].setText(ValueTool.createTitleUnitText(getResources(), titleResId, unitResId));
	}

	/**
	 * 値の文字列を設定します。
	 *
	 * @param index 組の番号
	 * @param text 値の文字列
	 */
	public void setValueTextAtIndex(int index, String text)
	{
		_valueTextViews[index].setText(text);
	}

	public SetupButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SetupButton(Context context)
	{
		super(context);
	}
}
