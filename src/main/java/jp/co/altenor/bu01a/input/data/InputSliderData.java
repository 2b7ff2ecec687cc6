package jp.co.altenor.bu01a.input.data;

import android.content.res.Resources;

/**
 * 入力のスライダーの設定。スライダーの段数（最小値から最大値までを何段に分けるか）と単位の文字列を持ちます。
 */
public class InputSliderData
{
	private int _count;
	private String _unit;

	private InputSliderData(int count, String unit)
	{
		_count = count;
		_unit = unit;
	}

	/**
	 * スライダーの段数を取得
	 * @return 段数。0以下ではスライダーを表示しない
	 */
	public int getCount()
	{
		return _count;
	}

	/**
	 * 単位を取得
	 * @return 単位（null:無し）
	 */
	public String getUnit()
	{
		return _unit;
	}

	/**
	 * スライダーの設定を作成
	 * @param count 段数
	 * @param unit 単位（null:無し）
	 * @return InputSliderData
	 */
	public static InputSliderData create(int count, String unit)
	{
		return new InputSliderData(count, unit);
	}

	/**
	 * スライダーの設定を作成
	 * @param count 段数
	 * @param res リソース
	 * @param unitResId 単位の文字列リソースID（0以下:無し）
	 * @return InputSliderData
	 */
	public static InputSliderData create(int count, Resources res, int unitResId)
	{
		return create(count, (unitResId > 0) ? res.getString(unitResId) : null);
	}
}
