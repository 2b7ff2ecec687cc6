/*
 * Shows a row with a name text and a label text, both found after inflation. Clicks on either go
 * to one handler, which tells a single listener which of the two was tapped. setName and setLabel
 * rely on onFinishInflate having looked up the text views first.
 */
package jp.co.altenor.bu01a.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.file.info.FileInfoList;
import jp.co.altenor.lib.widget.textview.TextView;

/**
 * 名前ボタン
 *
 */
public class NameButton extends LinearLayout implements View.OnClickListener
{
	/** 名前ボタンイベントリスナー */
	private OnClickNameButtonListener _listener;
	/** 名前テキストビュー */
	private TextView _nameTextView;
	/** ラベルテキストビュー */
	private TextView _labelTextView;
	/** ラベル */
	private String _label = "";

	/**
	 * テキストビューをセットアップします。
	 *
	 * @param id ID
	 * @return ビュー
	 */
	private TextView setupTextView(int id)
	{
		// Each id must exist in the inflated layout, and this view itself receives both clicks.
		TextView v = (TextView)findViewById(id);
		v.setOnClickListener(this);

		return v;
	}

	/**
	 * 名前ボタンリスナーをセットします。
	 *
	 * @param listener 名前ボタンリスナー
	 */
	public void setNameButtonListener(OnClickNameButtonListener listener)
	{
		// Only one listener is kept; a new one replaces the old one, and null stops notifications.
		_listener = listener;
	}

	/**
	 * 名前をセットします。
	 *
	 * @param name 名前
	 */
	public void setName(String name)
	{
		_nameTextView.setText(name);
	}

	/**
	 * ラベルをセットします。
	 *
	 * @param label ラベル
	 */
	public void setLabel(String label)
	{
		// A null label is turned into an empty string, so convertDisplayLabel never receives null.
		if (label == null) label = "";
		_labelTextView.setText(FileInfoList.convertDisplayLabel(label, getResources()));
	}

	@Override
	public void onFinishInflate()
	{
		super.onFinishInflate();

		_nameTextView  = setupTextView(R.id.nameText);
		_labelTextView = setupTextView(R.id.labelText);
	}

	@Override
	public void onClick(View v)
	{
		if (_listener != null) {
			// Any click that is not on the name text counts as a label click; for example, a tap
			// on the label text reports BUTTON_TYPE_LABEL.
			_listener.onButtonClick(this, v == _nameTextView ? BUTTON_TYPE_NAME : BUTTON_TYPE_LABEL);
		}
	}

	/** 名前ボタン種別：名前ボタン */
	public static final int BUTTON_TYPE_NAME = 0;
	/** 名前ボタン種別：ラベルボタン */
	public static final int BUTTON_TYPE_LABEL = 1;

	/**
	 * 名前ボタンリスナー
	 *
	 */
	public interface OnClickNameButtonListener
	{
		/**
		 * ボタンがクリックされました。
		 *
		 * @param button 名前ボタン
		 * @param type ボタン種別
		 */
		public void onButtonClick(NameButton button, int type);
	}

	public NameButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public NameButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public NameButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public NameButton(Context context)
	{
		super(context);
	}
}
