/*
 * Central state for one graph: it binds the theme, the horizontal env, the selectable vertical
 * gauge sets and one vertical calculator each for the main and sub graph, and holds the data lists
 * the layers read. Style and scale choices live in IntValueSets, which the caller may supply and
 * which are written back when a choice changes. create fills in missing sets with defaults and
 * then calls reflectValues to push the stored values into the calculators and the horizontal env.
 * Layer envs are kept sorted by layer number, and the vertical-scale-needed flag reports its
 * rising edge to a single listener.
 */
package jp.co.altenor.bu01a.graph.env;

import java.util.Arrays;
import java.util.Comparator;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.data.list.CalorieDataList;
import jp.co.altenor.bu01a.data.list.EventFlagDataList;
import jp.co.altenor.bu01a.data.list.HeartRateDataList;
import jp.co.altenor.bu01a.data.list.RevolutionDataList;
import jp.co.altenor.bu01a.data.list.TorqueDataList;
import jp.co.altenor.bu01a.data.program.list.ProgramDataList;
import jp.co.altenor.bu01a.data.program.list.assistant.ProgramAssistantList;
import jp.co.altenor.bu01a.data.value.Values;
import jp.co.altenor.bu01a.data.value.set.IntValueSet;
import jp.co.altenor.bu01a.graph.calc.GraphVerticalCalculator;
import jp.co.altenor.bu01a.graph.datasource.GraphDataSource;
import jp.co.altenor.bu01a.graph.env.gauge.GraphGaugeEnvSet;
import jp.co.altenor.bu01a.graph.env.layer.GraphLayerEnv;

/**
 * グラフ環境。テーマ、水平方向の環境、選べるスタイルの目盛り環境の組、主グラフと副グラフのスタイルと拡大率、
 * レイヤーの環境、描くデータを持つ。
 * スタイル、横と縦の拡大率は値セットに保持する。値セットが渡されない場合は自分で作る。
 */
public class GraphEnv
{
	//----------------------------------------------------------------------------------------------
	// 定数

	/** 環境変更のマスク(GraphLayer.tellModifyEnvironments)。 */
	public static final int ENVIRONMENT_MASK_MAIN_STYLE = 0x1;		///< 主グラフのスタイル。
	public static final int ENVIRONMENT_MASK_MAIN_SCALE = 0x2;		///< 主グラフの縦の拡大率。
	public static final int ENVIRONMENT_MASK_SUB_STYLE = 0x4;		///< 副グラフのスタイル。
	public static final int ENVIRONMENT_MASK_SUB_SCALE = 0x8;		///< 副グラフの縦の拡大率。
	/**
	 * Bits are combined with OR; the ALL value is its own bit, not the union of the four bits
	 * above it.
	 */
	public static final int ENVIRONMENT_MASK_ALL = 0x10;			///< すべて(横の拡大率を含む)。

	//----------------------------------------------------------------------------------------------
	// 内部インターフェース

	/**
	 * 縦の拡大率の変更が必要になったことを受け取るリスナー。
	 */
	public interface OnVerticalScaleChangeListener
	{
		/**
		 * Called from setVerticalScaleChangeNeeded only when the flag turns from false to true.
		 */
		public void onVerticalScaleChangeNeeded(GraphEnv graphEnv);
	}

	//----------------------------------------------------------------------------------------------
	// フィールド

	private GraphTheme _theme;								///< テーマ。
	private GraphHorizontalEnv _horizontalEnv;				///< 水平方向の環境。
	private GraphGaugeEnvSet[] _gaugeEnvSets;				///< 選べるスタイルの目盛り環境の組。
	/**
	 * Style -1 with no gauge envs; findGaugeEnvSet returns it for any style not in _gaugeEnvSets,
	 * so a calculator receives this set rather than null.
	 */
	private GraphGaugeEnvSet _noneGaugeEnvSet = new GraphGaugeEnvSet(-1);	///< スタイルなしの組。
	/**
	 * Read as a count: any value above 0 enables the sub graph in reflectValues and
	 * getSubCalculator.
	 */
	private int _subCount;									///< 副グラフの数(0か1)。
	/**
	 * These four value sets hold the persisted choices; when create builds them, style sets range
	 * from -1 to 6 and scale sets from 0 to the AppDefine maximum.
	 */
	private IntValueSet _mainStyleValueSet;					///< 主グラフのスタイル。
	private IntValueSet _subStyleValueSet;					///< 副グラフのスタイル。
	private IntValueSet _hScaleValueSet;					///< 横の拡大率。
	private IntValueSet _vScaleValueSet;					///< 縦の拡大率。
	private GraphVerticalCalculator _mainCalculator = new GraphVerticalCalculator();	///< 主グラフの垂直方向の計算。
	private GraphVerticalCalculator _subCalculator = new GraphVerticalCalculator();	///< 副グラフの垂直方向の計算。
	/**
	 * Starts empty so getLayerEnvCount returns 0 before setupLayers is called.
	 */
	private GraphLayerEnv[] _layerEnvs = new GraphLayerEnv[0];	///< レイヤーの環境(描く順)。
	private GraphDataSource _dataSource;					///< データソース。
	private ProgramAssistantList _programAssistantList;		///< プログラムアシストリスト。
	private RevolutionDataList _revolutionDataList;			///< 回転数データリスト。
	private TorqueDataList _torqueDataList;					///< トルクデータリスト。
	private CalorieDataList _calorieDataList;				///< カロリーデータリスト。
	private HeartRateDataList _heartRateDataList;			///< 心拍数データリスト。
	private EventFlagDataList _eventFlagDataList;			///< イベントフラグデータリスト。
	/**
	 * Remembers the last value so the listener fires on the change to true, not on every call.
	 */
	private boolean _isVerticalScaleChangeNeeded;			///< 縦の拡大率の変更が必要かどうか。
	private OnVerticalScaleChangeListener _onVerticalScaleChangeListener;

