/*
 * Keeps five mechanic setting entries (seat and handle values) in a fixed array: one holds a
 * float, four hold ints, and each has a JSON key, title and unit resource IDs and an enabled flag.
 * Values come in from a Values collection through reflect(Values), or from a nested "mechanic"
 * JSON object through reflect(JSONObject). They go out through addValues, which writes that nested
 * object, and addExportString, which writes one export line per entry. Both output paths write
 * only enabled entries, so the enabled flag decides what is saved and exported. The key map used
 * when reading JSON is built lazily from the same entry objects, so both views share values.
 */
package jp.co.altenor.bu01a.data.runresult.part;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.ValueTool;
import jp.co.altenor.bu01a.data.value.Values;
import jp.co.altenor.bu01a.data.value.set.FloatValueSet;
import jp.co.altenor.bu01a.data.value.set.IntValueSet;
import jp.co.altenor.bu01a.data.value.set.ValueSet;
import jp.co.altenor.bu01a.file.ExportBuilder;
import jp.co.altenor.lib.org.json.JSONObjectTool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * リザルトデータのメカニック設定を管理するパートデータです。
 */
public final class MechanicPart {
	//======================================================
	// 内部クラス
	//======================================================
	/**
	 * メカニック設定情報の基底クラスです。
	 */
	private abstract class MechaInfo {
		/** JSONキー */
		private String _jsonKey;
		/** タイトル文字列リソースID */
		private int _titleStrResId;
		/** 単位文字列リソースID */
		private int _unitStrResId;
		/** 有効ならtrue */
		private boolean _enabled;

		/**
		 * インスタンスを初期化します。
		 * @param jsonKey JSONキー
		 * @param titleStrResId タイトル文字列リソースID
		 * @param unitStrResId 単位文字列リソースID
		 */
		public MechaInfo(String jsonKey, int titleStrResId, int unitStrResId) {
			// The enabled flag is not set here, so a new entry starts disabled and both output
			// methods skip it until one of the reflect methods enables it.
			_jsonKey = jsonKey;
			_titleStrResId = titleStrResId;
			_unitStrResId = unitStrResId;
		}

		/**
		 * 有効なら「true」を返します。
		 * @return 有効なら「true」
		 */
		public boolean isEnabled() {
			return _enabled;
		}
		/**
		 * 有効状態を設定します。
		 * @param enabled 有効状態
		 */
		public void setEnabled(boolean enabled) {
			_enabled = enabled;
		}

		/**
		 * JSONキーを取得します。
		 * @return JSONキー
		 */
		public String getKey() { return _jsonKey; }
		/**
		 * タイトル文字列リソースIDを取得します。
		 * @return タイトル文字列リソースID
		 */
		public int getTitleStringResId() { return _titleStrResId; }
		/**
		 * 単位文字列リソースIDを取得します。
		 * @return 単位文字列リソースID
		 */
		public int getUnitStringResId() { return _unitStrResId; }

		/**
		 * 整数値を取得します。
		 * @return 値
		 */
		public int getIntValue() { return 0; }
		/**
		 * 整数値を設定します。
		 * @param value 値
		 */
		public void setIntValue(int value) { }

		/**
		 * 浮動小数点数値を取得します。
		 * @return 値
		 */
		public float getFloatValue() { return 0; }
		/**
		 * 浮動小数点数値を設定します。
		 * @param value 値
		 */
		public void setFloatValue(float value) { }

		/**
		 * 浮動小数点数値か整数値かを取得します。
		 * @return 浮動小数点数値ならtrue,整数ならfalse
		 */
		public abstract boolean isFloat();

		/**
		 * 浮動小数点数値の表示形式文字列を取得します。
		 * @return 浮動小数点数値の表示形式文字列
		 */
		public abstract String getTextFormat();
	}

	/**
	 * 浮動小数点数値のメカニック設定情報クラスです。
	 */
	public final class FloatMechaInfo extends MechaInfo {
		/** 値 */
		private float _value;
		/** 表示形式文字列 */
		private String _textFormat;

