/*
 * Records event-flag times as ints in segments of 128 slots, with the base DispersedDataList
 * choosing the segment and slot through addCommon and creating segments through prepareSegment.
 * Times are read back by flat index, or by time range through a receiver callback. For a range
 * query this list is passed to getDispersedDatas as the handler, and its receiveDispersedData
 * forwards each stored time to the receiver saved in _receiver. JSON output is the base's JSON
 * plus a revision; loading rebuilds the segments from a flat "array".
 */
package jp.co.altenor.bu01a.data.list;

import java.util.ArrayList;
import java.util.List;

import jp.co.altenor.bu01a.data.list.base.dispersed.DispersedDataList;
import jp.co.altenor.lib.org.json.JSONArrayTool;
import jp.co.altenor.lib.org.json.JSONObjectTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * イベントフラグデータリスト
 */
@SuppressWarnings("javadoc")
public class EventFlagDataList extends DispersedDataList {

	/** 現在のリビジョン */
	private static final int REVISION = 1;

	/** JSONのキー */
	public static final String JSON_KEY = "EventFlagDataList";

	/** JSONのリビジョンキー */
	private static final String JSON_KEY_REVISION = "revision";

	/** 初期時のセグメントのキャパシティ */
	private static final int INIT_SEGMENT_CAPACITY = 128;

	/** セグメント配列サイズ */
	private static final int SEGMENT_ARRAY_SIZE = 128;

	/**
	 * セグメントリスト
	 */
	private List<EventFlagSegment> _segmentList = new ArrayList<EventFlagSegment>(INIT_SEGMENT_CAPACITY);

	/**
	 * Receiver of the current range query; getEventFlagDatas sets it before asking the base to
	 * walk the range.
	 */
	private EventFlagDataReceiver _receiver;

	@Override
	protected int getSegmentCount() {
		return _segmentList.size();
	}

	@Override
	protected Segment getSegmentAtIndex(int index) {
		return _segmentList.get(index);
	}

	/**
	 * コンストラクタ
	 */
	private EventFlagDataList() {
		// The base is sized with the same initial capacity as _segmentList; clear then empties
		// both.
		super(INIT_SEGMENT_CAPACITY);

		clear();
	}

	@Override
	public void clear() {
		super.clear();

		_segmentList.clear();
	}

	//////////////////////////////////////////////////////////////////////////
	// データの追加
	//////////////////////////////////////////////////////////////////////////

	/**
	 * データを追加します。
	 * 
	 * @param eventFlagTime イベントフラグ時間
	 */
	public void addEventFlag(int eventFlagTime) {
		((EventFlagSegment)addCommon(eventFlagTime)).addEventFlag(eventFlagTime);
	}

	@Override
	protected Segment prepareSegment(int segmentSize) {
		EventFlagSegment segment = new EventFlagSegment(segmentSize);
		_segmentList.add(segment);
		return segment;
	}

	//////////////////////////////////////////////////////////////////////////
	// データの取得
	//////////////////////////////////////////////////////////////////////////

	/**
	 * イベントフラグの発生時間を取得します。
	 * 
	 * @param index インデックス
	 * @return 発生時間
	 */
	public int getEventFlagTimeAtIndex(int index) {
		// Out-of-range indexes give -1 rather than an exception.
		if (index < 0 || index >= getCount()) {
			return -1;
		}
		// Assumes each segment before the last holds 128 entries. Example: index 300 is segment 2,
		// slot 44.
		return _segmentList.get(index / SEGMENT_ARRAY_SIZE).get(index % SEGMENT_ARRAY_SIZE);
	}

	/**
	 * イベントフラグのデータを取得します。
	 * 
	 * @param fromMillis 開始ミリ秒
	 * @param toMillis 終了ミリ秒
	 * @param receiver レシーバ
	 * @return receiverを呼び出した回数
	 */
	public int getEventFlagDatas(int fromMillis, int toMillis, EventFlagDataReceiver receiver) {
		_receiver = receiver;
		return getDispersedDatas(fromMillis, toMillis, this);
	}

	//////////////////////////////////////////////////////////////////////////
	// JSON処理
	//////////////////////////////////////////////////////////////////////////

	@Override
	public JSONObject createJSON() {
		JSONObject json = super.createJSON();
		if (json == null) {
			return null;
		}

		// A failed put makes the whole export null.
		if (!JSONObjectTool.put(json, JSON_KEY_REVISION, REVISION)) {
			return null;
		}

		return json;
	}

