/*
 * Reads and writes result files: a RunResult plus a RecordDataSet of program, torque, revolution,
 * heart-rate, pedal-pulse and event-flag lists, copied from or into App. createJSON writes every
 * non-null list under its own key. save streams the non-null lists, except event flags, into the
 * .dat. load reads them back in that same order, so the three methods must keep one sequence.
 * After loading, the run result is re-aggregated from the lists, and addExportString repeats that
 * aggregation with a runner bound to the export builder.
 */
package jp.co.altenor.bu01a.file.content;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import jp.co.altenor.bu01a.App;
import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.ExecutingResult;
import jp.co.altenor.bu01a.data.RecordDataSet;
import jp.co.altenor.bu01a.data.list.EventFlagDataList;
import jp.co.altenor.bu01a.data.list.HeartRateDataList;
import jp.co.altenor.bu01a.data.list.PedalPulseDataList;
import jp.co.altenor.bu01a.data.list.RevolutionDataList;
import jp.co.altenor.bu01a.data.list.TorqueDataList;
import jp.co.altenor.bu01a.data.program.list.ProgramDataList;
import jp.co.altenor.bu01a.data.runresult.RunResult;
import jp.co.altenor.bu01a.file.ExportBuilder;
import jp.co.altenor.bu01a.file.info.FileInfo;
import jp.co.altenor.bu01a.file.info.FileInfoList;
import jp.co.altenor.bu01a.hardware.HardwareDefine;
import jp.co.altenor.lib.io.storage.StorageAccessor;
import jp.co.altenor.lib.org.json.JSONObjectTool;

import org.json.JSONObject;

/**************************************************************************
 * 
 * ResultFileContentResolver
 *
 * 実行結果ファイルの内容：.jsonはRunResultと各データリストのJSONをそれぞれのキーで持ち、
 * .datはプログラム、トルク、回転、心拍、ペダルパルスの順にデータ本体を持つ（あるものだけ）
 *
**************************************************************************/

public class ResultFileContentResolver extends FileContentResolver
{
	private static final String JSON_KEY_PROGRAM_DATA_LIST = "ProgramDataList";

	/**
	 * On load this is passed to AppDefine.getModeWithFileCategory to choose the mode that
	 * RunResult.create receives.
	 */
	private int _fileCategory;
	private RunResult _runResult;
	/**
	 * Starts empty. load() swaps in a new set only after every list present in the JSON has
	 * parsed.
	 */
	private RecordDataSet _recordDataSet = new RecordDataSet();



	ResultFileContentResolver(int fileCategory)
	{
		_fileCategory = fileCategory;
	}



	/**
	 * Appのカレントの実行結果とデータリストを保存するリゾルバを生成する
	 */
	public static ResultFileContentResolver createForSave(int resultFileCategory, App app)
	{
		ResultFileContentResolver resolver = new ResultFileContentResolver(resultFileCategory);
		RecordDataSet dataSet = resolver._recordDataSet;

		// Any of these App values may be null; createJSON and save then leave that list out.
		resolver._runResult = app.getCurrentRunResult();
		dataSet.setProgramDataList(app.getCurrentProgramDataList());
		dataSet.setTorqueDataList(app.getCurrentTorqueDataList());
		dataSet.setRevolutionDataList(app.getCurrentRevolutionDataList());
		dataSet.setHeartRateDataList(app.getCurrentHeartRateDataList());
		dataSet.setEventFlagDataList(app.getCurrentEventFlagDataList());
		dataSet.setPedalPulseDataList(app.getCurrentPedalPulseDataList());

		return resolver;
	}



	public RunResult getRunResult()
	{
		return _runResult;
	}

	public RecordDataSet getRecordDataSet()
	{
		return _recordDataSet;
	}



	@Override
	public void reflectApp(App app)
	{
		app.setCurrentRunResult(_runResult);
		app.setCurrentProgramDataList(_recordDataSet.getProgramDataList());
		app.setCurrentTorqueDataList(_recordDataSet.getTorqueDataList());
		app.setCurrentRevolutionDataList(_recordDataSet.getRevolutionDataList());
		app.setCurrentHeartRateDataList(_recordDataSet.getHeartRateDataList());
		app.setCurrentEventFlagDataList(_recordDataSet.getEventFlagDataList());
		app.setCurrentPedalPulseDataList(_recordDataSet.getPedalPulseDataList());
		// load() reads no extended data, so App's extended data is cleared rather than left over
		// from earlier work.
		app.setCurrentExtendData(null);
	}



