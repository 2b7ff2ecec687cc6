/*
 * Times one countdown or finish display against the wall clock and turns elapsed time into the
 * drawable, scale, alpha and visibility that CountdownController reads after each tick. A start
 * method sets the type, delay and total time, records the start millis and runs a first tick. tick
 * then passes through an optional delay phase and a grow-in and hold for each image. It ends once
 * elapsed time reaches the final time, which the controller may shorten. Along the way it plays
 * sounds through the controller's SoundManager and reports remaining time and completion to the
 * listeners.
 */
package jp.co.altenor.bu01a.countdown;

import android.graphics.drawable.BitmapDrawable;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.SoundManager;
import jp.co.altenor.bu01a.countdown.CountdownController.OnFinishListener;
import jp.co.altenor.bu01a.countdown.CountdownController.OnTimeListener;
import jp.co.altenor.lib.util.MethodLog;

public class CountdownExecuter {

    /**
     * IDLE is the state before the first frame when there is no delay, DELAY the wait before the
     * first image, ANIMATION the first 500 ms of each second, and WAIT the rest of that second.
     */
    private static final byte LOCAL_PHASE_IDLE          = 0;
    private static final byte LOCAL_PHASE_DELAY         = 1;
    private static final byte LOCAL_PHASE_ANIMATION     = 2;
    private static final byte LOCAL_PHASE_WAIT          = 3;
    
    private int _type;
    private int _delayTime;     // スタート前～アニメーション開始までの時間．
    private int _totalTime;     // スタート前～ゴールまでの時間 

    private OnTimeListener _timeListener;
    private OnFinishListener _finishListener;
    
    private long _startMillis;
    /**
     * Elapsed milliseconds after which tick reports done; it starts equal to _totalTime, but
     * CountdownController.startCommon can lower it.
     */
    private int _finalTime;     // スタート-ゴールまでの時間
    private boolean _isCancelled;
    private boolean _isFinishListenerCalled;
    private boolean _isVisible;
    private BitmapDrawable _drawable;
    private float _alpha;
    private float _scale;

    private byte _localPhase;
    private int _localTime;
    /**
     * The image index for the first second, chosen so that a shorter run shows only the last
     * images; _animIndex holds the image currently loaded.
     */
    private int _baseAnimIndex;
    private int _animIndex;
    /**
     * Makes the playDummySound call in the delay happen at most once per start.
     */
    private boolean _isDummySoundNeeded;

    private CountdownController _controller;


    public CountdownExecuter(CountdownController controller) {

        _controller = controller;
    }

    public long getStartMillis() {

        return _startMillis;
    }

    public int getDelayTime() {

        return _delayTime;
    }

    public int getFinalTime() {

        return _finalTime;
    }

    public void setFinalTime(int finalTime) {

        _finalTime = finalTime;
    }

    public boolean isVisible() {

        return _isVisible;
    }
    
    public BitmapDrawable getDrawable() {

        return _drawable;
    }

    public float getScale() {

        return _scale;
    }
    
    public float getAlpha() {

        return _alpha;
    }
    
    public boolean startForStartCountdown(
            int runTime,
            int delayTime,
            OnTimeListener onTimeListener,
            OnFinishListener onFinishListener ) {
        
        return startForCountdownCommon(CountdownController.TYPE_START_COUNTDOWN,
                runTime, delayTime, onTimeListener, onFinishListener);
    }
    
    public boolean startForFinishCountdown(
            int runTime,
            int delayTime,
            OnTimeListener onTimeListener,
            OnFinishListener onFinishListener ) {
        
        return startForCountdownCommon(CountdownController.TYPE_FINISH_COUNTDOWN,
                runTime, delayTime, onTimeListener, onFinishListener);
    }
    
    private boolean startForCountdownCommon(
            int type,
            int runTime,
            int delayTime,
            OnTimeListener onTimeListener,
            OnFinishListener onFinishListener ) {
        
        // Negative times are rejected before clamping.
        if ( runTime < 0 || delayTime < 0 ) return false;

        int maxRunTime;
        
        maxRunTime = _controller.getCountdownMaxTime(type);

        // maxRunTimeは1000ミリ秒単位．
        if ( runTime > maxRunTime ) {
            runTime = maxRunTime;
        }
        else if ( runTime < 1000 ) {
            runTime = 1000;
        }
        
        return commonStart(type, runTime, delayTime, onTimeListener, onFinishListener);
    }

