/*
 * Drives the on-screen countdown images from the thread whose Looper backs its Handler. Each start
 * call builds a CountdownExecuter, cuts short any running executer so the new one takes over when
 * its delay ends, queues it and posts this Runnable. run then ticks every queued executer each
 * time the Handler reaches it and drops those that report done. It copies the drawable, scale and
 * alpha of the first queued executer that has a drawable into the ImageView, and shows or hides
 * the base view to match. setup must supply the views before any start call, and the loop stops
 * itself once the queue is empty.
 */
package jp.co.altenor.bu01a.countdown;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.SoundManager;

public class CountdownController
implements Runnable {

    public static final int TYPE_START_COUNTDOWN    = 1; // スタート直前のカウントダウン
    public static final int TYPE_FINISH_COUNTDOWN   = 2; // ゴール直前のカウントダウン
    public static final int TYPE_FINISH             = 3; // ゴール時の表示

    public static final int ANIMATION_TIME      = 500;  // 表示されてからのアニメーション時間
    public static final int WAIT_TIME           = 500;  // アニメーションが終わってからの滞留時間
    /**
     * One image's grow-in plus its hold, 1000 ms, which matches the 1000 ms each countdown image
     * is given in getCountdownMaxTime.
     */
    public static final int ANIM_WAIT_TIME      = ANIMATION_TIME + WAIT_TIME;

    
    private Handler _handler;
    /**
     * Keeps startCommon from posting a second copy of this Runnable while the loop is already
     * running; cancel clears it so the next start posts again.
     */
    private boolean _isHandlerPosted;

    private SoundManager _soundManager;
    private BitmapDrawable[] _startCountdownDrawableArray;
    private BitmapDrawable[] _finishCountdownDrawableArray;
    private BitmapDrawable _finishDrawable;
    private ImageView _imageView;   // カウントダウン描画用のビュー
    private View _baseView;         // _imageViewを含む

    /**
     * Executers in the order they were started; run gives the view to the earliest one with a
     * drawable, which is why startCommon truncates older ones.
     */
    private List<CountdownExecuter> _execList;


    
    public CountdownController(Context context, SoundManager soundManager) {

        _soundManager = soundManager;
        createDrawables(context);
        _execList = new ArrayList<>(2);
        // The no-argument Handler binds to the constructing thread's Looper, so the controller
        // must be built on a thread that has one, and run executes there.
        _handler = new Handler();
    }
    
    /**
     * Both arrays hold six images in display order: the start countdown ends on the start image,
     * while the finish countdown shares the first five images and ends on the finish image, which
     * is also kept alone for the finish display.
     */
    private void createDrawables(Context context) {
        
        final int SIZE = 6;
        final int[] countdownDrawableRidArray = new int[] {
                R.drawable.countdown_5,
                R.drawable.countdown_4,
                R.drawable.countdown_3,
                R.drawable.countdown_2,
                R.drawable.countdown_1,
                R.drawable.countdown_start
        };
        
        BitmapDrawable[] countdownDrawableArray;
        BitmapDrawable finalDrawable;
        int idx;

        finalDrawable = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.countdown_finish);
        
        countdownDrawableArray = new BitmapDrawable[SIZE];
        for ( idx = 0; idx < SIZE; idx++ ) {
            countdownDrawableArray[idx] = (BitmapDrawable) ContextCompat.getDrawable(context, countdownDrawableRidArray[idx]);
        }
        _startCountdownDrawableArray = countdownDrawableArray;
        
        countdownDrawableArray = new BitmapDrawable[SIZE];
        for ( idx = 0; idx < SIZE - 1; idx++ ) {
            countdownDrawableArray[idx] = _startCountdownDrawableArray[idx];
        }
        countdownDrawableArray[SIZE - 1] = finalDrawable;
        _finishCountdownDrawableArray = countdownDrawableArray;
        
        _finishDrawable  = finalDrawable;
    }
    
    // 残り時間を通知する．
    public interface OnTimeListener {
        void onTime(CountdownController controller, int type, int time);
    }

    // 終了時のイベント．
    public interface OnFinishListener {
        void onFinish(CountdownController controller, int type);
    }
    
    // アニメーションを表示するビューを指定する．
    public void setup(ImageView drawableView, View baseView) {

        _imageView = drawableView;
        _baseView = baseView;
    }
    
    public SoundManager getSoundManager() {

        return _soundManager;
    }

    /**
     * Only the two countdown types have image sequences; TYPE_FINISH and unknown types give null,
     * which the callers below treat as zero images.
     */
    private BitmapDrawable[] getCountdownDrawableArray(int type) {

        switch ( type ) {
            
            case TYPE_START_COUNTDOWN:
                return _startCountdownDrawableArray;
                
            case TYPE_FINISH_COUNTDOWN:
                return _finishCountdownDrawableArray;

            case TYPE_FINISH:
            default:
                return null;
        }
    }
    
    public int getCountdownDrawableCount(int type) {

        BitmapDrawable[] countdownDrawableArray;
        countdownDrawableArray = getCountdownDrawableArray(type);
        return countdownDrawableArray == null ? 0 : countdownDrawableArray.length;
    }

    /**
     * One second per image, so either countdown gives 6000 ms and TYPE_FINISH gives 0;
     * CountdownExecuter clamps run times to this value.
     */
    public int getCountdownMaxTime(int type) {

        return getCountdownDrawableCount(type) * 1000;
    }

    public BitmapDrawable getCountdownDrawable(int type, int index) {

        BitmapDrawable[] countdownDrawableArray;
        BitmapDrawable drawable;
        
        countdownDrawableArray = getCountdownDrawableArray(type);
        drawable = null;
        // An index past the array, or the null array of TYPE_FINISH, ends in the caught exception,
        // so the result is null and nothing is drawn for that step.
        try {
            drawable = countdownDrawableArray[index];
        }
        catch ( Exception e ) { }
        
        return drawable;
    }

    public BitmapDrawable getFinishDrawable() {

        return _finishDrawable;
    }

    // スタートカウントダウンの開始．setupがあらかじめ呼ばれている必要がある．
    public void startStartCountdown(
            int runTime,
            int delayTime,
            OnTimeListener onTimeListener,
            OnFinishListener onFinishListener ) {

        CountdownExecuter executer;
        
        executer = new CountdownExecuter(this);
        // The executer has already run its first tick; false means it was rejected for negative
        // times or finished at once, and nothing is queued.
        if ( !executer.startForStartCountdown(runTime, delayTime, onTimeListener, onFinishListener) ) return;
        startCommon(executer);
    }

    // ゴール時カウントダウンの開始．setupがあらかじめ呼ばれている必要がある．
    public void startFinishCountdown(
            int runTime,
            int delayTime,
            OnTimeListener onTimeListener,
            OnFinishListener onFinishListener ) {

        CountdownExecuter executer;
        
        executer = new CountdownExecuter(this);
        if ( !executer.startForFinishCountdown(runTime, delayTime, onTimeListener, onFinishListener) ) return;
        startCommon(executer);
    }

    // ゴール時の表示の開始．setupがあらかじめ呼ばれている必要がある．
    public void startFinish(OnFinishListener onFinishListener) {

        CountdownExecuter executer;
        
        executer = new CountdownExecuter(this);
        if ( !executer.startForFinish(2000, onFinishListener) ) return;
        startCommon(executer);
    }
    
    private void startCommon(CountdownExecuter executer) {

        long time;
        long startMillis;
        long endTime;
        
        time = System.currentTimeMillis();
        time += executer.getDelayTime();
        // 新しい表示の開始時点で，実行中の表示を打ち切る
        for ( CountdownExecuter ex : _execList ) {

            // Example: a countdown started at T with final time 6000, followed by a new one at
            // T+2000 with a 1000 ms delay, gives time T+3000. The old one's final time becomes
            // 3000, so it ends and fires its finish listener just as the new one appears.
            startMillis = ex.getStartMillis();
            endTime = ex.getFinalTime() + startMillis;
            if ( time < endTime ) {
                ex.setFinalTime((int) (time - startMillis));
            }
        }
        
        // The new executer joins the list only after the loop, so it is never truncated against
        // itself.
        _execList.add(executer);
        // At most one post is in flight at a time; run reposts itself while executers remain.
        if ( !_isHandlerPosted ) {
            
            _isHandlerPosted = true;
            _handler.post(this);
        }
    }
    
    /**
     * Stops the loop and hides the views; queued executers are dropped without their finish
     * listeners being called.
     */
    public void cancel() {

        _isHandlerPosted = false;
        _handler.removeCallbacks(this);
        setInvisible();
        _execList.clear();
    }

    // ビューを閉じる
    private void setInvisible() {

        if ( _imageView != null ) {
            _imageView.setImageDrawable(null);
        }
        if ( _baseView != null ) {
            _baseView.setVisibility(View.INVISIBLE);
        }
    }
    
    @Override
    public void run() {

        long time;
        int idx;
        int size;
        boolean viewExists;
        CountdownExecuter executer;
        CountdownExecuter dispExecuter;

        time = System.currentTimeMillis();
        
        size = _execList.size();
        dispExecuter = null;
        for ( idx = 0; idx < size; idx++ ) {

            executer = _execList.get(idx);
            if ( !executer.tick(time) ) {
                
                // Removing at idx and then stepping both idx and size back keeps the following
                // executer from being skipped.
                _execList.remove(idx--);
                size--;
                continue;
            }
            
            // A countdown executer still in its delay has no drawable yet, so an older executer
            // keeps the view meanwhile.
            if ( dispExecuter == null && executer.getDrawable() != null ) {
                dispExecuter = executer;
            }
        }
        
        viewExists = _baseView != null && _baseView.getVisibility() == View.VISIBLE;
        
        if ( dispExecuter != null ) {
            
            boolean isViewNeeded;

            isViewNeeded = dispExecuter.isVisible();
            // The XOR is true only when the base view's current visibility differs from what the
            // chosen executer needs, so setVisibility runs only on a change.
            if ( viewExists ^ isViewNeeded ) {
                if ( _baseView != null ) {
                    _baseView.setVisibility(!isViewNeeded ? View.INVISIBLE : View.VISIBLE);
                }
            }
            if ( isViewNeeded ) {
                if ( _imageView != null ) {

                    float scale;
                    scale = dispExecuter.getScale();
                    _imageView.setImageDrawable(dispExecuter.getDrawable());
                    _imageView.setScaleX(scale);
                    _imageView.setScaleY(scale);
                    // An alpha of 0.25 to 1 maps to 63 to 255 after the int cast.
                    _imageView.setImageAlpha((int)(255 * dispExecuter.getAlpha()));
                }
            }
        }
        else if ( viewExists ) {
            setInvisible();
        }
    
        // When the queue is empty, cancel resets the posted flag; otherwise a post with no delay
        // runs the next frame as soon as the message queue allows.
        if ( _execList.isEmpty() ) {
            cancel();
        }
        else {
            _handler.post(this);
        }
    }
}