	/**
	 * JSONよりロードを行います。
	 * 
	 * @param json JSON
	 * @return ロードに成功したか ?
	 */
	public boolean loadWithJSON(JSONObject json) {
		// リビジョンが無ければ失敗
		try {
			// The revision only has to be present as an int; its value is not compared.
			json.getInt(JSON_KEY_REVISION);
		}
		catch (JSONException e) {
			return false;
		}

		JSONArray array = JSONObjectTool.getJSONArray(json, "array");
		if (array == null) {
			return false;
		}

		List<EventFlagSegment> segmentList = new ArrayList<EventFlagSegment>(INIT_SEGMENT_CAPACITY);
		int numData = array.length();
		// Cuts the flat array into 128-entry segments. Example: 300 entries give segments of 128,
		// 128 and 44, starting at 0, 128 and 256.
		for (int i = 0; i < numData; i += SEGMENT_ARRAY_SIZE) {
			EventFlagSegment segment = new EventFlagSegment(SEGMENT_ARRAY_SIZE);
			int numArray = numData - i;
			if (numArray > SEGMENT_ARRAY_SIZE) {
				numArray = SEGMENT_ARRAY_SIZE;
			}
			// On failure the method returns before _segmentList is replaced, so the current
			// segments stay as they were.
			if (!segment.loadSegment(numArray, i, array)) {
				return false;
			}
			segmentList.add(segment);
		}

		_segmentList = segmentList;

		return true;
	}

	//////////////////////////////////////////////////////////////////////////
	// 分散型データリスト拡張
	//////////////////////////////////////////////////////////////////////////

	@Override
	public void receiveDispersedData(
			DispersedDataList dataList,
			int segmentIndex,
			int fromIndex,
			int length) {
		// fromIndex and length are slot positions inside this one segment.
		EventFlagSegment segment =_segmentList.get(segmentIndex);
		int idx = fromIndex;
		for (int i = 0; i < length; i++, idx++) {
			_receiver.receiveEventFlagData(segment.get(idx));
		}
	}

	/**
	 * インスタンスを生成します。
	 * 
	 * @return インスタンス
	 */
	public static EventFlagDataList create() {
		return new EventFlagDataList();
	}

	/**
	 * JSONからインスタンスを生成します。
	 * 
	 * @param json JSON
	 * @return インスタンス
	 */
	public static EventFlagDataList create(JSONObject json) {
		EventFlagDataList list = new EventFlagDataList();
		// A failed load discards the new instance.
		if (!list.loadWithJSON(json)) {
			return null;
		}

		return list;
	}


	/**
	 * イベントフラグのセグメント
	 */
	protected class EventFlagSegment extends Segment {
		private int _array[];

		/**
		 * コンストラクタ
		 *
		 * @param arraySize 配列サイズ
		 */
		public EventFlagSegment(int arraySize) {
			super();

			_array = new int[arraySize];
		}

		@Override
		protected int getArraySize() {
			return (_array != null) ? _array.length : 0;
		}

		@Override
		protected boolean getFromJSONArray(JSONArray jsonArray, int baseIndex) {
			try {
				// Each entry is stored as a one-element JSON array holding its time, matching
				// createJSON below; baseIndex is the slot.
				_array[baseIndex] = jsonArray.getInt(0);
			}
			catch (JSONException e) {
				return false;
			}
			return true;
		}

		@Override
		public int getTimeAtIndex(int index) {
			return _array[index];
		}

		/**
		 * データを取得します。
		 * 
		 * @param index インデックス
		 * @return データ
		 */
		public int get(int index) {
			return _array[index];
		}

		/**
		 * データを追加します。
		 * 
		 * @param eventFlagTime イベントフラグ時間
		 */
		public void addEventFlag(int eventFlagTime) {
			// The base's addCommon gives the slot to fill.
			int sp = addCommon(eventFlagTime);
			_array[sp] = eventFlagTime;
		}

		@Override
		protected JSONArray createJSON(int baseIndex) {
			JSONArray jsArray = new JSONArray();
			if (!JSONArrayTool.put(jsArray, _array[baseIndex])) {
				return null;
			}
			return jsArray;
		}
	}




	/**
	 * レシーバ
	 */
	public interface EventFlagDataReceiver {
		/**
		 * Called once per event time that falls in the requested range.
		 */
		void receiveEventFlagData(int eventFlagTime);
	}
}
