/*
 * Loads the sound effects into one SoundPool and plays them by array index. init() must run first,
 * because the playback methods use the pool and ID array it creates. On API 21 and later, a
 * builder sets media attributes and up to 4 streams; older versions use the legacy constructor
 * with 1 stream.
 */
package jp.co.altenor.bu01a;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

//==============================
//サウンド管理クラス

public class SoundManager {

	//--------
	//privateインスタンス変数
	private SoundPool _soundPool;
	private int[] _soundIdArray;

	//==============================
	//パブリックインスタンスメソッド

	//--------
	//初期化

	void init (Context context) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			AudioAttributes audioAttrs = new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_MEDIA)
					.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
					.build();

			SoundPool.Builder builder = new SoundPool.Builder();
			builder.setAudioAttributes(audioAttrs);
			builder.setMaxStreams(4);

			_soundPool = builder.build();

		}
		else {
			_soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		}

		// The array order defines the indexes used by playSoundWithIndex; index 5 is
		// R.raw.warning, which the rolling warning plays.
		_soundIdArray = new int[AppDefine.SOUND_RESOURCE_COUNT];
		int[] soundResIdArray = new int[] {
			R.raw.countdown01,
			R.raw.countdown02,
			R.raw.whistle,
			R.raw.button01a,
			R.raw.whistle3,
			R.raw.warning,
		};
		for (int i = 0; i < soundResIdArray.length; ++ i) {

			int soundResId = soundResIdArray[i];

			// load returns the pool's sound ID, and loading is asynchronous, so a play soon after
			// init may not be heard.
			_soundIdArray[i]
					= _soundPool.load(context, soundResId, 1);

		}

	}

	//--------
	//SoundPoolを返す

	public SoundPool getSoundPool () {
		return _soundPool;
	}

	//--------
	//インデックスからサウンドIDを返す

	public int getSoundIdWithIndex (int index) {

		// An out-of-range index returns -1, and playSoundWithIndex then plays nothing.
		if (index < 0 || index >= _soundIdArray.length) {
			return -1;
		}

		return _soundIdArray[index];

	}

	//--------
	//インデックスのサウンドを再生する

	public void playSoundWithIndex (int index) {

		int soundId = getSoundIdWithIndex(index);
		if (soundId < 0) {
			return;
		}

	    // Plays at full volume on both channels, priority 1, with no loop and at normal rate.
	    _soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);

	}

	//--------
	//ダミー再生

	public void playDummySound () {

	    // Plays sound 0 at zero volume on both channels, so nothing is audible.
	    _soundPool.play(_soundIdArray[0], 0.0f, 0.0f, 1, 0, 1.0f);

	}

}