		/**
		 * インスタンスを初期化します。
		 * @param jsonKey JSONキー
		 * @param textFormat 表示形式文字列
		 * @param titleStrResId タイトル文字列リソースID
		 * @param unitStrResId 単位文字列リソースID
		 */
		public FloatMechaInfo(String jsonKey, String textFormat, int titleStrResId, int unitStrResId) {
			// The format string is kept only for float entries; addExportString passes it to
			// ValueTool.createStringFloat, and the seat angle entry is created with "%.1f".
			super(jsonKey, titleStrResId, unitStrResId);
			_textFormat = textFormat;
		}

		@Override
		public float getFloatValue() {
			return _value;
		}
		@Override
		public void setFloatValue(float value) {
			_value = value;
		}

		@Override
		public String getTextFormat() {
			return _textFormat;
		}

		/**
		 * addValues, both reflect methods and addExportString branch on this flag to choose the
		 * float accessors; on this type the inherited int getter returns 0 and the int setter
		 * ignores its argument.
		 */
		@Override
		public boolean isFloat() {
			return true;
		}
	}

	/**
	 * 整数値のメカニック設定情報クラスです。
	 */
	public final class IntMechaInfo extends MechaInfo {
		/** 値 */
		private int _value;

		/**
		 * インスタンスを初期化します。
		 * @param jsonKey JSONキー
		 * @param titleStrResId タイトル文字列リソースID
		 * @param unitStrResId 単位文字列リソースID
		 */
		public IntMechaInfo(String jsonKey, int titleStrResId, int unitStrResId) {
			super(jsonKey, titleStrResId, unitStrResId);
		}

		@Override
		public int getIntValue() {
			return _value;
		}
		@Override
		public void setIntValue(int value) {
			_value = value;
		}

		@Override
		public boolean isFloat() {
			// Returning false routes this entry through the int accessors; the inherited float
			// getter returns 0 and the float setter ignores its argument.
			return false;
		}

		@Override
		public String getTextFormat() {
			// Int entries are exported with Integer.toString, so addExportString never consults
			// this empty format.
			return "";
		}
	}

	//======================================================
	// 定数
	//======================================================
	/** 辞書キー名(mechanic) */
	private static final String JSON_DICT_KEY_MECHANIC = "mechanic";

	/** JSONキー（シート高さ） */
	private static final String JSON_KEY_SEAT_HEIGHT = "seatHeight";
	/** JSONキー（シート角度） */
	private static final String JSON_KEY_SEAT_ANGLE = "seatAngle";
	/** JSONキー（シート前後位置） */
	private static final String JSON_KEY_SEAT_POSITION = "seatPosition";
	/** JSONキー（ハンドル高さ） */
	private static final String JSON_KEY_HANDLE_HEIGHT = "handleHeight";
	/** JSONキー（ハンドル位置） */
	private static final String JSON_KEY_HANDLE_POSITION = "handlePosition";

	/** 配列インデックス（シート高さ） */
	private static final int INFO_INDEX_SEAT_HEIGHT = 0;
	/** 配列インデックス（シート角度） */
	private static final int INFO_INDEX_SEAT_ANGLE = 1;
	/** 配列インデックス（シート前後位置） */
	private static final int INFO_INDEX_SEAT_POSITION = 2;
	/** 配列インデックス（ハンドル高さ） */
	private static final int INFO_INDEX_HANDLE_HEIGHT = 3;
	/** 配列インデックス（ハンドル前後位置） */
	private static final int INFO_INDEX_HANDLE_POSITION = 4;

	//======================================================
	// 変数
	//======================================================
	/** メカニック設定情報配列 */
	private MechaInfo[] _mechaInfoArray = {
			new IntMechaInfo(JSON_KEY_SEAT_HEIGHT, R.string.seatHeight_title, R.string.seatHeight),
			new FloatMechaInfo(JSON_KEY_SEAT_ANGLE, "%.1f", R.string.seatAngle_title, R.string.seatAngle),
			new IntMechaInfo(JSON_KEY_SEAT_POSITION, R.string.seatPosition_title, R.string.seatPosition),
			new IntMechaInfo(JSON_KEY_HANDLE_HEIGHT, R.string.handleHeight_title, R.string.handleHeight),
			new IntMechaInfo(JSON_KEY_HANDLE_POSITION, R.string.handlePosition_title, R.string.handlePosition),
	};
	/** メカニック設定情報辞書 */
	private HashMap<String,MechaInfo> _mechaInfoHash;

