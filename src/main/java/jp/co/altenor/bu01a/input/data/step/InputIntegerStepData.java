/*
 * Adds integer step sizes to InputStepData's button texts. One factory builds a single step, and
 * the other a fine step at index 0 and a coarse step at index 1.
 */
package jp.co.altenor.bu01a.input.data.step;

/**
 * 入力の増減ボタンの設定（整数）。段ごとの増減量を持ちます。
 */
public class InputIntegerStepData extends InputStepData
{
	private int[] _steps;

	private InputIntegerStepData(int[] steps, String[] plusTexts, String[] plusSubTexts, String[] minusTexts, String[] minusSubTexts)
	{
		super(plusTexts, plusSubTexts, minusTexts, minusSubTexts);
		_steps = steps;
	}

	public int getStepAtIndex(int index)
	{
		// The index must be below getCount(), or the array access throws.
		return _steps[index];
	}

	/**
	 * 一段の設定を作成
	 */
	public static InputIntegerStepData create(String plus, String plusSub, String minus, String minusSub, int step)
	{
		// These are one-element arrays, so getCount returns 1 and only index 0 is valid.
		return new InputIntegerStepData(new int[] { step }, new String[] { plus }, new String[] { plusSub }, new String[] { minus }, new String[] { minusSub });
	}

	/**
	 * 細かい段と粗い段の設定を作成
	 */
	public static InputIntegerStepData create(String plus, String plusSub, String minus, String minusSub, int step,
			String plus2, String plusSub2, String minus2, String minusSub2, int step2)
	{
		// Parallel two-element arrays keep each step at the same index as its texts.
		return new InputIntegerStepData(new int[] { step, step2 }, new String[] { plus, plus2 }, new String[] { plusSub, plusSub2 },
				new String[] { minus, minus2 }, new String[] { minusSub, minusSub2 });
	}
}