	//----------------------------------------------------------------------------------------------
	// 生成

	private GraphEnv()
	{
	}

	/**
	 * 新しいインスタンスを作成して返す。主グラフのスタイルは値コレクションの値セットに保持する。
	 * @param theme				テーマ。
	 * @param horizontalEnv		水平方向の環境。
	 * @param gaugeEnvSets		選べるスタイルの目盛り環境の組。
	 * @param subCount			副グラフの数(0か1)。
	 * @param values			値コレクション。無い場合はnull。
	 * @return					グラフ環境。
	 */
	public static GraphEnv create(GraphTheme theme, GraphHorizontalEnv horizontalEnv, GraphGaugeEnvSet[] gaugeEnvSets, int subCount, Values values)
	{
		// Only the main style comes from Values; with null values every set is null and create
		// builds all four defaults.
		return create(theme, horizontalEnv, gaugeEnvSets, subCount, (values != null) ? values.getGraphMainStyleValueSet() : null, null, null, null);
	}

	/**
	 * 新しいインスタンスを作成して返す。
	 * 主グラフの既定のスタイルは最初の組のもの、副グラフは回転数(選べない場合はなし)。
	 * @param theme				テーマ。
	 * @param horizontalEnv		水平方向の環境。
	 * @param gaugeEnvSets		選べるスタイルの目盛り環境の組。
	 * @param subCount			副グラフの数(0か1)。
	 * @param mainStyleValueSet	主グラフのスタイルの値セット。無い場合はnull。
	 * @param subStyleValueSet	副グラフのスタイルの値セット。無い場合はnull。
	 * @param hScaleValueSet	横の拡大率の値セット。無い場合はnull。
	 * @param vScaleValueSet	縦の拡大率の値セット。無い場合はnull。
	 * @return					グラフ環境。
	 */
	public static GraphEnv create(GraphTheme theme, GraphHorizontalEnv horizontalEnv, GraphGaugeEnvSet[] gaugeEnvSets, int subCount,
		IntValueSet mainStyleValueSet, IntValueSet subStyleValueSet, IntValueSet hScaleValueSet, IntValueSet vScaleValueSet)
	{
		GraphEnv graphEnv = new GraphEnv();

		graphEnv._theme = theme;
		graphEnv._horizontalEnv = horizontalEnv;
		graphEnv._gaugeEnvSets = gaugeEnvSets;
		graphEnv._subCount = subCount;

		// The sub graph defaults to style 2 only when a sub graph exists and style 2 is among the
		// gauge sets; otherwise it defaults to -1, which resolves to the none set.
		int subStyle = (subCount > 0 && graphEnv.findGaugeEnvSet(2) != graphEnv._noneGaugeEnvSet) ? 2 : -1;

		// When no main style set is supplied, gaugeEnvSets must hold at least one set, since the
		// default style is read from its first element.
		graphEnv._mainStyleValueSet = (mainStyleValueSet != null) ? mainStyleValueSet : IntValueSet.create(-1, 6, gaugeEnvSets[0].getStyle());
		graphEnv._subStyleValueSet = (subStyleValueSet != null) ? subStyleValueSet : IntValueSet.create(-1, 6, subStyle);
		graphEnv._hScaleValueSet = (hScaleValueSet != null) ? hScaleValueSet : IntValueSet.create(0, AppDefine.MAX_GRAPH_H_SCALE, AppDefine.INIT_GRAPH_H_SCALE);
		graphEnv._vScaleValueSet = (vScaleValueSet != null) ? vScaleValueSet : IntValueSet.create(0, AppDefine.MAX_GRAPH_V_SCALE, AppDefine.INIT_GRAPH_V_SCALE);
		// Needed even with fresh defaults: supplied value sets may hold any stored style or scale,
		// and only reflectValues applies them to the calculators and the horizontal env.
		graphEnv.reflectValues();

		return graphEnv;
	}

