package jp.co.altenor.bu01a.graph.env.layer;

import jp.co.altenor.bu01a.graph.env.GraphEnv;

/**
 * グラフのレイヤーの環境。レイヤーの種類と番号(描く順)を持ち、GraphLayer.create がこれに合うレイヤーを作る。
 */
public class GraphLayerEnv
{
	//----------------------------------------------------------------------------------------------
	// 定数

	/** レイヤーの種類。 */
	public static final int KIND_BORDER = 1;		///< 境界線。
	public static final int KIND_CONTENT = 2;		///< グラフの中身。
	public static final int KIND_STEP_RESULT = 3;	///< 段階ごとのリザルト。
	public static final int KIND_EVENT_FLAG = 4;	///< イベントフラグ。
	public static final int KIND_CURSOR = 5;		///< 現在時刻のカーソル。

	//----------------------------------------------------------------------------------------------
	// フィールド

	private int _layerNo;			///< レイヤー番号。小さい順に描く。
	private int _kind;				///< 種類。
	private GraphEnv _graphEnv;		///< グラフ環境。
	private boolean _isSub;			///< 副グラフの中身かどうか。
	private int _borderGaugeCount;	///< 境界線で横線を引く縦の目盛りの数(1:主グラフ、2:主と副グラフ)。

	//----------------------------------------------------------------------------------------------
	// メソッド

	protected GraphLayerEnv(int layerNo, int kind, GraphEnv graphEnv)
	{
		_layerNo = layerNo;
		_kind = kind;
		_graphEnv = graphEnv;
	}

	/**
	 * 境界線のレイヤーの環境を作成して返す。
	 * @param layerNo			レイヤー番号。
	 * @param gaugeCount		横線を引く縦の目盛りの数(1:主グラフ、2:主と副グラフ)。
	 * @param graphEnv			グラフ環境。
	 * @return					レイヤーの環境。
	 */
	public static GraphLayerEnv createBorderLayerEnv(int layerNo, int gaugeCount, GraphEnv graphEnv)
	{
		GraphLayerEnv layerEnv = new GraphLayerEnv(layerNo, KIND_BORDER, graphEnv);

		layerEnv._borderGaugeCount = gaugeCount;
		return layerEnv;
	}

	/**
	 * グラフの中身のレイヤーの環境を作成して返す。
	 * @param layerNo			レイヤー番号。
	 * @param graphEnv			グラフ環境。
	 * @param isSub				副グラフの場合にtrue。
	 * @return					レイヤーの環境。
	 */
	public static GraphLayerEnv createContentLayerEnv(int layerNo, GraphEnv graphEnv, boolean isSub)
	{
		GraphLayerEnv layerEnv = new GraphLayerEnv(layerNo, KIND_CONTENT, graphEnv);

		layerEnv._isSub = isSub;
		return layerEnv;
	}

	/**
	 * イベントフラグのレイヤーの環境を作成して返す。
	 * @param layerNo			レイヤー番号。
	 * @param graphEnv			グラフ環境。
	 * @return					レイヤーの環境。
	 */
	public static GraphLayerEnv createEventFlagLayerEnv(int layerNo, GraphEnv graphEnv)
	{
		return new GraphLayerEnv(layerNo, KIND_EVENT_FLAG, graphEnv);
	}

	/**
	 * 現在時刻のカーソルのレイヤーの環境を作成して返す。
	 * @param layerNo			レイヤー番号。
	 * @param graphEnv			グラフ環境。
	 * @return					レイヤーの環境。
	 */
	public static GraphLayerEnv createCursorLayerEnv(int layerNo, GraphEnv graphEnv)
	{
		return new GraphLayerEnv(layerNo, KIND_CURSOR, graphEnv);
	}

	/**
	 * 段階ごとのリザルトのレイヤーの環境を作成して返す。
	 * @param layerNo			レイヤー番号。
	 * @param graphEnv			グラフ環境。
	 * @param dataTypes			表示するデータの種類(1:平均回転数、2:最高回転数、3:平均パワー、4:最大パワー、7:仕事量)。
	 * @return					レイヤーの環境。
	 */
	public static GraphStepResultLayerEnv createStepResultLayerEnv(int layerNo, GraphEnv graphEnv, byte... dataTypes)
	{
		return new GraphStepResultLayerEnv(layerNo, graphEnv, dataTypes);
	}

	public int getLayerNo()				{ return _layerNo; }
	public int getKind()				{ return _kind; }
	public GraphEnv getGraphEnv()		{ return _graphEnv; }
	public boolean isSub()				{ return _isSub; }
	public int getBorderGaugeCount()	{ return _borderGaugeCount; }
}