	@Override
	public JSONObject createJSON()
	{
		JSONObject json = new JSONObject();
		RecordDataSet dataSet = _recordDataSet;
		// _runResult must be non-null here. A resolver from createForLoad only has one after
		// load() has run.
		JSONObject runResultJSON = _runResult.createJSON();

		// If the run result can't be serialized or stored, the whole JSON is null, and writeFile
		// reports that as code 4.
		if ((runResultJSON == null) || (JSONObjectTool.put(json, RunResult.JSON_KEY, runResultJSON) != true))
		{
			return null;
		}

		// Null lists are simply left out. The short-circuit stops at the first put that fails, and
		// the order of checks matches the order load() reads them.
		if (((dataSet.getProgramDataList() != null) && (JSONObjectTool.put(json, JSON_KEY_PROGRAM_DATA_LIST, dataSet.getProgramDataList().createJSON()) != true))
			|| ((dataSet.getTorqueDataList() != null) && (JSONObjectTool.put(json, TorqueDataList.JSON_KEY, dataSet.getTorqueDataList().createJSON()) != true))
			|| ((dataSet.getRevolutionDataList() != null) && (JSONObjectTool.put(json, RevolutionDataList.JSON_KEY, dataSet.getRevolutionDataList().createJSON()) != true))
			|| ((dataSet.getHeartRateDataList() != null) && (JSONObjectTool.put(json, HeartRateDataList.JSON_KEY, dataSet.getHeartRateDataList().createJSON()) != true))
			|| ((dataSet.getPedalPulseDataList() != null) && (JSONObjectTool.put(json, PedalPulseDataList.JSON_KEY, dataSet.getPedalPulseDataList().createJSON()) != true))
			|| ((dataSet.getEventFlagDataList() != null) && (JSONObjectTool.put(json, EventFlagDataList.JSON_KEY, dataSet.getEventFlagDataList().createJSON()) != true)))
		{
			return null;
		}

		return json;
	}

	@Override
	public int save(DataOutputStream stream)
	{
		RecordDataSet dataSet = _recordDataSet;

		// ProgramDataList.save returns a result code, which is passed straight back. The other
		// lists only report true or false.
		if (dataSet.getProgramDataList() != null)
		{
			int state = dataSet.getProgramDataList().save(stream);

			if (state != 0)
			{
				return state;
			}
		}

		// This order is the .dat layout that load() relies on: program, torque, revolution, heart
		// rate, pedal pulse. Event flags are never written to the .dat; they live only in the
		// JSON. A failure in any of these four lists becomes code 4.
		if (((dataSet.getTorqueDataList() != null) && (dataSet.getTorqueDataList().save(stream) != true))
			|| ((dataSet.getRevolutionDataList() != null) && (dataSet.getRevolutionDataList().save(stream) != true))
			|| ((dataSet.getHeartRateDataList() != null) && (dataSet.getHeartRateDataList().save(stream) != true))
			|| ((dataSet.getPedalPulseDataList() != null) && (dataSet.getPedalPulseDataList().save(stream) != true)))
		{
			return 4;
		}

		return 0;
	}