	/**
	 * 値セットのスタイルと拡大率を反映する。
	 */
	public void reflectValues()
	{
		_mainCalculator.setGaugeEnvSet(findGaugeEnvSet(_mainStyleValueSet.getValue()));
		// Without a sub graph the stored sub style is ignored and the sub calculator gets the none
		// set.
		_subCalculator.setGaugeEnvSet(findGaugeEnvSet((_subCount > 0) ? _subStyleValueSet.getValue() : -1));
		_horizontalEnv.setGaugeEnvIndex(_hScaleValueSet.getValue());
		// Main and sub share one vertical scale value here; setVerticalScale can later give the
		// sub calculator its own index without storing it.
		_mainCalculator.setGaugeEnvIndex(_vScaleValueSet.getValue());
		_subCalculator.setGaugeEnvIndex(_vScaleValueSet.getValue());
	}

	/**
	 * スタイルの目盛り環境の組を返す。
	 * @param style				スタイル。
	 * @return					目盛り環境の組。選べないスタイルの場合はスタイルなしの組。
	 */
	private GraphGaugeEnvSet findGaugeEnvSet(int style)
	{
		// Linear search; if two sets share a style, the first one wins.
		for (GraphGaugeEnvSet gaugeEnvSet : _gaugeEnvSets)
		{
			if (gaugeEnvSet.getStyle() == style)
				return gaugeEnvSet;
		}

		return _noneGaugeEnvSet;
	}

	//----------------------------------------------------------------------------------------------
	// スタイルと拡大率

	public GraphTheme getTheme()						{ return _theme; }
	public GraphHorizontalEnv getHorizontalEnv()		{ return _horizontalEnv; }
	public int getSubCount()							{ return _subCount; }
	public int getGaugeEnvSetCount()					{ return _gaugeEnvSets.length; }
	public GraphGaugeEnvSet getGaugeEnvSetAtIndex(int index)	{ return _gaugeEnvSets[index]; }
	public GraphVerticalCalculator getMainCalculator()	{ return _mainCalculator; }

	/**
	 * 副グラフの垂直方向の計算を返す。
	 * @return					計算。副グラフが無い場合はnull。
	 */
	public GraphVerticalCalculator getSubCalculator()
	{
		// Callers must handle null here; getStyle(true) still reads _subCalculator directly.
		return (_subCount > 0) ? _subCalculator : null;
	}

	/**
	 * スタイルを返す。
	 * @param isSub				副グラフの場合にtrue。
	 * @return					スタイル。
	 */
	public int getStyle(boolean isSub)
	{
		// Reads the style from the calculator's current set, so a stored style that cannot be
		// selected reports -1, the none set's style.
		return ((isSub) ? _subCalculator : _mainCalculator).getGaugeEnvSet().getStyle();
	}

	/**
	 * スタイルを設定する。
	 * @param isSub				副グラフの場合にtrue。
	 * @param style				スタイル。
	 */
	public void setStyle(boolean isSub, int style)
	{
		((isSub) ? _subStyleValueSet : _mainStyleValueSet).setValue(style);
		((isSub) ? _subCalculator : _mainCalculator).setGaugeEnvSet(findGaugeEnvSet(style));
	}

	/**
	 * 横の拡大率を設定する。
	 * @param index				拡大率。
	 */
	public void setHorizontalScale(int index)
	{
		// The horizontal env clamps first and the clamped index is then stored, so a request of 99
		// is saved as the AppDefine maximum.
		_horizontalEnv.setGaugeEnvIndex(index);
		_hScaleValueSet.setValue(_horizontalEnv.getGaugeEnvIndex());
	}

	/**
	 * 縦の拡大率を設定する。
	 * @param calculator		主グラフか副グラフの垂直方向の計算。
	 * @param index				拡大率。範囲外は範囲内に収める。
	 */
	public void setVerticalScale(GraphVerticalCalculator calculator, int index)
	{
		// Example: -3 becomes 0, and anything above the maximum becomes
		// AppDefine.MAX_GRAPH_V_SCALE.
		index = Math.max(0, Math.min(AppDefine.MAX_GRAPH_V_SCALE, index));
		calculator.setGaugeEnvIndex(index);

		// Only the main graph's scale is persisted; a sub scale lasts until the next reflectValues
		// resets both calculators to the stored value.
		if (calculator == _mainCalculator)
			_vScaleValueSet.setValue(index);
	}

