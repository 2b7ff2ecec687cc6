/*
 * A DataAggregater calls these hooks as recording proceeds. Every callback is empty here, so a
 * subclass overrides only the events it needs and reaches the aggregater through the stored
 * reference.
 */
package jp.co.altenor.bu01a.aggregater.delegate;

import jp.co.altenor.bu01a.aggregater.DataAggregater;

/**.
 *	DataAggregaterの記録に合わせて呼ばれるデリゲート.
 *	基本クラスは何もしない.
**/
public class Delegate {
	
	private DataAggregater _aggregater;
	
	public void setDataAggregater(DataAggregater aggregater) {
		_aggregater = aggregater;
	}
	
	public DataAggregater getDataAggregater() {
		return _aggregater;
	}
	
	/**.
	 *	記録可能な状態になった.
	**/
	public void setRecordable() {
	}
	
	/**.
	 *	単位時間のデータがリストに追加された.
	 *	@param recordingTime 追加したデータの終了時刻(ミリ秒)
	**/
	public void onAppendData(int recordingTime) {
	}
	
	/**.
	 *	記録時間を受信した.
	 *	@param recordingTime 記録時間(ミリ秒)
	**/
	public void onReceiveTime(int recordingTime) {
	}
	
	/**.
	 *	記録が終了した.
	**/
	public void onFinish() {
	}
}
