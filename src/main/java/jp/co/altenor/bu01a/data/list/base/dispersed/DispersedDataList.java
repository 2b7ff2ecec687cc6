/*
 * Keeps time-stamped entries in a chain of fixed-size segments that a subclass supplies, appending
 * to the last segment and asking for a new one once it is full. Subclasses own the segment storage
 * through getSegmentCount, getSegmentAtIndex and prepareSegment. This class walks those segments
 * to count entries, to hand time ranges to another list through receiveDispersedData, and to
 * flatten every entry into one JSON array. Each Segment tracks how many of its slots are filled,
 * and loadSegment refills it from part of such an array.
 */
package jp.co.altenor.bu01a.data.list.base.dispersed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分散型（任意の時刻に発生する）データリストの基底クラス
 * 
 * データは固定サイズのセグメントに時刻順に格納する。
 */
public abstract class DispersedDataList {

	/** JSONの配列キー */
	private static final String JSON_KEY_ARRAY = "array";

	/** セグメントのスロット数 */
	private int _segmentSize;

	/**
	 * コンストラクタ
	 *
	 * @param segmentSize セグメントのスロット数
	 */
	protected DispersedDataList(int segmentSize) {
		// Slot count handed to prepareSegment each time a new segment is needed.
		_segmentSize = segmentSize;
	}

	/**
	 * データを空にします。
	 */
	public void clear() {
	}

	protected abstract int getSegmentCount();

	protected abstract Segment getSegmentAtIndex(int index);

	/**
	 * セグメントを生成して末尾に追加します。
	 *
	 * @param segmentSize セグメントのスロット数
	 * @return セグメント
	 */
	protected abstract Segment prepareSegment(int segmentSize);

	/**
	 * 範囲内のデータを受け取ります。
	 *
	 * @param dataList データを持つリスト
	 * @param segmentIndex セグメントのインデックス
	 * @param fromIndex セグメント内の開始インデックス
	 * @param length データ数
	 */
	public abstract void receiveDispersedData(DispersedDataList dataList, int segmentIndex, int fromIndex, int length);

	/**
	 * 次のデータを格納するセグメントを取得します（満杯なら新規に用意）。
	 *
	 * @param time データの時刻
	 * @return セグメント
	 */
	protected Segment addCommon(int time) {
		int n = getSegmentCount();
		// A new segment is requested when none exists yet or when the last one has no free slot.
		// For example, with 4 slots and 4 entries in the last segment, prepareSegment is called;
		// the caller still has to store the entry in the returned segment.
		Segment segment = (n > 0) ? getSegmentAtIndex(n - 1) : null;
		if (segment == null || segment.getCount() >= segment.getArraySize()) {
			segment = prepareSegment(_segmentSize);
		}
		return segment;
	}

	/**
	 * 総データ数を取得します。
	 *
	 * @return データ数
	 */
	public int getCount() {
		int count = 0;
		for (int i = getSegmentCount() - 1; i >= 0; i--) {
			count += getSegmentAtIndex(i).getCount();
		}
		return count;
	}

	/**
	 * 時刻がfromMillis以上toMillis以下のデータをセグメントごとにreceiverへ渡します。
	 *
	 * @param fromMillis 開始ミリ秒
	 * @param toMillis 終了ミリ秒
	 * @param receiver レシーバ
	 * @return 渡したデータ数
	 */
	protected int getDispersedDatas(int fromMillis, int toMillis, DispersedDataList receiver) {
		int total = 0;
		int numSegment = getSegmentCount();
		for (int si = 0; si < numSegment; si++) {
			Segment segment = getSegmentAtIndex(si);
			int count = segment.getCount();
			int from = 0;
			// The scan assumes entries within a segment are in time order: it skips entries
			// earlier than fromMillis, then extends while times stay at or below toMillis. Times
			// 10, 20, 30 with the range 15..30 give from=1 and to=3, so two entries starting at
			// slot 1 are passed.
			while (from < count && segment.getTimeAtIndex(from) < fromMillis) {
				from++;
			}
			int to = from;
			while (to < count && segment.getTimeAtIndex(to) <= toMillis) {
				to++;
			}
			// Segments with no entry in range are never passed to the receiver.
			if (to > from) {
				receiver.receiveDispersedData(this, si, from, to - from);
				total += to - from;
			}
		}
		return total;
	}

	/**
	 * 全データを"array"キーの配列としたJSONを生成します。
	 *
	 * @return JSON（失敗時はnull）
	 */
	public JSONObject createJSON() {
		JSONArray array = new JSONArray();
		int numSegment = getSegmentCount();
		for (int si = 0; si < numSegment; si++) {
			Segment segment = getSegmentAtIndex(si);
			for (int i = 0; i < segment.getCount(); i++) {
				JSONArray entry = segment.createJSON(i);
				// A single entry that a segment cannot turn into JSON abandons the whole result.
				if (entry == null) {
					return null;
				}
				array.put(entry);
			}
		}
		JSONObject json = new JSONObject();
		try {
			json.put(JSON_KEY_ARRAY, array);
		}
		catch (JSONException e) {
			return null;
		}
		return json;
	}

	/**
	 * セグメント
	 */
	protected abstract static class Segment {

		/** データ数 */
		private int _count;

		protected abstract int getArraySize();

		protected abstract boolean getFromJSONArray(JSONArray jsonArray, int baseIndex);

		public abstract int getTimeAtIndex(int index);

		protected abstract JSONArray createJSON(int baseIndex);

		public int getCount() {
			return _count;
		}

		/**
		 * データを追加する位置を取得します。
		 *
		 * @param time データの時刻
		 * @return 格納するインデックス
		 */
		protected int addCommon(int time) {
			// Returns the slot to fill and counts it as used; the caller writes the entry at that
			// slot.
			return _count++;
		}

		/**
		 * JSON配列のstartIndexからcount個を読み込みます。
		 *
		 * @param count データ数
		 * @param startIndex 配列の開始インデックス
		 * @param array JSON配列
		 * @return 成功したか ?
		 */
		public boolean loadSegment(int count, int startIndex, JSONArray array) {
			// A range longer than the segment's slots is rejected before anything is read.
			if (count > getArraySize()) {
				return false;
			}
			for (int i = 0; i < count; i++) {
				JSONArray entry = array.optJSONArray(startIndex + i);
				if (entry == null || !getFromJSONArray(entry, i)) {
					return false;
				}
			}
			// The count is set only after every entry has parsed, so a failed load leaves the
			// previous count in place.
			_count = count;
			return true;
		}
	}
}