	@Override
	public boolean load(JSONObject json, DataInputStream stream)
	{
		// The lists go into a fresh set, so a failure partway through leaves _recordDataSet as it
		// was.
		RecordDataSet dataSet = new RecordDataSet();
		JSONObject listJSON;

		JSONObject runResultJSON = JSONObjectTool.getJSONObject(json, RunResult.JSON_KEY);

		// _runResult is assigned inside the condition, before any list is read. It therefore holds
		// the new run result even if a later list fails.
		if ((runResultJSON == null)
			|| ((_runResult = RunResult.create(AppDefine.getModeWithFileCategory(_fileCategory), runResultJSON)) == null))
		{
			return false;
		}

		// .datはcreateJSONに書いたリストの順に読む
		if ((listJSON = json.optJSONObject(JSON_KEY_PROGRAM_DATA_LIST)) != null)
		{
			dataSet.setProgramDataList(ProgramDataList.create(listJSON, stream, HardwareDefine.getMaxTorque(), HardwareDefine.getMaxPower()));

			if (dataSet.getProgramDataList() == null)
			{
				return false;
			}
		}

		// A present key means that list's bytes follow in the stream. For example, a file saved
		// without a torque list has no torque key, so the revolution data is read straight after
		// the program data.
		if ((listJSON = json.optJSONObject(TorqueDataList.JSON_KEY)) != null)
		{
			dataSet.setTorqueDataList(TorqueDataList.create(listJSON, stream));

			if (dataSet.getTorqueDataList() == null)
			{
				return false;
			}
		}

		if ((listJSON = json.optJSONObject(RevolutionDataList.JSON_KEY)) != null)
		{
			dataSet.setRevolutionDataList(RevolutionDataList.create(listJSON, stream));

			if (dataSet.getRevolutionDataList() == null)
			{
				return false;
			}
		}

		if ((listJSON = json.optJSONObject(HeartRateDataList.JSON_KEY)) != null)
		{
			dataSet.setHeartRateDataList(HeartRateDataList.create(listJSON, stream));

			if (dataSet.getHeartRateDataList() == null)
			{
				return false;
			}
		}

		if ((listJSON = json.optJSONObject(PedalPulseDataList.JSON_KEY)) != null)
		{
			dataSet.setPedalPulseDataList(PedalPulseDataList.create(listJSON, stream));

			if (dataSet.getPedalPulseDataList() == null)
			{
				return false;
			}
		}

		if ((listJSON = json.optJSONObject(EventFlagDataList.JSON_KEY)) != null)
		{
			// Event flags are built from JSON alone and consume nothing from the stream.
			dataSet.setEventFlagDataList(EventFlagDataList.create(listJSON));

			if (dataSet.getEventFlagDataList() == null)
			{
				return false;
			}
		}

		_recordDataSet = dataSet;
		// reflectAfterLoad receives the finished set before the re-aggregation. The return value
		// of reflectListData becomes the result of load().
		_runResult.reflectAfterLoad(dataSet);

		// 平均や最大などはファイルに無いので、記録後と同じく読み込んだリストから集計する
		return _runResult.reflectListData(dataSet.getProgramDataList(), dataSet.getTorqueDataList(),
			dataSet.getRevolutionDataList(), dataSet.getHeartRateDataList(), dataSet.getEventFlagDataList(),
			dataSet.getPedalPulseDataList(), null);
	}



	/**
	 * ファイルを読み込み、エクスポート文字列を追加する
	 * ファイルごとに、名前、ラベル、作成日の行、RunResultの集計行、ランナーによる時系列を出力する
	 *
	 * @param	directory		ファイルのあるディレクトリ。null=保存ストレージ
	 *
	 * @return	読み込んだリゾルバ。null=失敗
	 */
	public static Object addExportString(ExportBuilder exportBuilder, StorageAccessor directory,
		FileInfoList fileInfoList, FileInfo fileInfo, FileContentInfo contentInfo, boolean isFirst)
	{
		// loadFile supplies a resolver from createForLoad. That is a result resolver as long as
		// the list's category is not a program category.
		ExecutingResult result = fileInfoList.loadFile(directory, null, fileInfo, exportBuilder);

		if (result.isSucceed() != true)
		{
			return null;
		}

		ResultFileContentResolver resolver = result.getFileContentResolver();
		RunResult runResult = resolver._runResult;
		RecordDataSet dataSet = resolver._recordDataSet;

		// エクスポートビルダーを持つランナーで集計し直すと、時系列がサブに出力される
		// 集計行は集計し直した値で本体に出力する
		runResult.createRunner(exportBuilder);

		// The aggregation is redone even though load() already did it, because only this pass goes
		// through the runner bound to exportBuilder. A failure returns null before the header line
		// is written.
		if (runResult.reflectListData(dataSet.getProgramDataList(), dataSet.getTorqueDataList(),
			dataSet.getRevolutionDataList(), dataSet.getHeartRateDataList(), dataSet.getEventFlagDataList(),
			dataSet.getPedalPulseDataList(), null) != true)
		{
			return null;
		}

		// The header line comes after the runner's pass, and the aggregated row from runResult
		// follows the header.
		exportBuilder.beginLine();
		exportBuilder.appendText(fileInfo.getName());
		exportBuilder.appendText(fileInfo.getLabel());
		exportBuilder.appendText(fileInfo.getCreationDateText());
		exportBuilder.endLine();

		runResult.addExportString(exportBuilder);

		return resolver;
	}
}
