/*
 * Reads and writes program files, where both the .json and the .dat come from a single
 * ProgramDataList. A load resolver starts with a null list and gets one from load(). A save
 * resolver is given its list by createForSave(). addExportString loads a file through the list's
 * loadFile and then appends one header line and one line per program.
 */
package jp.co.altenor.bu01a.file.content;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import jp.co.altenor.bu01a.App;
import jp.co.altenor.bu01a.ExecutingResult;
import jp.co.altenor.bu01a.data.program.list.ProgramDataList;
import jp.co.altenor.bu01a.file.ExportBuilder;
import jp.co.altenor.bu01a.file.info.FileInfo;
import jp.co.altenor.bu01a.file.info.FileInfoList;
import jp.co.altenor.bu01a.hardware.HardwareDefine;
import jp.co.altenor.lib.io.storage.StorageAccessor;

import org.json.JSONObject;

/**************************************************************************
 * 
 * ProgramFileContentResolver
 *
 * プログラムファイルの内容：.jsonはProgramDataList.createJSON()、.datはProgramDataList.save()
 *
**************************************************************************/

public class ProgramFileContentResolver extends FileContentResolver
{
	/**
	 * Stays null on a load resolver until load() succeeds. reflectApp, createJSON and save read it
	 * directly, so they must follow a successful load or use a resolver from createForSave.
	 */
	private ProgramDataList _programDataList;



	ProgramFileContentResolver(ProgramDataList programDataList)
	{
		_programDataList = programDataList;
	}



	/**
	 * 保存用のリゾルバを生成する
	 */
	public static ProgramFileContentResolver createForSave(ProgramDataList programDataList)
	{
		return new ProgramFileContentResolver(programDataList);
	}



	public ProgramDataList getProgramDataList()
	{
		return _programDataList;
	}



	@Override
	public void reflectApp(App app)
	{
		app.setCurrentProgramDataList(_programDataList);
	}



	@Override
	public JSONObject createJSON()
	{
		return _programDataList.createJSON();
	}

	@Override
	public int save(DataOutputStream stream)
	{
		return _programDataList.save(stream);
	}

	@Override
	public boolean load(JSONObject json, DataInputStream stream)
	{
		// The hardware torque and power maxima are passed to ProgramDataList.create. A failed
		// parse stores null here, which replaces any earlier list.
		_programDataList = ProgramDataList.create(json, stream, HardwareDefine.getMaxTorque(), HardwareDefine.getMaxPower());

		return (_programDataList != null);
	}



	/**
	 * ファイルを読み込み、エクスポート文字列を追加する
	 * ファイルごとに、名前、ラベル、作成日の行と、プログラムデータの行を出力する
	 *
	 * @param	directory		ファイルのあるディレクトリ。null=保存ストレージ
	 *
	 * @return	読み込んだリゾルバ。null=失敗
	 */
	public static Object addExportString(ExportBuilder exportBuilder, StorageAccessor directory,
		FileInfoList fileInfoList, FileInfo fileInfo, FileContentInfo contentInfo, boolean isFirst)
	{
		// With a null resolver, loadFile builds one through createForLoad from the list's
		// category. This code therefore relies on fileInfoList being a program list.
		ExecutingResult result = fileInfoList.loadFile(directory, null, fileInfo, exportBuilder);

		if (result.isSucceed() != true)
		{
			return null;
		}

		ProgramFileContentResolver resolver = result.getFileContentResolver();
		ProgramDataList programDataList = resolver.getProgramDataList();

		exportBuilder.beginLine();
		exportBuilder.appendText(fileInfo.getName());
		exportBuilder.appendText(fileInfo.getLabel());
		exportBuilder.appendText(fileInfo.getCreationDateText());
		exportBuilder.endLine();

		// Program rows are numbered from 1 (idx + 1) and follow the single header line. The first
		// row that fails ends the export with null, and the lines already appended stay in the
		// builder.
		for (int idx = 0, count = programDataList.getCount(); idx < count; ++idx)
		{
			if (programDataList.getProgramDataAtIndex(idx).addExportString(exportBuilder, idx + 1) != true)
			{
				return null;
			}
		}

		return resolver;
	}
}
