/*
 * Caches the program list and the four zoom buttons once the layout is inflated. Other code gets
 * them through getters instead of searching the view tree, and can read the list cell height from
 * resources.
 */
package jp.co.altenor.bu01a.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.view.program.ProgramListView;

/**
 * プログラム編集画面のビューです。プログラムリストとグラフ、グラフのズームボタンを子に持ちます。
 * 子は ID torqueList のProgramListView（無くてもよい）と、ID hZoomInButton、hZoomOutButton、
 * vZoomInButton、vZoomOutButton のボタンです。
 *
 */
public class ProgramView extends LinearLayout
{
	/** プログラムリストビュー */
	private ProgramListView _torqueListView;
	/** 横方向の拡大ボタン */
	private View _hZoomInButton;
	/** 横方向の縮小ボタン */
	private View _hZoomOutButton;
	/** 縦方向の拡大ボタン */
	private View _vZoomInButton;
	/** 縦方向の縮小ボタン */
	private View _vZoomOutButton;

	public ProgramView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		// These lookups run in onFinishInflate, after the children exist. Before that every getter
		// returns null, and any ID missing from the layout stays null.
		_torqueListView = (ProgramListView)findViewById(R.id.torqueList);
		_hZoomInButton = findViewById(R.id.hZoomInButton);
		_hZoomOutButton = findViewById(R.id.hZoomOutButton);
		_vZoomInButton = findViewById(R.id.vZoomInButton);
		_vZoomOutButton = findViewById(R.id.vZoomOutButton);
	}

	/**
	 * プログラムリストビューを返します。
	 *
	 * @return プログラムリストビュー。null=このビューの中に無い。
	 */
	public ProgramListView getTorqueListView()
	{
		return _torqueListView;
	}

	/**
	 * プログラムリストのセルの高さ（倍率1のとき）を返します。
	 *
	 * @return セルの高さ（ピクセル）
	 */
	public int getCellHeight()
	{
		// getDimensionPixelSize rounds the dimension to whole pixels for the device density and
		// reads it again on each call.
		return getResources().getDimensionPixelSize(R.dimen.programListCellHeight);
	}

	/** @return 横方向の拡大ボタン */
	public View getHZoomInButton()
	{
		return _hZoomInButton;
	}

	/** @return 横方向の縮小ボタン */
	public View getHZoomOutButton()
	{
		return _hZoomOutButton;
	}

	/** @return 縦方向の拡大ボタン */
	public View getVZoomInButton()
	{
		return _vZoomInButton;
	}

	/** @return 縦方向の縮小ボタン */
	public View getVZoomOutButton()
	{
		return _vZoomOutButton;
	}
}
