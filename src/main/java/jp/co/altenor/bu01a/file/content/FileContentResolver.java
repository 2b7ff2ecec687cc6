/*
 * Turns one stored file's .json and .dat contents into app data and back. Loading calls load() and
 * then reflectApp(). Saving calls createJSON() and then save(). Each subclass decides the layout
 * of both files.
 */
package jp.co.altenor.bu01a.file.content;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import jp.co.altenor.bu01a.App;
import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.file.ExportBuilder;

import org.json.JSONObject;

/**************************************************************************
 * 
 * FileContentResolver
 *
 * 1つのファイルの内容（.jsonと.dat）を読み書きし、読み込んだ内容をAppに反映する
 *
**************************************************************************/

public abstract class FileContentResolver
{
	/**
	 * 読み込み用のリゾルバを生成する
	 */
	public static FileContentResolver createForLoad(int fileCategory, ExportBuilder exportBuilder)
	{
		// Program categories get a resolver with no list yet, and load() fills it in. Every other
		// category is handled as a result file, and the category is kept so that load() can pick
		// the mode.
		if (AppDefine.isFileCategoryProgram(fileCategory))
		{
			return new ProgramFileContentResolver(null);
		}

		return new ResultFileContentResolver(fileCategory);
	}



	/**
	 * 読み込んだ内容をAppのカレントデータにする
	 */
	public abstract void reflectApp(App app);



	/**
	 * .jsonファイルの内容を生成する
	 *
	 * @return	JSON。null=失敗
	 */
	public abstract JSONObject createJSON();

	/**
	 * .datファイルの内容を書き込む
	 *
	 * @return	0=成功。0以外=ExecutingResultの結果コード
	 */
	public abstract int save(DataOutputStream stream);

	/**
	 * .jsonと.datの内容を読み込む
	 *
	 * @return	true=成功
	 */
	public abstract boolean load(JSONObject json, DataInputStream stream);
}