	/**
	 * 縦の拡大率の変更が必要かどうかを設定する。必要になった時にリスナーに伝える。
	 * @param isNeeded			必要な場合にtrue。
	 */
	public void setVerticalScaleChangeNeeded(boolean isNeeded)
	{
		// Notify only on a false-to-true change: calls of true then true notify once, and a call
		// with false re-arms the notification.
		boolean isTold = (isNeeded && _isVerticalScaleChangeNeeded == false);

		_isVerticalScaleChangeNeeded = isNeeded;

		// The flag is updated before the listener runs, so the listener sees the new state.
		if (isTold && _onVerticalScaleChangeListener != null)
			_onVerticalScaleChangeListener.onVerticalScaleChangeNeeded(this);
	}

	public void setOnVerticalScaleChangeListener(OnVerticalScaleChangeListener listener)
	{
		_onVerticalScaleChangeListener = listener;
	}

	/**
	 * スタイルに関係するデータの種類のマスク(AppDefine.DATA_TYPE_MASK_*)を返す。
	 * @param style				スタイル。
	 * @return					マスク。
	 */
	public static int convertRelatedStyleToDataTypeMask(int style)
	{
		// Maps each style to the data lists it needs; style 3 needs program, torque and revolution
		// data, and unknown styles, including -1, give the NIL mask.
		switch (style)
		{
		case 0:
		case 1:
			return AppDefine.DATA_TYPE_MASK_TORQUE;
		case 2:
			return AppDefine.DATA_TYPE_MASK_REVOLUTION;
		case 3:
			return AppDefine.DATA_TYPE_MASK_PROGRAM | AppDefine.DATA_TYPE_MASK_TORQUE | AppDefine.DATA_TYPE_MASK_REVOLUTION;
		case 4:
		case 6:
			return AppDefine.DATA_TYPE_MASK_CALORIE;
		case 5:
			return AppDefine.DATA_TYPE_MASK_HEART_RATE;
		default:
			return AppDefine.DATA_TYPE_MASK_NIL;
		}
	}

	//----------------------------------------------------------------------------------------------
	// レイヤーとデータ

	/**
	 * レイヤーの環境を設定する。レイヤー番号の順に描く。
	 * @param layerEnvs			レイヤーの環境。
	 */
	public void setupLayers(GraphLayerEnv[] layerEnvs)
	{
		// Sorting a clone keeps the caller's array in its given order.
		_layerEnvs = layerEnvs.clone();

		// Arrays.sort on objects is stable, so layers with equal numbers keep their given order.
		Arrays.sort(_layerEnvs, new Comparator<GraphLayerEnv>()
		{
			@Override
			public int compare(GraphLayerEnv env1, GraphLayerEnv env2)
			{
				return env1.getLayerNo() - env2.getLayerNo();
			}
		});
	}

	public int getLayerEnvCount()						{ return _layerEnvs.length; }
	public GraphLayerEnv getLayerEnvAtIndex(int index)	{ return _layerEnvs[index]; }

	public GraphDataSource getDataSource()				{ return _dataSource; }
	public void setDataSource(GraphDataSource dataSource)	{ _dataSource = dataSource; }

	public ProgramAssistantList getProgramAssistantList()	{ return _programAssistantList; }
	public void setProgamAssistantList(ProgramAssistantList programAssistantList)	{ _programAssistantList = programAssistantList; }

	/** @return				プログラムアシストリストのプログラムデータリスト。無い場合はnull。 */
	public ProgramDataList getProgramDataList()
	{
		// Program data is reached through the assistant list, so it is null until
		// setProgamAssistantList gets a non-null list.
		return (_programAssistantList != null) ? _programAssistantList.getProgramDataList() : null;
	}

	public RevolutionDataList getRevolutionDataList()	{ return _revolutionDataList; }
	public void setRevolutionDataList(RevolutionDataList list)	{ _revolutionDataList = list; }
	public TorqueDataList getTorqueDataList()			{ return _torqueDataList; }
	public void setTorqueDataList(TorqueDataList list)	{ _torqueDataList = list; }
	public CalorieDataList getCalorieDataList()			{ return _calorieDataList; }
	public void setCalorieDataList(CalorieDataList list)	{ _calorieDataList = list; }
	public HeartRateDataList getHeartRateDataList()		{ return _heartRateDataList; }
	public void setHeartRateDataList(HeartRateDataList list)	{ _heartRateDataList = list; }
	public EventFlagDataList getEventFlagDataList()		{ return _eventFlagDataList; }
	public void setEventFlagDataList(EventFlagDataList list)	{ _eventFlagDataList = list; }
}
