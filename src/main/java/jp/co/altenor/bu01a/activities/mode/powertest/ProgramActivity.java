package jp.co.altenor.bu01a.activities.mode.powertest;

import android.os.Bundle;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.ProgramBaseActivity;
import jp.co.altenor.bu01a.activities.base.ProgramBaseActivityResource;
import jp.co.altenor.bu01a.data.program.CheckResult;
import jp.co.altenor.bu01a.data.program.data.PowerTestProgramData;
import jp.co.altenor.bu01a.data.program.edit.PowerTestProgramDataEditController;
import jp.co.altenor.bu01a.data.program.edit.ProgramDataEditController;
import jp.co.altenor.bu01a.data.program.list.ProgramDataList;
import jp.co.altenor.bu01a.data.program.list.assistant.ProgramAssistantList;
import jp.co.altenor.bu01a.view.bar.BottomBarParameter;

/**
 * MODE:パワーテスト プログラム
 * <p>
 * Opened from the menu's new item it creates a program (one save button); otherwise it shows the
 * current program file (modify, save, next). A list cell is a step, a load interval with the rest
 * after it, and the column tapped is the category its edit dialog changes.
 */
public class ProgramActivity
	extends ProgramBaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_power_test_program);

		// メニューの新規作成から開いた時だけ新規
		boolean isNew = (this.getBackActivityClass() == MenuActivity.class);

		this.setup(isNew);

		// 新規は保存ボタンだけ
		if (isNew)
		{
			this.getBottomBar().reflectParameter(BottomBarParameter.create(this, new int[] { R.string.save }, -1));
		}
	}

	//--------------------

	@Override
	protected int getOverrideMode() { return AppDefine.MODE_POWER_TEST; }

	/**
	 * A new program starts with one load interval.
	 */
	@Override
	protected void initProgramDataList(ProgramDataList programDataList)
	{
		programDataList.addProgramData(new PowerTestProgramData(AppDefine.INIT_INTERVAL_TIME,
			AppDefine.MIN_POWER_TEST_PROGRAM_DEFAULT_RPM, AppDefine.MAX_POWER_TEST_PROGRAM_DEFAULT_RPM, AppDefine.INIT_TORQUE, 0, 0));
	}

	/**
	 * The added step takes the time of the last load interval and the default thresholds and adds,
	 * as an inserted step does (ProgramDataEditController.createInsertData).
	 */
	@Override
	protected CheckResult addItem()
	{
		ProgramDataList programDataList = this.getProgramDataList();
		float time = programDataList.getProgramDataAtIndex(programDataList.getCount() - 1).getTime();

		return programDataList.addProgramData(new PowerTestProgramData(time,
			AppDefine.MIN_POWER_TEST_PROGRAM_DEFAULT_RPM, AppDefine.MAX_POWER_TEST_PROGRAM_DEFAULT_RPM, 0, 0, 0));
	}

	/**
	 * The cell is the step, whose load interval is at twice its index; the start reason is the
	 * category of the column (1 time, 2 rpm, 3 torque, 4 rest; 1 when the step was just added).
	 */
	@Override
	protected void onBeginEditProgramData(ProgramDataList dataList, int cellIndex, int startReason)
	{
		ProgramDataEditController controller = new PowerTestProgramDataEditController(this.getResources(), dataList, startReason, cellIndex * 2);

		((ProgramBaseActivityResource)this.getBaseActivityResource()).setProgramDataEditController(controller);
		controller.start(this);
	}

	@Override
	protected int convertDataIndexToCellIndex(int dataIndex) { return dataIndex / 2; }

	@Override
	public boolean onBottomBarButtonClick(int buttonType)
	{
		// 走行はプログラムの総時間で終わる
		if (buttonType == BOTTOM_BAR_BUTTON_TYPE_EXECUTE)
		{
			this.getValues().getTimeValueSet().setValue((int)ProgramAssistantList.create(this.getProgramDataList()).getTotalTime());
		}

		return super.onBottomBarButtonClick(buttonType);
	}

	/**
	 * A new program, once saved, is shown as the program file it became.
	 */
	@Override
	protected Class getProgramActivityClass() { return ProgramActivity.class; }

	@Override
	public Class getRunActivityClass() { return SetupActivity.class; }
}
