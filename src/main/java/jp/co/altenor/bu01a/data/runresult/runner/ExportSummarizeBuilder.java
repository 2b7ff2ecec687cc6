package jp.co.altenor.bu01a.data.runresult.runner;

import android.content.res.Resources;

import jp.co.altenor.bu01a.CalcTool;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.ValueTool;
import jp.co.altenor.bu01a.file.ExportBuilder;
import jp.co.altenor.lib.util.MethodLog;

/**
 * リザルトトレースによるデータ検出とExportBuilderによるエクスポート文字列生成を行うクラスです。
 */
public class ExportSummarizeBuilder extends ResultSummarizeBuilder {
	//======================================================
	// 定数
	//======================================================

	//======================================================
	// 変数、クラス
	//======================================================
	/**
	 * ミリ秒時間取得クラスです。
	 */
	public interface ITimeGetter {
		/**
		 * ミリ秒時間を取得します。
		 * @param esBuilder ExportSummarizeBuilder
		 * @param runner ResultRunner
		 * @return ミリ秒時間
		 */
		int getNowMillis(ExportSummarizeBuilder esBuilder, ResultRunner runner);
	}
	/** ミリ秒時間取得インスタンス */
	private ITimeGetter _timeGetter;

	/** データタイプ配列 */
	private byte[] _dataTypeArray;
	/** エクスポートを行うビルダー */
	private ExportBuilder _exportBuilder;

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
	 * ミリ秒時間取得インスタンスを設定します。
	 * @param getter ミリ秒時間取得インスタンス
	 */
	public void setTimeGetter(ITimeGetter getter) {
		_timeGetter = getter;
	}

	/**
	 * データ集計開始前にメンバを設定します。
	 * @param exportBuilder エクスポートを行うビルダー
	 * @param dataTypeArray データタイプ配列
	 * @return 成功ならtrue
	 */
	public boolean setup(ExportBuilder exportBuilder, byte[] dataTypeArray) {
		int maxCount = dataTypeArray.length;
		boolean success = true;
		int summarizeMask = 0;
		for (int index = 0; index < maxCount; index++) {
			int dataType = dataTypeArray[index];
			// データタイプの有効範囲は1～15
			if (dataType < 1 || dataType > 15) {
				String msg = "dataTypeArray[%d](%d)はデータタイプではない";
				MethodLog.e(msg, index, dataType);
				success = false;
				continue;
			}
			summarizeMask |= 1 << dataType;
		}
		if (!success)
			return false;

		super.setup(summarizeMask);
		_dataTypeArray = dataTypeArray;
		_exportBuilder = exportBuilder;

		return true;
	}

	/**
	 * ビルダーを取得します。
	 * @return ビルダー
	 */
	public ExportBuilder getExportBuilder() { return _exportBuilder; }

	/**
	 * 単位を追加します。
	 * @param modCount 同じ単位を追加する数
	 */
	public void appendUnitList(int modCount) {
		Resources resources = _exportBuilder.getResources();

		int stringID;
		_exportBuilder.beginLine();

		while (--modCount >= 0) {
			for (byte dataType : _dataTypeArray) {
				stringID = -1;
				switch (dataType) {
				case 1:
				case 2:
					stringID = R.string.rpm;
					break;
				case 3:
					stringID = R.string.power;
					break;
				case 4:
					stringID = (getDataTypeMask() & 0x40) != 0 ? R.string.power_actual : R.string.power;
					break;
				case 6:
					stringID = (getDataTypeMask() & 0x10) != 0 ? R.string.power_setting : R.string.power;
					break;
				case 7:
					stringID = R.string.work;
					break;
				case 8:
					stringID = R.string.kp;
					break;
				case 9:
					stringID = R.string.hr;
					break;
				case 10:
					stringID = R.string.event;
					break;
				case 11:
					stringID = R.string.meter;
					break;
				case 5:
				case 12:
				case 13:
				case 14:
					stringID = R.string.second;
					break;
				case 15:
					stringID = R.string.step;
					break;
				}
				if (stringID >= 0) {
					_exportBuilder.appendText(resources.getString(stringID));
				}
			}
		}
		_exportBuilder.endLine();
	}

	/**
	 * float値を書き込みます。
	 * @param format 書式
	 * @param value 値
	 */
	private void appendFloat(String format, float value) {
		_exportBuilder.appendText(ValueTool.createStringFloat(format, value));
	}

	/**
	 * 現在までのミリ秒時間を取得します。
	 * @param runner ResultRunner
	 * @return ミリ秒時間
	 */
	protected int getNowMillis(ResultRunner runner) {
		return (_timeGetter != null) ? _timeGetter.getNowMillis(this, runner) : runner.getNowMillis();
	}
	//======================================================
	// 代理
	//======================================================
	@Override
	public boolean summary(ResultRunner runner) {
		if (!super.summary(runner))
			return false;

		_exportBuilder.beginLine();
		int maxCount = _dataTypeArray.length;
		for (int index = 0; index < maxCount; index++) {
			switch (_dataTypeArray[index]) {
			case 1:
				appendFloat("%.0f", getAverageRpm());
				break;
			case 3:
				appendFloat("%.0f", getAveragePower());
				break;
			case 2:
				appendFloat("%.0f", getMaxRpm());
				break;
			case 4:
				appendFloat("%.0f", getMaxPower());
				break;
			case 6:
				appendFloat("%.0f", getProgramMaxPower());
				break;
			case 7:
				appendFloat("%.1f", getWorkKJ());
				break;
			case 8:
				appendFloat("%.1f", getMaxTorque());
				break;
			case 9:
			{
				String heartRateStr = ValueTool.createHeartRateString(getAverageHeartRate(), getHeartRateState());
				_exportBuilder.appendText(heartRateStr);
			}
				break;
			case 10:
			{
				if (isEventExists()) {
					_exportBuilder.appendText(R.string.event);
				} else {
					_exportBuilder.appendText("");
				}
			}
				break;
			case 11:
			{
				appendFloat("%.1f", runner.getDistance());
			}
				break;
			case 12:
			{
				_exportBuilder.appendInt(getNowMillis(runner) / 1000);
			}
				break;
			case 13:
			{
				float second = CalcTool.convertMillisToSecond(getNowMillis(runner));
				_exportBuilder.appendText(ValueTool.createStringFloat("%.1f", second));
			}
				break;
			case 14:
			{
				float second = CalcTool.convertMillisToSecond(getNowMillis(runner)) - runner.getProgramAssistantList().getTimeAtIndex(getProgramIndex());
				_exportBuilder.appendText(ValueTool.createStringFloat("%.1f", second));
			}
				break;
			case 15:
			{
				_exportBuilder.appendInt(getStep());
			}
			}
		}
		_exportBuilder.endLine();

		return true;
	}
	//======================================================
	// ゲッタ、セッタ
	//======================================================

}