    public boolean startForFinish(int runTime, OnFinishListener onFinishListener) {
        
        // Runs for ANIMATION_TIME * 4, that is 2000 ms, with no delay and no time listener.
        return commonStart(CountdownController.TYPE_FINISH, CountdownController.ANIMATION_TIME * 4, 0, null, onFinishListener);
    }

    private boolean commonStart(
            int type,
            int runTime,
            int delayTime,
            OnTimeListener onTimeListener,
            OnFinishListener onFinishListener ) {

        if ( runTime < 0 || delayTime < 0 ) {
            MethodLog.e("time(%d)またはdelay(%d)が負", runTime, delayTime);
            return false;
        }
        
        _isCancelled = false;
        _type = type;
        // Both times count from _startMillis and include the delay.
        _finalTime = _totalTime = runTime + delayTime;
        _animIndex = -1;
        // MIN_VALUE never equals a real step time, so the first tick in the ANIMATION phase always
        // applies doSetAnimation.
        _localTime = Integer.MIN_VALUE;
        _localPhase = delayTime <= 0 ? LOCAL_PHASE_IDLE : LOCAL_PHASE_DELAY;
        _isFinishListenerCalled = false;

        _delayTime = delayTime;
        
        _timeListener = onTimeListener;
        _finishListener = onFinishListener;
        
        switch ( _type ) {
            
            case CountdownController.TYPE_START_COUNTDOWN: 
            case CountdownController.TYPE_FINISH_COUNTDOWN: {

                // Example: runTime 3000 out of a maximum of 6000 gives base 3, so the three
                // seconds show images 3, 4 and 5, the last being the start or finish image.
                _baseAnimIndex = (_controller.getCountdownMaxTime(_type) - runTime) / 1000;
                _drawable = null;
                break;
            }
            
            case CountdownController.TYPE_FINISH: {

                _baseAnimIndex = 0;
                _drawable = _controller.getFinishDrawable();
                break;
            }
        }
        // Hidden during a delay; tick makes it visible once the delay has passed.
        _isVisible = _localPhase != LOCAL_PHASE_DELAY;

        _isDummySoundNeeded = true;
        _startMillis = System.currentTimeMillis();
        // The first tick, at elapsed 0, fills in the drawable and scale before the executer is
        // queued, and its result becomes this method's result.
        return tick(_startMillis);
    }
    
    public void cancel() {

        if ( _isCancelled ) return;
        _isCancelled = true;
        _drawable = null;
        _isVisible = false;
    }
    
    public boolean tick(long time) {

        int remainTime;
        boolean isFinished;
        int animTime;
        int local;

        remainTime = (int) (time - _startMillis);
        if ( _localPhase == LOCAL_PHASE_DELAY ) {
            
            local = _delayTime - remainTime;
            if ( local > 0 ) {
                // Fires once when 1000 ms or less of delay remain; with a 3000 ms delay, that is
                // the first tick at or after 2000 ms elapsed.
                if ( _isDummySoundNeeded && local <= 1000 ) {
                    _isDummySoundNeeded = false;
                    _controller.getSoundManager().playDummySound();
                }

                if ( _timeListener != null ) {
                    // Reports the time left to the end of the whole run, with the delay included.
                    _timeListener.onTime(_controller, _type, _totalTime - remainTime);
                }
                return !_isCancelled;
            }

            _isVisible = true;
            _localPhase = LOCAL_PHASE_ANIMATION;
        }
        
        // Checked before animating, so a final time shortened by the controller ends the executer
        // on the next tick, with the listeners fired once through callFinishListener.
        isFinished = remainTime >= _finalTime;
        if ( isFinished ) {

            _drawable = null;
            _isVisible = false;
            _localPhase = LOCAL_PHASE_IDLE;
            callFinishListener();
            return false;
        }

        // _delayTimeを経過したら，アニメーションがスタートしたことにする．
        animTime = remainTime - _delayTime;
    
        switch ( _type ) {

            case CountdownController.TYPE_START_COUNTDOWN: 
            case CountdownController.TYPE_FINISH_COUNTDOWN: {
                
                local = doCountdownAnimation(animTime);
                break;
            }

            case CountdownController.TYPE_FINISH: {
                
                local = doFinishAnimation(animTime);
                break;
            }

            default: {

                local = _localTime;
                break;
            }
        }
    
        // localがCountdownController.ANIMATION_TIMEに収まっている間
        if ( _localPhase == LOCAL_PHASE_ANIMATION ) {
            
            if ( local != _localTime ) {
                
                doSetAnimation(local);
                _localTime = local;
            }
        }
        
        return !_isCancelled;
    }
    
