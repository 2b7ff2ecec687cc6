/*
 * A power-test load step that stores two rpm thresholds, three torque additions and the torque
 * fixed while running, on top of the base ProgramData time. The first addition doubles as this
 * step's torque through getKPTorque and setKPTorque. In the stream the base data comes first, then
 * threshold 0, threshold 1, the three additions as floats and the fixed torque as a float. load
 * and save follow this order field by field, and export writes every field except the fixed
 * torque.
 */
package jp.co.altenor.bu01a.data.program.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import jp.co.altenor.bu01a.ExecutingResult;
import jp.co.altenor.bu01a.ValueTool;
import jp.co.altenor.bu01a.data.program.list.ProgramDataList;
import jp.co.altenor.bu01a.file.ExportBuilder;

/**
 * 	パワーテストの負荷区間のプログラムデータクラス<br>
 * 	<p>
 * 		先頭の負荷区間ではトルク加算値0がそのままトルクになる。以降の負荷区間では、直前の負荷区間の最大回転数と
 * 		2つの閾値で選んだ加算値を直前のトルクに加える (PowerTestProgramAssistantList)。
 * 		ストリームでは時間の後に閾値0、閾値1、加算値0～2、走行中に確定したトルクが続く。
 * 	</p>
 */
public class PowerTestProgramData extends ProgramData
{
	private int _thresholdRpm0;												// 回転数の閾値0
	private int _thresholdRpm1;												// 回転数の閾値1
	private float[] _kpTorqueAdds = new float[3];							// トルク加算値(Kp)
	/**
	 * The value -1 marks a torque not yet fixed. Copies and saves carry the current value, so a
	 * duplicate keeps it.
	 */
	private float _certainKPTorque = -1.0f;									// 走行中に確定したトルク(Kp)。 負=未確定

	protected PowerTestProgramData()
	{
		super();
	}

	/**
	 * 	コンストラクタ
	 * 	<br>
	 * 	@param time				時間
	 * 	@param thresholdRpm0	回転数の閾値0
	 * 	@param thresholdRpm1	回転数の閾値1
	 * 	@param kpTorqueAdd0		トルク加算値0 (先頭ではトルク)
	 * 	@param kpTorqueAdd1		トルク加算値1
	 * 	@param kpTorqueAdd2		トルク加算値2
	 */
	public PowerTestProgramData(float time, int thresholdRpm0, int thresholdRpm1, float kpTorqueAdd0, float kpTorqueAdd1, float kpTorqueAdd2)
	{
		super();
		setup(time);
		_thresholdRpm0 = thresholdRpm0;
		_thresholdRpm1 = thresholdRpm1;
		_kpTorqueAdds[0] = kpTorqueAdd0;
		_kpTorqueAdds[1] = kpTorqueAdd1;
		_kpTorqueAdds[2] = kpTorqueAdd2;
	}

	@Override
	protected void copyTo(ProgramData dstData)
	{
		super.copyTo(dstData);
		PowerTestProgramData powerTestProgramData = dstData.getPowerTestProgramData();
		powerTestProgramData._thresholdRpm0 = _thresholdRpm0;
		powerTestProgramData._thresholdRpm1 = _thresholdRpm1;
		// The array is cloned so the copy and the source do not share additions; editing one
		// leaves the other unchanged.
		powerTestProgramData._kpTorqueAdds = _kpTorqueAdds.clone();
		powerTestProgramData._certainKPTorque = _certainKPTorque;
	}

	@Override
	public ProgramData duplicate()
	{
		PowerTestProgramData powerTestProgramData = new PowerTestProgramData();
		copyTo(powerTestProgramData);
		return powerTestProgramData;
	}

