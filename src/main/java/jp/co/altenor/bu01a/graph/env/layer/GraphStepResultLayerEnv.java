/*
 * Holds the data types a step-result layer shows, on top of the common layer environment, and
 * folds them into one bit mask that program-data change notifications are tested against.
 */
package jp.co.altenor.bu01a.graph.env.layer;

import jp.co.altenor.bu01a.graph.env.GraphEnv;

/**
 * 段階ごとのリザルトのレイヤーの環境。表示するデータの種類を持つ。
 */
public class GraphStepResultLayerEnv extends GraphLayerEnv
{
	private byte[] _dataTypes;		///< 表示するデータの種類。

	GraphStepResultLayerEnv(int layerNo, GraphEnv graphEnv, byte[] dataTypes)
	{
		super(layerNo, KIND_STEP_RESULT, graphEnv);

		_dataTypes = dataTypes;
	}

	public int getDataTypeCount()				{ return _dataTypes.length; }
	public int getDataTypeAtIndex(int index)	{ return _dataTypes[index]; }

	/**
	 * 更新のマスクを返す。データの種類ごとのビット(1 << 種類)を合わせたもの。
	 * GraphView.tellChangeProgramData にこのビットが含まれる時に、このレイヤーを描き直す。
	 * @return					マスク。
	 */
	public int getUpdateMask()
	{
		int mask = 0;

		// Each type sets bit 1 << type. Types {0, 3} give 1 | 8 = 9. An empty array gives 0, so no
		// update mask can ever match.
		for (byte dataType : _dataTypes)
			mask |= (1 << dataType);

		return mask;
	}
}
