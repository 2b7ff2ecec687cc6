/*
 * Serves the step results list as a row-column table for the graph and formats each cell as a
 * string. Resources and the tint colour are read once from the Context at construction.
 */
package jp.co.altenor.bu01a.graph.datasource.result;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.ValueTool;
import jp.co.altenor.bu01a.data.resultgraph.ResultGraphDataList;
import jp.co.altenor.bu01a.data.resultgraph.ResultGraphStepData;
import jp.co.altenor.bu01a.graph.datasource.GraphDataSource;
import jp.co.altenor.bu01a.graph.datasource.rowcolumn.IGraphRowColumnDataSource;

/**
 * ウインゲートテストのリザルトのグラフデータソース。
 * 行は AppDefine.WINGATE_TEST_RESULT_GRAPH_STEP_TIME 秒ごとの段階、列は終了時間と、最高・平均回転数、最大・平均パワー。
 */
public class WingateResultGraphDataSource extends GraphDataSource implements IGraphRowColumnDataSource
{
	//----------------------------------------------------------------------------------------------
	// 定数

	/** 列1以降のタイトルのリソースID。 */
	private static final int[] TITLE_IDS = { R.string.maxRpm_title, R.string.averageRpm_title, R.string.maxPower_title, R.string.averagePower_title };

	/** 列1以降の単位のリソースID。 */
	private static final int[] UNIT_IDS = { R.string.rpm, R.string.rpm, R.string.power, R.string.power };

	//----------------------------------------------------------------------------------------------
	// フィールド

	private ResultGraphDataList _dataList;	///< 段階ごとのデータのリスト。
	private Resources _rsrcs;				///< リソース。
	private int _tintColor;					///< 色合い色。

	//----------------------------------------------------------------------------------------------
	// メソッド

	private WingateResultGraphDataSource(Context context, ResultGraphDataList dataList)
	{
		_dataList = dataList;
		// Kept so titles can be built later without a Context.
		_rsrcs = context.getResources();
		_tintColor = ContextCompat.getColor(context, R.color.graphStepResultTint);
	}

	/**
	 * 新しいインスタンスを作成して返す。
	 * @param context			コンテキスト。
	 * @param dataList			段階ごとのデータのリスト。
	 * @return					データソース。
	 */
	public static WingateResultGraphDataSource create(Context context, ResultGraphDataList dataList)
	{
		return new WingateResultGraphDataSource(context, dataList);
	}

	// === IGraphDataSource 実装 ===

	@Override
	public int getTintColor()
	{
		return _tintColor;
	}

	@Override
	public IGraphRowColumnDataSource getRowColumnDataSource()
	{
		// The source acts as its own table, unlike the base class, which returns null.
		return this;
	}

	// === IGraphRowColumnDataSource 実装 ===

	@Override
	public int getColumnCount()
	{
		// Four value columns plus the time column, so 5.
		return TITLE_IDS.length + 1;
	}

	@Override
	public int getRowCount()
	{
		// A null list gives an empty table.
		return (_dataList != null) ? _dataList.getCount() : 0;
	}

	@Override
	public String getColumnTitleAtIndex(int columnIndex)
	{
		if (columnIndex == 0)
			return String.format("%s\n[%s]", _rsrcs.getString(R.string.time_title), _rsrcs.getString(R.string.second));

		// Column c reads entry c - 1 of both arrays; a columnIndex of 5 or more throws
		// ArrayIndexOutOfBoundsException.
		return String.format("%s\n[%s]", _rsrcs.getString(TITLE_IDS[columnIndex - 1]), _rsrcs.getString(UNIT_IDS[columnIndex - 1]));
	}

	@Override
	public String getValueAtIndex(int columnIndex, int rowIndex)
	{
		// 段階の終了時間。
		if (columnIndex == 0)
			return Integer.toString((rowIndex + 1) * AppDefine.WINGATE_TEST_RESULT_GRAPH_STEP_TIME);

		ResultGraphStepData stepData = _dataList.getStepDataAtIndex(rowIndex);

		// A null step gives a null cell.
		if (stepData == null)
			return null;

		// 記録の無い段階の値はNaNで、空欄になる。
		switch (columnIndex)
		{
		case 1:
			// Rpm values are shown without decimals and power values with one decimal.
			return ValueTool.createStringFloat("%.0f", stepData.getMaxRpm());
		case 2:
			return ValueTool.createStringFloat("%.0f", stepData.getAverageRpm());
		case 3:
			return ValueTool.createStringFloat("%.1f", stepData.getMaxPower());
		case 4:
			return ValueTool.createStringFloat("%.1f", stepData.getAveragePower());
		default:
			return null;
		}
	}
}
