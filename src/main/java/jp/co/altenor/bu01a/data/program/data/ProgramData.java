package jp.co.altenor.bu01a.data.program.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import jp.co.altenor.bu01a.CalcTool;
import jp.co.altenor.bu01a.ExecutingResult;
import jp.co.altenor.bu01a.data.program.list.ProgramDataList;
import jp.co.altenor.bu01a.file.ExportBuilder;
import jp.co.altenor.lib.util.MethodLog;

/**
 * Base for one step of a program. Only the time lives here, and it comes first in the stream.
 * Subclasses read and write their own fields after calling super.
 */
public abstract class ProgramData
{
	private float _time;															// 時間

	/**
	 *	コンストラクタ
	 */
	protected ProgramData()
	{
	}

	/**
	 *	値の設定
	 *	<br>
	 *	setup()内で値のチェックをしなければいけない。
	 *	<br>
	 *	@param time		時間
	 *	<br>
	 * 	@return true=セットアップに成功した。 false=失敗した。
	 */
	public boolean setup(float time)
	{
		// On rejection _time keeps its previous value.
		if (!checkValues(time)) {
			return false;
		}
		_time = time;
		return true;
	}
	/**
	 *	引数の値のチェック
	 *	<br>
	 *	@param time		時間
	 *	<br>
	 * 	@return true=引数内容は問題なし。false=引数内容に問題あり
	 */
	private boolean checkValues(float time)
	{
		// Zero is rejected as well as negative values, so a stored time is always above 0.
		if (time <= 0) {
			MethodLog.e("time(%f)が正の数ではない", time);
			return false;
		}

		return true;
	}
	
	/**
	 *	このオブジェクト内容を別のオブジェクトへコピーする
	 * 	<br>
	 * 	@param dstData		コピー先
	 */
	protected void copyTo(ProgramData dstData)
	{
		dstData._time = _time;
	}

	/**
	 * 	このオブジェクトの複製を作成する
	 * 	<br>
	 * 	@return このオブジェクトの複製
	 */
	public abstract ProgramData duplicate();
	
	/**
	 * 	時間を返す
	 * 	<br>
	 * 	@return 時間
	 */
	public float getTime()
	{
		return _time;
	}
	
	/**
	 * 	時間の設定
	 * 	<br>
	 * 	@param time		時間
	 * 	<br>
	 * 	@return true=値が変更された。false=変更されなかった。
	 */
	public boolean setTime(float time)
	{
		// Returns whether the value changed. An equal value leaves the object untouched and
		// returns false.
		if (!checkValues(time)) {
			return false;
		}
		if (time == _time) {
			return false;
		}
		_time = time;
		return true;
	}
	
	/**
	 *	トルク値(単位Kp)を返す
	 *	<br>
	 *	@return トルク値
	 */
	public float getKPTorque()
	{
		// Types without a torque report 0 kp, so getNMTorque() converts 0 for them.
		return 0;
	}
	
	public String getKpTorqueString()
	{
		return null;
	}
	
	/**
	 *	トルク値(単位Nm)を返す
	 *	<br>
	 *	@return トルク値
	 */
	public float getNMTorque()
	{
		// Built from getKPTorque(), so a subclass that overrides only the kp getter also gets the
		// Nm value.
		return CalcTool.convertKpToNm(getKPTorque());
	}

	public String getNmTorqueString()
	{
		return null;
	}
	
	/**
	 * 	トルク値(単位Kp)の設定
	 * 	!note 値に妥当性がないときは、現在の値が維持される。
	 * 	<br>
	 * 	@param kpTorque		トルク値
	 * 	<br>
	 * 	@return true=値が変更された。false=変更されなかった。
	 */
	public boolean setKPTorque(float kpTorque)
	{
		MethodLog.e("継承クラスで未定義");
		return false;
	}
	
	/**
	 * 	回転速度を返す
	 * 	<br>
	 * 	@return 回転速度
	 */
	public float getRpm()
	{
		return 0;
	}
	
	/**
	 * 	スラントが有効化を返す
	 * 	<br>
	 * 	@return true=有効である。false=有効でない。
	 */
	public boolean isSlantEnabled()
	{
		return false;
	}
	
	/**
	 * 	ピークか否かを返す
	 * 	<br>
	 * 	@return true=ピークである。 false=ピークではない。
	 */
	public boolean isPeak()
	{
		return false;
	}
	
	/**
	 *	内容を読み込む
	 *	<p>
	 *		このクラスで読み込むのは時間だけなので、継承クラス内では時間以外の内容のみ読み込むこと。
	 *	<br>
	 *	1バイトでも読み込みに失敗したらファイルが壊れているとみなし、読み込み失敗とする。
	 *
	 * 	@param programDataList
	 * 	@param programIndex		プログラムインデックス値
	 * 	@param istream			読み込みストリーム
	 *	<br>
	 * 	@return true=読み込みに成功した。false=読み込みに失敗した。
	 */
	public boolean load(ProgramDataList programDataList, int programIndex, DataInputStream istream)
	{
		float time;

		try {
			// A short stream throws EOFException, an IOException, so a truncated file ends as a
			// load failure.
			time = istream.readFloat();
		} catch (IOException e) {
			return false;
		}
		// A time read from a file gets the same positive check as setup(). On failure _time is not
		// assigned.
		if (!checkValues(time)) {
			return false;
		}

		_time = time;

		return true;
	}

	/**
	 * 	内容を保存する
	 * 	@param stream		書き込み用のストリーム
	 * 	<br>
	 * 	@return 0=保存に成功した。 0以外=エラー。
	 */
	public int save(DataOutputStream stream)
	{
		try {
			// Writes the 4-byte float that load() reads back with readFloat(). The two must keep
			// the same order.
			stream.writeFloat(_time);
		} catch (IOException e) {
			ExecutingResult.setException(e);
			// Any non-zero return means failure. The exception is recorded before the state is
			// built.
			return ExecutingResult.createFailedResultState(e.getMessage(), 4);
		}
		return 0;
	}

	/**
	 *	パラメータごとの文字列を作成してExportBuilderに登録する
	 *	<br>
	 *	@param exportBuilder		書き込みバッファ
	 *	@param count 				ProgramData数
	 *	<br>
	 *	@return true=書き込みに成功した。false=失敗した。
	 */
	public boolean addExportString(ExportBuilder exportBuilder, int count)
	{
		MethodLog.e("継承クラスで未実装");
		return false;
	}
	
	/**
	 * 	このインスタンスのFlatProgramData型を返す
	 * 	<br>
	 * 	@return FlatProgramData型。 null=FlatProgramData型ではない。
	 */
	public FlatProgramData getFlatProgramData()
	{
		// Each subclass overrides its own accessor to return this, so callers can test the type
		// without a cast.
		return null;
	}
	
	/**
	 * 	このインスタンスのSlantProgramData型を返す
	 * 	<br>
	 * 	@return SlantProgramData型。 null=SlantProgramData型ではない。
	 */
	public SlantProgramData getSlantProgramData()
	{
		return null;
	}

	/**
	 * 	このインスタンスのPowerTestProgramData型を返す
	 * 	<br>
	 * 	@return PowerTestProgramData型。 null=PowerTestProgramData型ではない。
	 */
	public PowerTestProgramData getPowerTestProgramData()
	{
		return null;
	}
}
