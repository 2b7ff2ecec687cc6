/*
 * Admin screen that sets the device clock from a date picker and a 24-hour time picker, both
 * started at the current local time. Picker callbacks keep two strings in step with the selection:
 * ymd (yyyyMMdd) and hms (HHmm with seconds fixed at 00). The change button writes a date -s
 * command built from them to a su shell and waits for it to exit. The cancel button returns
 * through the back handling.
 */
package jp.co.altenor.bu01a.activities.admin;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;

import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.BaseActivity;

public class DateTimeSettingActivity  extends BaseActivity implements View.OnClickListener, DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener
{
	public static String TAG = "DateTimeSettingActivity";
	private DatePicker datePicker;//日期
	private TimePicker timePicker;//时间
	/**
	 * Minute last reported by the time picker; set in onCreate and on every time change.
	 */
	private int lastMinute;//上一次的分钟
	/**
	 * Command-ready strings, filled in onCreate before any bottom bar button can use them.
	 */
	private String ymd="";
	private String hms="";

    /**
     * Bottom bar button types handled in onBottomBarButtonClick; other types go to the base class.
     */
    private static final int BOTTOM_BAR_CHANGE_BUTTON_TYPE = 5;
    private static final int BOTTOM_BAR_CANCEL_BUTTON_TYPE = 6;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_admin_date_time_setting);
		setupBars();

		// 日期、时间控件
		datePicker = (DatePicker) findViewById(R.id.datePicker);
		timePicker = (TimePicker)findViewById(R.id.timePicker);
		// 获取当前的年月日时分秒
		final Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		// Calendar months are zero-based and passed as such; setYMD adds one.
		datePicker.init(year, month, day, this);
		// Set directly so the strings are valid even if the user never touches the pickers.
		setYMD(year, month, day);//默认显示上述日期

		// 设置当前时间
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		// 设置24小时制
		timePicker.setIs24HourView(true);
		// The listener is registered only after the initial hour and minute are set, so these
		// calls do not reach onTimeChanged, and hms is filled explicitly below.
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		timePicker.setOnTimeChangedListener(this);
		lastMinute = minute;
		setHMS(hour, minute);//默认显示上述时间
	}

	/**
	 * 日付、時刻の設定.
	 */
    @Override
    public boolean onBottomBarButtonClick(int buttonType) {
        switch (buttonType) {
        case BOTTOM_BAR_CHANGE_BUTTON_TYPE:
            try {
                // 执行Linux的date命令
                Process process = Runtime.getRuntime().exec("su");
                DataOutputStream os = new DataOutputStream(process.getOutputStream());
                // With ymd and hms as built below, the command reads date -s yyyyMMdd.HHmm00; the
                // following exit ends the shell so waitFor can return.
                os.writeBytes("date -s " + ymd + "." + hms + "; \n");
                os.writeBytes("exit; \n");
                os.flush();
                os.close();
                // Blocks the calling thread until the shell process ends.
                process.waitFor();
            } catch (IOException e) {
                Log.d("MainActivity", "error==" + e.toString());
                e.printStackTrace();
            } catch (InterruptedException e) {
                Log.d("MainActivity", "error==" + e.toString());
                Thread.currentThread().interrupt();
            }
            // The click counts as handled whether or not the command succeeded.
            return true;

        case BOTTOM_BAR_CANCEL_BUTTON_TYPE:
            onBackButtonClick();
            return true;

        default:
            return super.onBottomBarButtonClick(buttonType);
        }
    }

	//当触摸到DatePicker控件时,onDateChanged就开始了.年月日的变化都在这里
	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// Forwarded unchanged. setYMD converts the zero-based month, so month index 0 becomes 01,
		// and zero-pads the day, so 5 becomes 05.
		setYMD(year, monthOfYear, dayOfMonth);
	}
	//当触摸到TimePicker控件时,onTimeChanged就开始了.时分的变化都在这里
	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		// A jump from 59 to 0 is taken as moving into the next hour, and 0 to 59 as the previous
		// one. The picker has already adjusted the reported hour.
		if (lastMinute == 59 && minute == 0) {
			lastMinute = minute;
			setHMS(hourOfDay, minute);
		} else if(lastMinute == 0 && minute == 59) {
			lastMinute = minute;
			setHMS(hourOfDay, minute);
		} else {
			lastMinute = minute;
			setHMS(hourOfDay, minute);
		}
	}

	//将选择的年月日转换为date命令用的字符串
	private void setYMD(int Y, int M, int D) {
		// %1$04d 10进制按4位显示 如果数字前有空位填0
		ymd = String.format("%1$04d", Y)
				+ String.format("%1$02d", M + 1)
				+ String.format("%1$02d", D);
		Log.d(TAG, "" + ymd);
	}
	//将选择的时分转换为date命令用的字符串
	private void setHMS(int H, int M) {
		// Hour and minute are zero-padded to two digits each and seconds are always 00, so hour 9
		// and minute 5 give 090500.
		hms = String.format("%1$02d", H)
				+ String.format("%1$02d", M)
				+ "00";
		Log.d(TAG, "" + hms);
	}

    @Override
    public boolean isAdmin() {
        return true;
    }

}
