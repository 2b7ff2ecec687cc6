/*
 * Holds a first-time flag that starts true, and resetAtFirst clears it for good, since nothing
 * here sets it back.
 */
package jp.co.altenor.bu01a.activities.mode.timetrialtest;

import jp.co.altenor.bu01a.activities.base.SetupBaseActivityResource;

/**
 * MODE:タイムトライアルテスト セットアップ：リソース
 */
public class MenuActivityResource
	extends SetupBaseActivityResource
{
	@Override
	public boolean atFirst() { return _atFirst; }

	@Override
	public void resetAtFirst() { _atFirst = false; }

	//--------------------

	private boolean		_atFirst = true;
}
