package jp.co.altenor.bu01a.graph.env.gauge;

/**
 * 一つのスタイルの縦軸の目盛り環境の組。拡大率(0～AppDefine.MAX_GRAPH_V_SCALE)ごとに目盛り環境を持つ。
 * スタイル-1(なし)の組は目盛り環境を持たない。
 */
public class GraphGaugeEnvSet
{
	//----------------------------------------------------------------------------------------------
	// フィールド

	private int _style;						///< スタイル。
	private GraphGaugeEnv[] _gaugeEnvs;		///< 拡大率ごとの目盛り環境。

	//----------------------------------------------------------------------------------------------
	// メソッド

	/**
	 * 新しいインスタンスを作成して返す。
	 * @param style				スタイル。
	 * @param gaugeEnvs			拡大率ごとの目盛り環境。
	 */
	public GraphGaugeEnvSet(int style, GraphGaugeEnv... gaugeEnvs)
	{
		_style = style;
		_gaugeEnvs = gaugeEnvs;
	}

	public int getStyle()				{ return _style; }

	/**
	 * 拡大率の目盛り環境を返す。
	 * @param index				拡大率。範囲外の場合は近い端の拡大率。
	 * @return					目盛り環境。持たない場合はnull。
	 */
	public GraphGaugeEnv getGaugeEnvAtIndex(int index)
	{
		if (_gaugeEnvs.length == 0)
			return null;

		return _gaugeEnvs[Math.max(0, Math.min(_gaugeEnvs.length - 1, index))];
	}
}
