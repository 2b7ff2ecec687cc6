/*
 * Adds float step sizes to the button texts held by InputStepData. Index 0 is the fine step and
 * index 1 the coarse one, matching the text arrays.
 */
package jp.co.altenor.bu01a.input.data.step;

/**
 * 入力の増減ボタンの設定（小数）。段ごとの増減量を持ちます。
 */
public class InputFloatStepData extends InputStepData
{
	private float[] _steps;

	private InputFloatStepData(float[] steps, String[] plusTexts, String[] plusSubTexts, String[] minusTexts, String[] minusSubTexts)
	{
		super(plusTexts, plusSubTexts, minusTexts, minusSubTexts);
		_steps = steps;
	}

	public float getStepAtIndex(int index)
	{
		return _steps[index];
	}

	/**
	 * 細かい段と粗い段の設定を作成
	 */
	public static InputFloatStepData create(String plus, String plusSub, String minus, String minusSub, float step,
			String plus2, String plusSub2, String minus2, String minusSub2, float step2)
	{
		// Every array gets two entries, so getCount reports 2 for data built here.
		return new InputFloatStepData(new float[] { step, step2 }, new String[] { plus, plus2 }, new String[] { plusSub, plusSub2 },
				new String[] { minus, minus2 }, new String[] { minusSub, minusSub2 });
	}
}