	//======================================================
	// コンストラクタ
	//======================================================

	//======================================================
	// イベント
	//======================================================

	//======================================================
	// 関数
	//======================================================
	/**
	 * JSONオブジェクトに自身のメカニック情報をセットアップします。
	 * @param jsonObject JSONオブジェクト
	 * @return 成功したらtrue
	 */
	public boolean addValues(JSONObject jsonObject) {
		// A fresh nested object is built on each call and attached only at the end, so if any put
		// fails the method returns false and jsonObject gets no mechanic entry from this call.
		JSONObject mechaJSON = new JSONObject();

		for (MechaInfo info : _mechaInfoArray) {
			// Disabled entries are left out rather than written as zero; reflect(JSONObject)
			// disables every key missing from the object, so the enabled state survives a save and
			// reload.
			if (!info.isEnabled())
				continue;
			String key = info.getKey();
			if (info.isFloat()) {
				if (!JSONObjectTool.put(mechaJSON, key, info.getFloatValue()))
					return false;
			}
			else {
				if (!JSONObjectTool.put(mechaJSON, key, info.getIntValue()))
					return false;
			}
		}

		// Even when no entry is enabled, an empty nested object is still attached, and the result
		// of this final put becomes the return value.
		return JSONObjectTool.put(jsonObject, JSON_DICT_KEY_MECHANIC, mechaJSON);
	}

	/**
	 * メカニック情報から値を反映します。
	 * @param values Values
	 */
	public void reflect(Values values) {
		// Each hash key is paired with the array index of its entry; the INFO_INDEX constants must
		// follow the order of _mechaInfoArray, or values land in the wrong entry.
		int index = INFO_INDEX_SEAT_HEIGHT;
		getValue(values, "SeatHeight", index);

		index = INFO_INDEX_SEAT_ANGLE;
		getValue(values, "SeatAngle", index);

		index = INFO_INDEX_SEAT_POSITION;
		getValue(values, "SeatPosition", index);

		index = INFO_INDEX_HANDLE_HEIGHT;
		getValue(values, "HandleHeight", index);

		index = INFO_INDEX_HANDLE_POSITION;
		getValue(values, "HandlePosition", index);
	}

	/**
	 * Valuesからメカ情報を取得します。
	 * @param values Values
	 * @param hashKey ハッシュキー
	 * @param index 配列インデックス
	 */
	private void getValue(Values values, String hashKey, int index) {
		ValueSet compSet = values.getValueSetWithHashKey(hashKey);
		// An invalid set still supplies a value: the entry receives the set's initial value but is
		// marked disabled, so it is kept in memory yet not written out.
		boolean enabled = !compSet.isInvalid();

		MechaInfo info = _mechaInfoArray[index];

		// 値タイプ 1:整数, 2:浮動小数点数
		switch (compSet.getValueType()) {
		// The setter is chosen by the set's value type, not by the entry kind; if the two differ,
		// the entry's base-class setter does nothing and its old value stays.
		case ValueSet.VALUE_TYPE_INT:
		{
			IntValueSet intSet = compSet.getIntValueSet();
			// For example, a valid int set holding 40 stores 40 and later enables the entry, while
			// an invalid set stores its initial value and disables it.
			int dispValue = enabled ? intSet.getValue() : intSet.getInitValue();
			info.setIntValue(dispValue);
		}
			break;
		case ValueSet.VALUE_TYPE_FLOAT:
		{
			FloatValueSet floatSet = compSet.getFloatValueSet();
			float dispValue = enabled ? floatSet.getValue() : floatSet.getInitValue();
			info.setFloatValue(dispValue);
		}
			break;
		default:
			// Any other value type returns before setEnabled, so the entry keeps both its previous
			// value and its previous enabled state.
			return;
		}

		info.setEnabled(enabled);

		String format = "";
		Log.d("Mecha", String.format(format, info.getKey(), info.isFloat() ? info.getFloatValue() : info.getIntValue()));
	}

