/*
 * Tracks a time trial toward a goal of work, distance or time. Each onAppendData measures the
 * chosen quantity and sets the aggregater's progress to the fraction reached. On reaching the goal
 * it sets progress to 1 and finishes the record, only once. setRecordable resets the pedal tally
 * and the finished flag.
 */
package jp.co.altenor.bu01a.aggregater.delegate;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.CalcTool;
import jp.co.altenor.bu01a.aggregater.DataAggregater;
import jp.co.altenor.bu01a.data.list.PedalPulseDataList;

/**.
 *	タイムトライアルのデリゲート.
 *	ゴールまでの進捗をセットし、ゴールに達したら記録を終了する.
**/
public class TimeTrialDelegate extends Delegate {
	
	/** ゴールタイプ 0:仕事量 1:距離 2:時間 */
	private int _goalType;
	/** ゴール (J、m、秒) */
	private double _goal;
	private int _sensorPositionCount;
	private float _distancePerRolling;
	
	/** 集計済みのペダルリストの件数 */
	private int _pedalIndex;
	/** 集計済みのペダルパルス数 */
	private long _totalPedal;
	private boolean _isFinished;
	
	/**.
	 *	@param goalType ゴールタイプ 0:仕事量 1:距離 2:時間
	 *	@param goal ゴール (仕事量はJ、距離はm、時間は秒)
	 *	@param sensorPositionCount 1回転のセンサー位置数
	 *	@param distancePerRolling 1回転の距離(m)
	**/
	public TimeTrialDelegate(int goalType, double goal, int sensorPositionCount, float distancePerRolling) {
		_goalType = goalType;
		_goal = goal;
		_sensorPositionCount = sensorPositionCount;
		_distancePerRolling = distancePerRolling;
	}
	
	@Override
	public void setRecordable() {
		_pedalIndex = 0;
		_totalPedal = 0;
		_isFinished = false;
	}
	
	@Override
	public void onAppendData(int recordingTime) {
		DataAggregater aggregater = getDataAggregater();
		// A goal of zero or less never advances or ends the run, which also avoids dividing by it
		// below.
		if (aggregater == null || _isFinished || _goal <= 0) 
			return;
		
		double value;
		// Stop reasons: 7 work, 8 distance, 6 time (the extended stop states of the time trial).
		int reason;
		switch (_goalType) {
		case AppDefine.GOAL_TYPE_WORK:
			value = aggregater.getWork();
			reason = 7;
			break;
		case AppDefine.GOAL_TYPE_DISTANCE:
			PedalPulseDataList pedalList = aggregater.getPedalPulseDataList();
			if (pedalList == null || _sensorPositionCount <= 0) 
				return;
			// Only pedal entries added since the last call are summed, so the running total stays
			// correct without rereading the list.
			for (int count = pedalList.getCount(); _pedalIndex < count; _pedalIndex++) {
				_totalPedal += pedalList.getPedalPulseCountAtIndex(_pedalIndex);
			}
			// Example: 400 pulses with 4 positions per turn and 2.1 m per turn gives 400 * 2.1 / 4
			// = 210 m.
			value = _totalPedal * _distancePerRolling / _sensorPositionCount;
			reason = 8;
			break;
		case AppDefine.GOAL_TYPE_TIME:
			value = CalcTool.convertMillisToSecond(recordingTime);
			reason = 6;
			break;
		default:
			return;
		}
		
		if (value >= _goal) {
			_isFinished = true;
			aggregater.setProgress(1.0f);
			aggregater.finishRecord(reason);
		} else {
			aggregater.setProgress((float) (value / _goal));
		}
	}
}
