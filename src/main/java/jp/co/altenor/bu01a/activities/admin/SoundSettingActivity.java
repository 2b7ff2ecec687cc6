/*
 * Admin screen that sets the music stream volume with a seek bar drawn over a row of tick marks.
 * Moving the bar writes each new progress value directly to AudioManager as a volume step.
 * Releasing the bar plays the pitch sound as a sample, but only when no volume flags are in use.
 * On the bottom bar, cancel goes back, and the change button is handled without any further
 * action.
 */
package jp.co.altenor.bu01a.activities.admin;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.SoundManager;
import jp.co.altenor.bu01a.activities.base.BaseActivity;
import jp.co.altenor.lib.widget.ImageView;

public class SoundSettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	public static String TAG = "SoundSettingActivity";

	private Switch swView;
	private SoundManager sm;
	/**
	 * Flags passed to setStreamVolume. At 0 no system volume UI is requested, and 0 is also the
	 * condition for playing the sample sound on release.
	 */
	private int vFlags =0;

    private AudioManager am;
    private SeekBar seekBar ;

	/** ボトムバー：変更ボタン */
	private static final int BOTTOM_BAR_CHANGE_BUTTON_TYPE = 5;
	/** ボトムバー：キャンセルボタン */
	private static final int BOTTOM_BAR_CANCEL_BUTTON_TYPE = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_admin_sound_setting);
        setupBars();

		sm = getApp().getSoundManager();
		sm.getSoundIdWithIndex(AppDefine.SOUND_INDEX_PITCH);

		getApplicationContext();
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        final int curVal = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        final int maxVal = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, curVal, 0);

        seekBar = (SeekBar) findViewById(R.id.volumeSeekBar);
        LinearLayout memoriSeekBar = (LinearLayout) findViewById(R.id.volumeBarMemori);

    	// 目盛部分幅をボリューム数で割り切れる幅に揃える
    	int volumeTempoW = 500 / maxVal;
    	// The tick strip width is rounded down to a multiple of the volume step count, so every
    	// step gets an equal whole-pixel share. For example, maxVal 15 gives 500/15 = 33 and a
    	// width of 495.
    	int targetW = volumeTempoW * maxVal;
    	ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)memoriSeekBar.getLayoutParams();
    	lp.width = targetW;
    	memoriSeekBar.setLayoutParams(lp);
        // 目盛の配置（両端は長く表示）
		for (int i = 0; i <= maxVal; i++) {
			// maxVal + 1 ticks with equal weight. The end ticks are 10 taller and start 10 higher,
			// so every tick's bottom lands at 68 (43 + 25 = 33 + 35).
			final int HEIGHT_DEFAULT = 25;
			final int MARGIN_TOP_DEFAULT = 43;
    		int height = HEIGHT_DEFAULT;
    		int margin_top = MARGIN_TOP_DEFAULT;
    		if (i == 0 || i == maxVal) {
    			height = HEIGHT_DEFAULT + 10;
    			margin_top = MARGIN_TOP_DEFAULT - 10;
    		}
			ImageView item = new ImageView(this);
			item.setImageResource(R.drawable.soundui_memori);
			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
			layoutParams.weight = 1;
			layoutParams.setMargins(layoutParams.leftMargin, margin_top, layoutParams.rightMargin, layoutParams.bottomMargin);
			memoriSeekBar.addView(item, layoutParams);
		}
		
		
        seekBar.setProgress(curVal);
        seekBar.setMax(maxVal);
        // The listener is attached after the initial setProgress, so that first value does not
        // call setVolume.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar bar) {
            }

            public void onStopTrackingTouch(SeekBar bar) {
            if(vFlags==0)sm.playSoundWithIndex(AppDefine.SOUND_INDEX_PITCH);
            }

            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                setVolume(progress);
            }
        });
    }
    private int getVol(int percent){
        float vol = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int ret = (int) (vol * (percent / 100f));
        seekBar.setProgress(percent);
        return ret;
    }

    private void setVolume(int volume) {
    	// volume is a stream index in 0..maxVal, the same range as the seek bar.
    	am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, vFlags);
        seekBar.setProgress(volume);
    }

    public void onCheckedChanged(CompoundButton view, boolean b) {

    }

	//--------------------------------------------------
	//	BaseActivity
	//------------------------------

	@Override
	public boolean onBottomBarButtonClick(int buttonType) {

		// The change button only reports the click as handled. Cancel leaves through
		// onBackButtonClick, and other types go to the base class.
		switch (buttonType) {

			case BOTTOM_BAR_CHANGE_BUTTON_TYPE:
				break;

			case BOTTOM_BAR_CANCEL_BUTTON_TYPE:
				onBackButtonClick();

				break;

			default:
				return super.onBottomBarButtonClick(buttonType);
		}

		return true;
	}

	@Override
	public boolean isAdmin() {
		return true;
	} 

	
}