	/**
	 * メカ辞書コレクションを作成して取得します。
	 * @return メカ辞書コレクション
	 */
	public HashMap<String,MechaInfo> getCreateMechaInfoHash() {
		// Built on first use and then reused; keys are the JSON keys, and the map holds the same
		// MechaInfo objects as the array, so a value set through one is seen through the other.
		if (_mechaInfoHash == null) {
			_mechaInfoHash = new HashMap<String,MechaInfo>(_mechaInfoArray.length);
			for (MechaInfo info : _mechaInfoArray) {
				_mechaInfoHash.put(info.getKey(), info);
			}
		}
		return _mechaInfoHash;
	}

	/**
	 * メカ情報から値を反映します。
	 * @param jsonObject JSONオブジェクト
	 * @return データから値の反映に成功したらtrue
	 */
	public boolean reflect(JSONObject jsonObject) {
		JSONObject mechaInfoJSON;
		try {
			// If the mechanic entry is missing or is not an object, this throws and the method
			// returns false before anything is disabled, leaving every entry as it was.
			mechaInfoJSON = jsonObject.getJSONObject(JSON_DICT_KEY_MECHANIC);

		} catch (JSONException e) {
			return false;
		}

		// 先に全項目を無効にしておく
		for (MechaInfo info : _mechaInfoArray) {
			info.setEnabled(false);
		}

		HashMap<String,MechaInfo> infoHash = getCreateMechaInfoHash();

		Iterator<String> it = mechaInfoJSON.keys();
		while (it.hasNext()) {
			String key = it.next();
			// Keys that match no entry are skipped without affecting the result.
			MechaInfo info = infoHash.get(key);
			if (info == null)
				continue;
			boolean resolved = false;
			try {
				if (info.isFloat()) {
					// Float entries are read through getDouble and narrowed to float; int entries
					// are read through getInt.
					info.setFloatValue((float)mechaInfoJSON.getDouble(key));
				} else {
					info.setIntValue(mechaInfoJSON.getInt(key));
				}
				resolved = true;

			} catch (JSONException e) { }

			// When the first read throws, a float entry gets a second try through getInt, while an
			// int entry gets none; an entry whose reads all fail stays disabled.
			if (!resolved) {
				if (info.isFloat()) {
					try {
						info.setFloatValue(mechaInfoJSON.getInt(key));
						resolved = true;

					} catch (JSONException e) { }
				}
			}

			if (resolved) {
				String format = "";
				Log.d("Mecha", String.format(format, info.getKey(), info.isFloat() ? info.getFloatValue() : info.getIntValue()));
				// Enabling happens only after a value was stored, so within this method an entry
				// is enabled only when its key was parsed.
				info.setEnabled(true);
			}
		}

		// True means only that the mechanic object was found, even if none of its keys matched or
		// parsed.
		return true;
	}

	/**
	 * エクスポートファイル用のメカニック設定文字列を追加します。
	 * @param builder ExportBuilder
	 */
	public void addExportString(ExportBuilder builder) {
		builder.getResources();

		// Lines follow the array order (seat height, seat angle, seat position, handle height,
		// handle position), and disabled entries are skipped.
		for (MechaInfo info : _mechaInfoArray) {
			if (!info.isEnabled())
				continue;

			int paramID = info.getTitleStringResId();
			int unitID = info.getUnitStringResId();
			String value;
			// Float values go through the entry's own format and int values through
			// Integer.toString; both kinds use the entry's title and unit resource IDs for the
			// line.
			if (info.isFloat()) {
				value = ValueTool.createStringFloat(info.getTextFormat(), info.getFloatValue());
				builder.appendParameter1Line(paramID, value, unitID);
			}
			else {
				value = Integer.toString(info.getIntValue());
				builder.appendParameter1Line(paramID, value, unitID);
			}
		}
	}
	//======================================================
	// 代理
	//======================================================

	//======================================================
	// ゲッタ、セッタ
	//======================================================
	/**
	 * メカニック設定データが存在していればtrueを返します。
	 * @param jsonObject JSONオブジェクト
	 * @return メカニック設定データが存在していればtrue
	 */
	public static boolean isMechanicPartJSONExists(JSONObject jsonObject) {
		// Static, so callers can test for the nested mechanic object before creating an instance
		// or calling reflect(JSONObject).
		JSONObject mechaInfoJSON = JSONObjectTool.getJSONObject(jsonObject, JSON_DICT_KEY_MECHANIC);
		return (mechaInfoJSON != null);
	}

}