	public int getThresholdRpm0()								{ return _thresholdRpm0; }
	public void setThresholdRpm0(int thresholdRpm0)				{ _thresholdRpm0 = thresholdRpm0; }
	public int getThresholdRpm1()								{ return _thresholdRpm1; }
	public void setThresholdRpm1(int thresholdRpm1)				{ _thresholdRpm1 = thresholdRpm1; }
	/**
	 * Always 3, the fixed size of the additions array, so indexes 0..2 are valid for the accessors
	 * around it.
	 */
	public int getTorqueAddCount()								{ return _kpTorqueAdds.length; }
	public float getKPTorqueAddAtIndex(int index)				{ return _kpTorqueAdds[index]; }
	public void setKPTorqueAddAtIndex(int index, float kpTorque)	{ _kpTorqueAdds[index] = kpTorque; }
	public float getCertainKPTorque()							{ return _certainKPTorque; }
	public void setCertainKPTorque(float kpTorque)				{ _certainKPTorque = kpTorque; }

	@Override
	public float getKPTorque()
	{
		return _kpTorqueAdds[0];
	}

	@Override
	public boolean setKPTorque(float kpTorque)
	{
		// Only negative and unchanged values are refused; unlike FlatProgramData, no upper limit
		// is applied here.
		if (kpTorque == _kpTorqueAdds[0] || kpTorque < 0) {
			return false;
		}
		_kpTorqueAdds[0] = kpTorque;
		return true;
	}

	@Override
	public boolean load(ProgramDataList programDataList, int programIndex, DataInputStream istream)
	{
		if (!super.load(programDataList, programIndex, istream)) {
			return false;
		}
		try {
			// Fields are read in exactly the order save writes them, and any IOException fails the
			// whole load.
			_thresholdRpm0 = istream.readInt();
			_thresholdRpm1 = istream.readInt();
			for (int i = 0; i < _kpTorqueAdds.length; i++) {
				_kpTorqueAdds[i] = istream.readFloat();
			}
			_certainKPTorque = istream.readFloat();
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	@Override
	public int save(DataOutputStream stream)
	{
		// A non-zero state from the base data is returned unchanged, and nothing more is written.
		int globalErrorResultState = super.save(stream);
		if (globalErrorResultState != 0)
			return globalErrorResultState;

		try {
			stream.writeInt(_thresholdRpm0);
			stream.writeInt(_thresholdRpm1);
			for (float kpTorqueAdd : _kpTorqueAdds) {
				stream.writeFloat(kpTorqueAdd);
			}
			stream.writeFloat(_certainKPTorque);
		} catch (IOException e) {
			ExecutingResult.setException(e);
			// Records the exception, then reports the write error as a failed result state with
			// code 4.
			return ExecutingResult.createFailedResultState(e.getMessage(), 4);
		}
		return 0;
	}

	@Override
	public boolean addExportString(ExportBuilder exportBuilder, int count)
	{
		// 番号、時間、閾値0、閾値1、加算値0～2
		exportBuilder.beginLine();
		exportBuilder.appendInt(count);
		exportBuilder.appendInt((int) getTime());
		exportBuilder.appendInt(_thresholdRpm0);
		exportBuilder.appendInt(_thresholdRpm1);
		// Each addition is written with one decimal place; the fixed torque is left out of the
		// export.
		for (float kpTorqueAdd : _kpTorqueAdds) {
			exportBuilder.appendText(ValueTool.createStringFloat("%.1f", kpTorqueAdd));
		}
		exportBuilder.endLine();
		return true;
	}

	@Override
	public PowerTestProgramData getPowerTestProgramData()
	{
		return this;
	}

	/**
	 * 	インスタンスを読み込んで生成する
	 * 	<br>
	 * 	@return インスタンス。 null=読み込みに失敗した。
	 */
	public static PowerTestProgramData create(ProgramDataList programDataList, int programIndex, DataInputStream stream)
	{
		// Starts empty, and every field, including the fixed torque, comes from the stream.
		PowerTestProgramData powerTestProgramData = new PowerTestProgramData();
		if (!powerTestProgramData.load(programDataList, programIndex, stream)) {
			return null;
		}
		return powerTestProgramData;
	}
}
