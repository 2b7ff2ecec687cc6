/*
 * A program step that holds one constant torque (in power programs, a wattage) for its time, kept
 * within 0 and the torque limit of the list it belongs to. The limit is captured when the step is
 * set up or loaded, so later setKPTorque calls check against the stored value without needing the
 * list. In the stream the base ProgramData fields come first, followed by one float torque, and
 * load reads them in the same order save writes them.
 */
package jp.co.altenor.bu01a.data.program.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import jp.co.altenor.bu01a.ExecutingResult;
import jp.co.altenor.bu01a.ValueTool;
import jp.co.altenor.bu01a.data.program.list.ProgramDataList;
import jp.co.altenor.bu01a.file.ExportBuilder;
import jp.co.altenor.lib.util.MethodLog;

/**
 * 	フラットプログラムデータクラス<br>
 * 	<p>
 * 		時間に一定のトルク(パワープログラムではパワー)を加えたクラス。ストリームでは時間の後にトルクが続く。
 * 	</p>
 */
public class FlatProgramData extends ProgramData
{
	private float _kpTorque;												// トルク(Kp)。パワープログラムではW
	/**
	 * Copied from the list at setup or load.
	 */
	private float _kpTorqueLimit;											// 属するリストのトルク上限

	protected FlatProgramData()
	{
		super();
	}

	protected boolean setup(ProgramDataList programDataList, int programIndex, float time, float kpTorque)
	{
		// The torque is checked first, so a rejected call changes neither the time nor the torque.
		if (!checkKPTorque(programDataList.getTorqueLimit(), kpTorque) || !super.setup(time)) {
			return false;
		}
		_kpTorqueLimit = programDataList.getTorqueLimit();
		_kpTorque = kpTorque;
		return true;
	}

	private static boolean checkKPTorque(float kpTorqueLimit, float kpTorque)
	{
		// Both bounds are inclusive: with a limit of 50, the values 0 and 50 pass and 50.1 fails.
		if (kpTorque < 0 || kpTorque > kpTorqueLimit) {
			MethodLog.e("kpTorque(%f)が範囲外(0～%f)", kpTorque, kpTorqueLimit);
			return false;
		}
		return true;
	}

	@Override
	protected void copyTo(ProgramData dstData)
	{
		super.copyTo(dstData);
		// Relies on the destination returning itself from getFlatProgramData, as this class does,
		// which is why duplicate passes in a fresh FlatProgramData.
		FlatProgramData flatProgramData = dstData.getFlatProgramData();
		flatProgramData._kpTorque = _kpTorque;
		flatProgramData._kpTorqueLimit = _kpTorqueLimit;
	}

	@Override
	public ProgramData duplicate()
	{
		FlatProgramData flatProgramData = new FlatProgramData();
		copyTo(flatProgramData);
		return flatProgramData;
	}

	@Override
	public float getKPTorque()
	{
		return _kpTorque;
	}

	@Override
	public boolean setKPTorque(float kpTorque)
	{
		// Returns false both for an unchanged value and for one outside 0..limit, so false alone
		// does not mean the value was invalid.
		if (kpTorque == _kpTorque || !checkKPTorque(_kpTorqueLimit, kpTorque)) {
			return false;
		}
		_kpTorque = kpTorque;
		return true;
	}

	@Override
	public boolean load(ProgramDataList programDataList, int programIndex, DataInputStream istream)
	{
		if (!super.load(programDataList, programIndex, istream)) {
			return false;
		}
		try {
			// Read after the base data, matching the order save writes.
			float kpTorque = istream.readFloat();
			if (!checkKPTorque(programDataList.getTorqueLimit(), kpTorque)) {
				return false;
			}
			_kpTorque = kpTorque;
		} catch (IOException e) {
			return false;
		}
		// The limit is taken from the list only after the torque has passed its check.
		_kpTorqueLimit = programDataList.getTorqueLimit();
		return true;
	}

	@Override
	public int save(DataOutputStream stream)
	{
		// A non-zero value means the base data failed; that state is returned as is and the torque
		// is not written.
		int globalErrorResultState = super.save(stream);
		if (globalErrorResultState != 0)
			return globalErrorResultState;

		try {
			stream.writeFloat(_kpTorque);
		} catch (IOException e) {
			ExecutingResult.setException(e);
			// Records the exception, then reports the write error as a failed result state with
			// code 4.
			return ExecutingResult.createFailedResultState(e.getMessage(), 4);
		}
		return 0;
	}

	/**
	 *	番号、時間(秒)、トルクのセルを現在の行に追加する (行の開始・終了はしない)
	 *	<br>
	 *	@param exportBuilder		書き込みバッファ
	 *	@param count 				このProgramDataの番号 (1から)
	 *	<br>
	 *	@return true=書き込みに成功した。false=失敗した。
	 */
	protected boolean addFlatExportString(ExportBuilder exportBuilder, int count)
	{
		exportBuilder.appendInt(count);
		// The time is truncated to a whole number, so 90.7 becomes 90, and the torque is written
		// with one decimal place.
		exportBuilder.appendInt((int) getTime());
		exportBuilder.appendText(ValueTool.createStringFloat("%.1f", _kpTorque));
		return true;
	}

	@Override
	public boolean addExportString(ExportBuilder exportBuilder, int count)
	{
		exportBuilder.beginLine();
		addFlatExportString(exportBuilder, count);
		exportBuilder.endLine();
		return true;
	}

	@Override
	public FlatProgramData getFlatProgramData()
	{
		return this;
	}

	/**
	 *	インスタンスを生成する
	 *	<br>
	 *	@param programDataList			このインスタンスが属するProgramDataListオブジェクト
	 *	@param programIndex 			ProgramData中のインデックス値
	 *	@param time						プログラムの時間
	 *	@param kpTorque					トルク(単位Kp)
	 *	<br>
	 *	@return インスタンス。  null=生成に失敗した。
	 */
	public static FlatProgramData create(ProgramDataList programDataList, int programIndex, float time, float kpTorque)
	{
		FlatProgramData flatProgramData = new FlatProgramData();
		if (!flatProgramData.setup(programDataList, programIndex, time, kpTorque)) {
			return null;
		}
		return flatProgramData;
	}

	/**
	 * 	インスタンスを読み込んで生成する
	 * 	<br>
	 * 	@return インスタンス。 null=読み込みに失敗した。
	 */
	public static FlatProgramData create(ProgramDataList programDataList, int programIndex, DataInputStream stream)
	{
		FlatProgramData flatProgramData = new FlatProgramData();
		if (!flatProgramData.load(programDataList, programIndex, stream)) {
			return null;
		}
		return flatProgramData;
	}
}
