/*
 * Builds the layout data of a three-column result table from a row height, three weights and three
 * dimension resource ids. The dimensions are resolved to sizes once, at creation.
 */
package jp.co.altenor.bu01a.data;

import android.content.res.Resources;

/**
 * The column weights and text sizes of a result table's three columns. -1 stands for the
 * default.
 */
public class ResultCellData
{
	private int _height;
	private float[] _weights;
	private float[] _fontSizes;

	private ResultCellData(int height, float[] weights, float[] fontSizes)
	{
		_height = height;
		_weights = weights;
		_fontSizes = fontSizes;
	}

	public static ResultCellData createWithFontDimens(Resources res, int height,
		float weight1, float weight2, float weight3,
		int fontDimenId1, int fontDimenId2, int fontDimenId3)
	{
		int[] dimenIds = { fontDimenId1, fontDimenId2, fontDimenId3 };
		float[] fontSizes = new float[dimenIds.length];

		for (int i = 0; i < dimenIds.length; i++)
		{
			// An id of -1 skips the resource lookup and stores -1, so callers can tell an unset
			// size from a real one.
			fontSizes[i] = (dimenIds[i] == -1) ? -1 : res.getDimension(dimenIds[i]);
		}
		return new ResultCellData(height, new float[] { weight1, weight2, weight3 }, fontSizes);
	}

	public int getHeight()							{ return _height; }
	public float getWeightAtIndex(int index)		{ return _weights[index]; }
	public float getFontSizeAtIndex(int index)		{ return _fontSizes[index]; }
}
