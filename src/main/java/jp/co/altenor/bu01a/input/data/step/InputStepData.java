/*
 * Holds parallel arrays of main and sub texts for the plus and minus buttons, with one entry per
 * step level. Subclasses add the step amounts at matching indexes.
 */
package jp.co.altenor.bu01a.input.data.step;

/**
 * 入力の増減ボタンの文字列。細かい段（0）と、あれば粗い段（1）ごとに、主表示（"+"など）と副表示（"+1"など）の組を持ちます。
 * 増減量は段の型ごとのサブクラスが持ちます。
 */
public abstract class InputStepData
{
	private String[] _plusTexts;
	private String[] _plusSubTexts;
	private String[] _minusTexts;
	private String[] _minusSubTexts;

	protected InputStepData(String[] plusTexts, String[] plusSubTexts, String[] minusTexts, String[] minusSubTexts)
	{
		_plusTexts = plusTexts;
		_plusSubTexts = plusSubTexts;
		_minusTexts = minusTexts;
		_minusSubTexts = minusSubTexts;
	}

	/**
	 * 段の数を取得
	 * @return 1または2
	 */
	public int getCount()
	{
		// The level count is taken from the plus-text array, so all four arrays must have the same
		// length.
		return _plusTexts.length;
	}

	/**
	 * ボタンの文字列を取得
	 * @param index 段
	 * @param isPlus 増加ボタンの場合はtrue
	 * @return 副表示があれば副表示、無ければ主表示
	 */
	public String getButtonTextAtIndex(int index, boolean isPlus)
	{
		String sub = isPlus ? _plusSubTexts[index] : _minusSubTexts[index];
		// A sub text takes priority. For example, a sub text of "+1" is shown instead of a main
		// "+", and a null sub text falls back to the main text.
		return (sub != null) ? sub : (isPlus ? _plusTexts[index] : _minusTexts[index]);
	}
}
