package jp.co.altenor.bu01a.data;

import android.content.res.Resources;

import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.data.mode.ModeDelegate;

/**
 * 終了状態
 */
public class StopState {

	/** モード */
	private int _mode;

	/** 終了状態 */
	private int _stopState;

	/**
	 * コンストラクタ
	 * 
	 * @param mode 終了状態を持つモード
	 * @param stopState 終了状態
	 */
	public StopState(int mode, int stopState) {
		super();

		_mode = mode;
		_stopState = stopState;
	}

	/**
	 * モードを取得します。
	 */
	public int getMode() {
		return _mode;
	}

	/**
	 * 終了状態を取得します。
	 */
	public int getStopState() {
		return _stopState;
	}

	/**
	 * 終了状態のテキストを取得します。
	 * 
	 * @param resources
	 * @param stopState
	 * @return 終了状態のテキスト（nullが返ることもある）
	 */
	protected String getStopStateText(Resources resources, int stopState) {
		if (stopState < 0) {
			return null;
		}

		// Indices below the length of the common StopStates array map straight into it. Larger
		// values carry on into the mode's extension array.
		String[] arrays = resources.getStringArray(R.array.StopStates);
		String text = getStopStateTextSub(stopState, 0, arrays);
		if (text != null) {
			return text;
		}

		// The extension array is offset by the common array's length. With 5 common entries, state
		// 7 reads index 2 of the extension array. A state beyond both arrays yields null.
		return getStopStateTextSub(
				stopState,
				arrays.length,
				resources.getStringArray(ModeDelegate
						.getModeDelegate(_mode)
						.getExtendStopStateArrayResourceId()));
	}

	/**
	 * 終了状態に対応した文字列を文字列リストから取得します。
	 * 
	 * @param stopState 終了状態
	 * @param startStopStateInList 文字列リストにおける終了状態の基準値
	 * @param arrays 文字列リスト
	 * @return 対応した文字列
	 */
	private static String getStopStateTextSub(
			int stopState,
			int startStopStateInList,
			String[] arrays) {
		// Only the upper bound is checked. The caller has already ruled out states below
		// startStopStateInList.
		if (stopState < startStopStateInList + arrays.length) {
			return arrays[stopState - startStopStateInList];
		}
		return null;
	}

	/**
	 * 終了状態に必要ならば値を埋め込んだテキストを作ります。
	 * 
	 * @param resources
	 * @return 作成したテキスト（nullが返ることもある）
	 */
	public String createText(Resources resources) {
		return _createText(getStopStateText(resources, _stopState));
	}

	/**
	 * 終了状態に必要ならば値を埋め込んだテキストを作ります。
	 * 
	 * @param text 終了状態
	 * @return 作成したテキスト
	 */
	protected String _createText(String text) {
		// 終了状態が2のとき、テキストに3を埋め込む
		return (_stopState == 2)
				? String.format(text, 3)
				: text;
	}

	public static StopState create(int mode, int stopState) {
		return new StopState(mode, stopState);
	}
}
