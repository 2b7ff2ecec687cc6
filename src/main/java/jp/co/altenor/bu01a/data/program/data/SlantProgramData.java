/*
 * Holds one program step that adds a slant on/off flag to the data inherited from FlatProgramData,
 * and carries that flag through setup, copy, binary load and save, and export. Instances come from
 * the two static create methods, which return null when setup or load rejects the input. Load and
 * save must keep the same field order: the parent's fields first, then one boolean.
 */
package jp.co.altenor.bu01a.data.program.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import jp.co.altenor.bu01a.ExecutingResult;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.data.program.list.ProgramDataList;
import jp.co.altenor.bu01a.file.ExportBuilder;

/**
 * 	スラントプログラムデータクラス<br>
 * 	<p>
 * 		FlatProgramDataにスラントの有効・無効を加えたクラス
 * 	<br>
 */
public final class SlantProgramData extends FlatProgramData
{
	private boolean _isSlantEnabled;										// スラントを使用するか否か

	protected SlantProgramData()
	{
		super();
	}

	/**
	 * The flag is set only after the parent accepts step, time and torque; on rejection the flag
	 * keeps its previous value and false is returned.
	 */
	protected boolean setup(ProgramDataList programDataList, int step, float time, float kpTorque, boolean slantEnabled)
	{
		if (!super.setup(programDataList, step, time, kpTorque)) {
			return false;
		}
		// スラントの設定
		_isSlantEnabled = slantEnabled;

		return true;
	}
	
	@Override
	public ProgramData duplicate()
	{
		SlantProgramData slantProgramData = new SlantProgramData();
		copyTo(slantProgramData);
		return slantProgramData;
	}
	
	@Override
	protected void copyTo(ProgramData dstData)
	{
		super.copyTo(dstData);
		// Relies on dstData being a SlantProgramData; duplicate always passes a new one, so
		// getSlantProgramData returns it rather than the base class's null.
		dstData.getSlantProgramData()._isSlantEnabled = _isSlantEnabled;
	}
	
	@Override
	public boolean isSlantEnabled()
	{
		return _isSlantEnabled;
	}
	
	/**
	 * Returns true only when the flag actually changes, e.g. false to true; setting the same value
	 * again returns false, as setTime does for an unchanged time.
	 */
	public boolean setSlantEnabled(boolean slantEnabled)
	{
		if (_isSlantEnabled == slantEnabled) {
			return false;
		}
		_isSlantEnabled = slantEnabled;
		return true;
	}
	
	@Override
	public boolean load(ProgramDataList programDataList, int programIndex, DataInputStream istream)
	{
		if (!super.load(programDataList, programIndex, istream)) {
			 return false;
		}
		try {
			// The boolean is read right after the parent's fields, mirroring the order save writes
			// them; a stream that ends here makes the whole load fail.
			boolean slantEnabled = istream.readBoolean();
			
			_isSlantEnabled = slantEnabled;
			
		} catch (IOException e) {
			return false;
		}
		return true;
	}
	
	@Override
	public int save(DataOutputStream stream)
	{
		// A nonzero code from the parent is passed up unchanged and the flag is not written.
		int globalErrorResultState = super.save(stream);
		if (globalErrorResultState != 0)
			return globalErrorResultState;

		try {
			stream.writeBoolean(_isSlantEnabled);
		} catch (IOException e) {
			ExecutingResult.setException(e);
			return ExecutingResult.createFailedResultState(e.getMessage(), 4);
		}
		
		return 0;
	}
	
	@Override
	public boolean addExportString(ExportBuilder exportBuilder, int count)
	{
		exportBuilder.beginLine();

		if (!addFlatExportString(exportBuilder, count))
			return false;

		// Slant
		// ※下記のリソースを変更したら、ミスがないかリソースファイルからソースコードを再チェックすること (特にパラメータの追加・削除時)

		int resID;
		// The slant column goes on the same line after the parent's columns, as localized on/off
		// text.
		resID = isSlantEnabled() ? R.string.on : R.string.off;
		exportBuilder.appendText(resID);

		exportBuilder.endLine();
		return true;
	}

	/**
	 *	インスタンスを生成する
	 *	<br>
	 *	@param programDataList			このインスタンスが属するProgramDataListオブジェクト
	 *	@param programIndex 			ProgramData中のインデックス値
	 *	@param time						プログラムの時間
	 *	@param kpTorque					トルク(単位Kp)
	 *	@param slantEnabled				スラント有効化フラグ
	 *	<br>
	 *	@return インスタンス。  null=生成に失敗した。
	 */
	public static SlantProgramData create(ProgramDataList programDataList, int programIndex, float time, float kpTorque, boolean slantEnabled)
	{
		SlantProgramData slantProgramData = new SlantProgramData();
		if (!slantProgramData.setup(programDataList, programIndex, time, kpTorque, slantEnabled)) {
			return null;
		}
		return slantProgramData;

	}

	/**
	 * 	インスタンスを生成する
	 * 	<br>
	 * 	@param programDataList		このインスタンスが属するProgramDataListオブジェクト
	 *	@param programIndex 		ProgramData中のインデックス値
	 * 	@param stream	読み込み用のストリーム
	 * 	<br>
	 * 	@return インスタンス。 null=読み込みに失敗した。
	 */
	public static SlantProgramData create(ProgramDataList programDataList, int programIndex, DataInputStream stream)
	{
		SlantProgramData slantProgramData = new SlantProgramData();
		if (!slantProgramData.load(programDataList, programIndex, stream)) {
			return null;
		}

		return slantProgramData;
	}

	@Override
	public SlantProgramData getSlantProgramData()
	{
		// Lets callers reach slant-only members without a cast; the base class returns null for
		// other types.
		return this;
	}
}