    private void callFinishListener() {

        // The countdown path can reach this at the last image's hold and again when the final time
        // passes; the guard makes the listeners fire once, with a final onTime of 0.
        if ( _isFinishListenerCalled ) return;
        
        if ( _timeListener != null ) {
            _timeListener.onTime(_controller, _type, 0);
        }
        if ( _finishListener != null ) {
            _finishListener.onFinish(_controller, _type);
        }
        _isFinishListenerCalled = true;
    }

    // カウントダウンの出力
    private int doCountdownAnimation(int currentTime) {

        int index;
        byte phase;
        int time;
        int totalTime;
        boolean isFinishingAndLast;
        SoundManager soundMgr;
        
        // Example: a currentTime of 1700 with base 3 gives index 4.
        index = currentTime / 1000;
        
        index += _baseAnimIndex;
        if ( index != _animIndex ) {
            
            _drawable = _controller.getCountdownDrawable(_type, index);
            _animIndex = index;
            // Resetting forces doSetAnimation for the new image even if its first time value
            // matches the last one seen.
            _localTime = Integer.MIN_VALUE;
        }

        time = currentTime % 1000;
        // From 0 to 500 ms of each second the image grows in; from 501 to 999 ms it holds.
        phase = time <= 500 ? LOCAL_PHASE_ANIMATION : LOCAL_PHASE_WAIT;

        if ( phase != _localPhase ) {
            
            if ( phase == LOCAL_PHASE_WAIT ) {

                // Reaching the hold of the last image counts as the end of the countdown, so the
                // finish listener fires here, before the final time runs out.
                isFinishingAndLast = _animIndex == _controller.getCountdownDrawableCount(_type) - 1;
                if ( isFinishingAndLast ) {
                    callFinishListener();
                }
                
                soundMgr = _controller.getSoundManager();
                soundMgr.playSoundWithIndex(isFinishingAndLast ? AppDefine.SOUND_INDEX_COUNTDOWN_FINAL : AppDefine.SOUND_INDEX_COUNTDOWN);
                
                doSetAnimation(CountdownController.ANIMATION_TIME);
            }
            
            _localPhase = phase;
        }
        
        if ( _timeListener != null ) {
            // Time left until the last image's hold: for runTime 3000 with no delay it is 2500 at
            // currentTime 0 and 0 at 2500, then it goes negative.
            totalTime = _totalTime - _delayTime - currentTime - CountdownController.ANIMATION_TIME;
            _timeListener.onTime(_controller, _type, totalTime);
        }
        
        return time;
    }

    // 終了時の出力
    private int doFinishAnimation(int currentTime) {

        byte phase;
        
        // The finish image grows in over the first 500 ms and then holds until the final time.
        phase = currentTime <= 500 ? LOCAL_PHASE_ANIMATION : LOCAL_PHASE_WAIT;
        if ( phase != _localPhase ) {
            
            if ( phase == LOCAL_PHASE_WAIT ) {
                
                doSetAnimation(CountdownController.ANIMATION_TIME);
            }
        
            _localPhase = phase;
        }
        
        return currentTime;
    }

    // スケールと透過度を設定する．
    private void doSetAnimation(int animCounter) {
        
        float val;
        
        // Example: 250 gives 0.5 and sin(pi/4) ≈ 0.707, so the scale is ≈ 1.29 and the alpha ≈
        // 0.78. 0 gives scale 2 and alpha 0.25, while 500 and above give scale 1 and alpha 1.
        val = animCounter / (float) CountdownController.ANIMATION_TIME;
        
        if ( val > 1.f ) {
            val = 1.f;
        }
        else if ( val < 0.f ) {
            val = 0.f;
        }
        else {
            val = (float) Math.sin(val * Math.PI * 2 / 4);
        }
        
        // The image shrinks from double size to normal while it fades in, changing fastest at
        // first because of the quarter sine.
        _scale = 2.f - val;
        _alpha = 0.25f + 0.75f * val;
    }
}
