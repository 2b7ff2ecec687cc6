/*
 * Draws a round gauge whose needle image is rotated between 60 and 300 degrees to show an RPM or
 * BPM reading, built from a layout resource and XML attributes once inflation finishes.
 * reflectParameter chooses backgrounds, scale ranges, a title, an optional max-hold or sound
 * toggle accessory, a range view and a caption. reflectDegreeIndex then installs the scale for the
 * current background, and reset clears the reading. setRpm filters incoming readings, converts
 * them to angles through the current DegreeCreater and gives targets to ClockHandController
 * objects; run is posted on a Handler and steps each needle toward its target until both arrive.
 * Touch angles travel the other way, from onDegreeTouch through the inverse conversion to the
 * value listener.
 */
package jp.co.altenor.bu01a.view.meter;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.view.IRpmRangeSettable;
import jp.co.altenor.lib.lang.StringTool;
import jp.co.altenor.lib.widget.ColorFilterSetter;
import jp.co.altenor.lib.widget.ImageView;
import jp.co.altenor.lib.widget.textview.TextView;

/**
 * Serves as its own Runnable for the needle animation and as the listener for accessory switches,
 * touch angles and scale buttons, so one object holds all the shared state below.
 */
public class MeterView extends FrameLayout implements Runnable
        ,IRpmRangeSettable, MeterAccessory.OnPushSwitchListener, MeterInterfaceView.OnDegreeTouchListener, View.OnClickListener {

    /**
     * The sweep between these limits is 240 degrees; DegreeCreater maps each scale's minimum to 60
     * and its maximum to 300.
     */
    static private final float CLOCKHAND_DEGREE_MIN =  60.0f; // 時計の針が最小値のときの角度
    static private final float CLOCKHAND_DEGREE_MAX = 300.0f; // 時計の針が最大値のときの角度

    /**
     * Three RPM scales, paired by index with the three RPM backgrounds in reflectParameter; index
     * 1 (0 to 240) is the one shown first.
     */
    static private final float RPM_MIN0 =   0.0f;
    static private final float RPM_MAX0 = 180.0f;

    static private final float RPM_MIN1 =   0.0f;
    static private final float RPM_MAX1 = 240.0f;

    static private final float RPM_MIN2 =   0.0f;
    static private final float RPM_MAX2 = 300.0f;

    /**
     * Single BPM scale; with only one background the scale buttons are not created.
     */
    static private final float BPM_MIN  =   0.0f;
    static private final float BPM_MAX  = 240.0f;


    //***********************************************************************
    // MeterView.DegreeCreater
    //-----------------------------------------------------------------------
    /**
     * メーター針の角度を作り出すクラス
     */
    private class DegreeCreater {

        /**
         * Inclusive bounds used for clamping values and returned directly at the ends of the sweep
         * in the reverse conversion.
         */
        private float _min;
        private float _max;
        /**
         * Degrees per unit of value, 240 / (max - min): about 1.333 for the 0 to 180 scale, 1.0
         * for 0 to 240 and 0.8 for 0 to 300.
         */
        private float _multiplier;
        /**
         * Precomputed _multiplier * min, added back in convertAdjustDegreeToValue after the
         * 60-degree offset has been removed.
         */
        private float _mulMin;
        private float _reciprocal;

        /**
         * Builds the linear map for one scale; max must differ from min for the multiplier to be
         * finite.
         */
        public  DegreeCreater(float min, float max) {
            _min        = min;
            _max        = max;
            _multiplier = (CLOCKHAND_DEGREE_MAX - CLOCKHAND_DEGREE_MIN) / (max - min);
            _mulMin     = _multiplier * min;
            _reciprocal = 1.0f / _multiplier; // 逆演算で使う
        }

        /**
         * 値を調整します。
         *
         * @param value 調整前の値
         * @return 調整後の値を返します。
         */
        public float adjustValue(float value) {

            // Clamps into [min, max]; a NaN value fails both comparisons and is returned
            // unchanged.
            if (value < _min) {
                value = _min;
            }
            else if (value > _max) {
                value = _max;
            }

            return value;
        }

        /**
         * valueをメーター針の角度に変換します。
         *
         *              (CV_MAX - CV_MIN)                             (CV_MAX - CV_MIN)
         *   degree = ---------------- * (value - m_ViewMin) + CV_MIN = ---------------- * value - ---------------- * m_ViewMin + CV_MIN
         *              (m_ViewMax - m_ViewMin)                          (m_ViewMax - m_ViewMin)
         *
         * @param value 変換前の値
         * @return valueで示されるメーター針の角度を返します。
         */
        public float convertValueToDegree(float value) {
        // -------------------------------------------------------------------------------------------------------------------------------
        // 入力 : value     変換したい値。引数value
        //
        // 戻り値          valueで示されるメーター針の角度を返す。
        // -------------------------------------------------------------------------------------------------------------------------------

            return (value - _min) * _multiplier + CLOCKHAND_DEGREE_MIN;
        }

        /**
         * adjustValue()とconvertValueToDegree()の複合メソッド。
         *
         * @param value 変換前の値
         * @return valueで示されるメーター針の角度を返します。その際、valueの値を範囲内に収まるように調整します。
         */
        public float adjustConvertValueToDegree(float value) {
            // Example on the 0 to 240 scale (multiplier 1): value 300 clamps to 240 and gives 300
            // degrees; value 120 gives 60 + 120 = 180 degrees.
            return convertValueToDegree(adjustValue(value));
        }

        /**
         * degreeからvalueを計算します。
         *
         * @param   degree メーター針の角度
         * @return  degreeから求めたvalueを返します。その際、valueの値を範囲内に収まるように調整します。
         */
        public float convertAdjustDegreeToValue(float degree) {
        // -------------------------------------------------------------------------------------------------------------------------------
        // 入力 : degree    メーター針の角度
        //
        // 戻り値          degreeから求めたvalueを返す。value値は範囲内に収まるように調整済みの値
        // -------------------------------------------------------------------------------------------------------------------------------

            if (Float.isNaN(degree) || Float.isInfinite(degree)) {
                // NaN and infinite angles come back as NaN rather than clamped, so onDegreeTouch
                // can pass NaN to its listener.
                return Float.NaN;
            }

            // メーターの角度の範囲を超えていないかチェックし、数値の範囲を超えた角度をカットします。
            degree -= CLOCKHAND_DEGREE_MIN;

            // At or below the 60-degree start the result is the scale minimum; for example, a
            // touch at 30 degrees becomes -30 here and returns _min.
            if (degree <= 0.0f) {
                return _min;
            }

            // At or past the full 240-degree sweep the scale maximum is returned. Between the ends
            // the value is (degree + _mulMin) / _multiplier; for example, 180 degrees on the 0 to
            // 300 scale gives 120 * 1.25 = 150.
            if (degree >= (CLOCKHAND_DEGREE_MAX - CLOCKHAND_DEGREE_MIN)) {
                return _max;
            }

            // degreeからvalueを計算します
            return adjustValue((degree + _mulMin) * _reciprocal);
        }
    }

    //***********************************************************************
    // MeterView.CLockHandController
    //-----------------------------------------------------------------------
    private static class ClockHandController {

        /**
         * Target angle that updateDegree moves the needle toward; the image's current rotation
         * holds the rest of the state.
         */
        private float      _followDegree;
        private ImageView  _clockHand;

        public ClockHandController(ImageView clockHand) {
            _clockHand  = clockHand;
        }

        /**
         * Exposes the image so reflectParameter can insert the max needle beside it with the same
         * layout params.
         */
        public ImageView getClockHand() {
            return _clockHand;
        }

        /**
         * Exact float comparison; it becomes true once setDegree jumps the needle or updateDegree
         * snaps the rotation onto the target.
         */
        public boolean isTargetValue() {
            return _followDegree == _clockHand.getRotation();
        }

        /**
         * INVISIBLE rather than GONE keeps the needle's layout space while it is hidden.
         */
        public void setVisible(boolean visible) {
            _clockHand.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

        /**
         * メーター針の動きはupdateDegree()にまかせ、角度のみセットします。
         *
         * @param degree メーター針の目標角度
         * @param jumpingMode 小刻に動かないでいきなり目標角度に移動する場合は「true」
         * @return 目標角度を引数degreeでセットしたら「true」
         */
        public boolean setDegree(float degree, boolean jumpingMode) {
            // The target is stored even when the needle will be animated, so later updateDegree
            // calls know where to go.
            _followDegree = degree;

            if ( ! jumpingMode) {
                // Gaps of 2 degrees or less are not animated. A needle at 100 given 101.5 jumps
                // straight there, and true tells the caller this needle needs no timer.
                if (Math.abs(_clockHand.getRotation() - degree) <= 2.0f) {
                    // 差が小さいときはjumpingModeとして処理します
                    jumpingMode = true;
                }
            }

            if (jumpingMode) {
                // いきなり指定された角度にセットします。
                _clockHand.setRotation(degree);
            }

            // True means the needle already shows the target; false means the caller must keep the
            // Handler loop running until updateDegree reports arrival.
            return jumpingMode;
        }

        /**
         * メーター針の角度を更新します。
         *
         * @return メーター針が目標角度に到達済なら「true」を返す
         */
        public boolean updateDegree() {

            // Called once per Handler tick from run; each call moves the rotation by at most 2.5
            // degrees toward _followDegree.
            float inDegree = _clockHand.getRotation();
            float dist     = _followDegree - inDegree;

            if (dist == 0.0f) {
                return true;
            }

            // Farther than 2.5 degrees away, the needle moves a fixed 2.5 degrees per tick. Closer
            // than that, absDist/16 is at most about 0.16, below 0.5, so the needle snaps onto the
            // target. Example: going from 60 to 70, the ticks give 62.5, 65, 67.5 and then 70.
            final float MAX_DIST = 2.5f;
            float absDist        = Math.abs(dist);

            if (absDist > MAX_DIST) {
                // 離れすぎの場合はこのサイクルは最大値に設定
                absDist = MAX_DIST;
            }
            else {
                // 到達予定場所にさらに近づけます
                absDist /= 16.0f;

                if (absDist < 0.5f) {
                    // さらに予定場所に近づいたら終了
                    // かなり接近したため、完全一致扱い
                    _clockHand.setRotation(_followDegree);

                    return true;
                }
            }

            // Restores the sign of the step so the needle can move in either direction.
            float curDegree = dist < 0.0f ? -absDist : absDist;

            _clockHand.setRotation(inDegree + curDegree);
            return false;
        }
    }

    //***********************************************************************
    // MeterView.OnChangeValueListener
    //-----------------------------------------------------------------------
    /**
     * 値を変更したことを通知する
     */
    public interface OnChangeValueListener {

        /**
         * 値が変化したときに呼びだされます。
         *
         * @param meterView meterView
         * @param value 変更された値
         */
        void onChangeValue(MeterView meterView, float value);
    }

    //***********************************************************************
    // MeterView.OnPushSoundSwitchListener
    //-----------------------------------------------------------------------
    /**
     * 音のON/OFFスイッチが押されたことを通知する
     */
    public interface OnPushSoundSwitchListener {

        /**
         * 音のON/OFFスイッチが押されたときに呼び出される
         *
         * @param meterView 音のON/OFFスイッチが押されたmeterView
         * @param isSound 音のスイッチの現在の状態
         */
        void onPushSoundSwitchListener(MeterView meterView, boolean isSound);
    }

    /** 値の更新時間[ms] */
    private static final long VALUE_UPDATE_TIME = 800;

    /**
     * Held only from construction until onFinishInflate, which applies it and then drops it.
     */
    private MeterViewParameter      _param;                 // MeterViewのパラメータ(XMLから取り出したもの)
    private FrameLayout             _innerView;             // xmlから生成する内部View
    private ImageView               _bg;                    // 背景
    private ClockHandController     _clockHandCtrl;         // 時計の針
    private ClockHandController     _maxClockHandCtrl;      // 時計の針(MAX)
    private TextView                _meterText;             // メーターの中央の数値などを表示するところ
    /**
     * Set to -1 by resetRpm to mark that no reading has been accepted, which makes checkValue
     * accept the next one. Otherwise holds the raw reading, not the scale-clamped one.
     */
    private float                   _prevValue;             // 前回の表示値
    /**
     * 0 means no wait has begun. checkValue records the time of the first differing reading here,
     * and setRpm and resetRpm clear it again.
     */
    private long                    _nearValueStartTime;    // 同じようなvalueが続いた基準時間
    private ImageView               _decrementButton;       // スタイル変更ボタン(右から左)
    private ImageView               _incrementButton;       // スタイル変更ボタン(左から右)
    /**
     * Index into both _bgDrawableArray and _degreeCreaterArray; setDegreeIndex keeps it within the
     * array bounds.
     */
    private int                     _degreeIndex;           // 現在の _bgDrawableArray のインデックス
    private Drawable[]              _bgDrawableArray;       // スタイルを変更する背景画像の切り替えに使うDrawableの配列。
    private DegreeCreater[]         _degreeCreaterArray;    // _bgDrawableArray.lengthと同じ配列数の角度変換クラス
    /**
     * Stays null when the title style is neither 1 nor 2, because reflectParameter returns before
     * reflectDegreeIndex assigns it.
     */
    private DegreeCreater           _degreeCreater;         // _degreeIndexに対応したDegreeCreater
    private ImageView               _titleView;             // タイトル画像
    private MeterAccessory          _accessory;

    private MeterRangeView          _rangeView;             // xmlから取得する。null=なし
    /**
     * Stays -1 until setValueRange stores a range, which it does only when _rangeView exists;
     * setDegreeRange treats a negative minimum as unset.
     */
    private float                   _rangeMin = -1;         // 現在の最小値(-1は未設定)
    private float                   _rangeMax = -1;         // 現在の最大値
    /**
     * 1 selects the RPM setup and 2 the BPM setup. setRpm, resetMaxValue, the RPM branch of reset
     * and setRpmRange act only when it is 1.
     */
    private int                     _titleStyle;
    private OnChangeValueListener   _onChangeValueListener;
    private OnPushSoundSwitchListener _onPushSoundSwitchListener;
    /**
     * Created in onFinishInflate with the default constructor, so it posts to the looper of the
     * thread that finished inflation.
     */
    private Handler                 _handler;
    /**
     * True while a run() call is queued or re-posting itself; it keeps setClockHandHandler from
     * starting a second loop.
     */
    private boolean                 _handlerPosted;

    /** 最大値のホールド有効・無効判定フラグ */
    private boolean                 _isMaxHold;
    /** 最大値 未設定は-1 */
    private float                   _maxValue;

    /**
     * 1 for max hold and 2 for sound; onPushSwitch, setMaxHold_ and setSoundSwitchOn branch on it.
     */
    private int                     _accessoryType; // _accessoryの種類

    /**
     * _captionView is left non-null only in the branch that loads this animator, so setCaption can
     * start it after its null check.
     */
    private AnimatorSet _captionAnimatorSet; // インフォメーションキャプション表示に使うアニメーションセット
    private TextView    _captionView;       // インフォメーションキャプション表示View
    /**
     * Compared with each new caption, so repeating the same text neither resets the view nor
     * restarts the animation.
     */
    private String      _caption;           // 現在表示しているインフォメーションキャプション

    /**
     * Reads no attributes, so _param stays null and the child views come only from a later
     * reflectParameter call.
     */
    public MeterView(Context context) {
        super(context);
    }

    /**
     * The attribute constructors only capture the parameters here; they are applied in
     * onFinishInflate, after the child views exist.
     */
    public MeterView(Context context, AttributeSet attrs) {
        super(context, attrs);

        prepare(context, attrs);
    }

    public MeterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        prepare(context, attrs);
    }

    public MeterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        prepare(context, attrs);
    }

    /**
     * Only captures the attributes; no views are inflated or looked up here.
     */
    private void prepare(Context context, AttributeSet attrs) {
        _param = MeterViewParameter.create(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // XMLレイアウトの処理

        if (_param != null) {
            // ここでXMLから読み込んだ属性を反映させます。
            reflectParameter(_param);
            // Dropping the parameter keeps it from being applied twice; later changes go through
            // reflectParameter directly.
            _param = null;
        }

        // Created after reflectParameter has run. Every setClockHandHandler call made during
        // reflectParameter passes true with nothing posted, so the still-null Handler is never
        // touched.
        _handler  = new Handler();
    }

    /**
     * Loads one drawable per resource id in the given order, so positions line up with the
     * converter array built from the same case.
     */
    private Drawable[] createDrawableArray(Context context, int ... resIds) {
        int l = resIds.length;
        Drawable[] a = new Drawable[l];

        for (int i = 0; i < l; ++i) {
            a[i] = ContextCompat.getDrawable(context, resIds[i]);
        }

        return a;
    }

    /**
     * Takes min, max pairs and expects an even count: six values give three converters, with
     * args[0] and args[1] becoming index 0.
     */
    private DegreeCreater[] createDegreeCreaterArray(float ... args) {
        int l = args.length;
        DegreeCreater[] a = new DegreeCreater[l / 2];

        for (int i = 0; i < l; i += 2) {
            a[i / 2] = new DegreeCreater(args[i], args[i + 1]);
        }

        return a;
    }

    /**
     * Adds a scale button at the given child index, anchored left or right. This view is its click
     * listener, and a ColorFilterSetter built from a half-alpha color state list in MULTIPLY mode
     * is attached.
     */
    private ImageView createAddButton(FrameLayout parent, int index, int imageRes, int gravity) {
        Context context = getContext();

        ImageView v = new ImageView(context);
        v.setImageDrawable(ContextCompat.getDrawable(context, imageRes));
        v.setForegroundColorSetter(new ColorFilterSetter(v,
                ContextCompat.getColorStateList(context, R.color.colors_half_alpha), PorterDuff.Mode.MULTIPLY));
        v.setOnClickListener(this);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = gravity;

        // Indexes 0 and 1 put the buttons first among the children, so later children draw over
        // them.
        parent.addView(v, index, lp);

        return v;
    }

    /**
     * 値が変化したときのリスナを登録します。
     *
     * @param onChangeValueListener
     */
    public void setOnChangeValueListener(OnChangeValueListener onChangeValueListener) {
        // With a null listener, onDegreeTouch returns before converting the angle.
        _onChangeValueListener = onChangeValueListener;
    }

    /**
     * 音のON/OFFスイッチが押されたときのリスナを登録します。
     *
     * @param onPushSoundSwitchListener
     */
    public void setOnPushSoundSwitchListener(OnPushSoundSwitchListener onPushSoundSwitchListener) {
        // With a null listener, onPushSwitch drops sound switch presses.
        _onPushSoundSwitchListener = onPushSoundSwitchListener;
    }

    /** パラメータをViewに適用します。 */
    public void reflectParameter(MeterViewParameter param) {

        //------------------------------------------------------------------------------------------
        // XMLのレイアウト処理
        //------------------------------------------------------------------------------------------

        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        if (_innerView == null) {
            // Given a parent, inflate attaches the layout's children to this view and returns that
            // parent, so _innerView is this view itself. The null check stops a second call from
            // inflating the layout again.
            _innerView = (FrameLayout) inflater.inflate(R.layout.view_meter_inner, this);
        }

        // These lookups run on every call, so the live needle controller is rebuilt around the
        // same image each time.
        _bg = (ImageView) findViewById(R.id.background);

        _clockHandCtrl = new ClockHandController((ImageView) findViewById(R.id.clockHand));

        // 出力する現在値をセットするView
        _meterText = (TextView) findViewById(R.id.meterText);

        // MeterViewParameterよりタイトルスタイルを取得
        int titleStyle = MeterViewParameter.getTitleStyle(param);
        // Kept for the style checks in reset, setRpm, resetMaxValue and setValueRange.
        _titleStyle = titleStyle;

        // ここからタイトルスタイルに対応した初期化処理
        int titleDrawableId;
        int titleColor;

        // Each case fills the background and converter arrays with the same length, since
        // setDegreeIndex clamps against one array and reflectDegreeIndex indexes both.
        switch (titleStyle) {
        case 2: // BPM

            // 背景Drawableの設定
            _bgDrawableArray = createDrawableArray(context, R.drawable.commonui_meter_hr0);

            // 角度変換クラスの設定
            _degreeCreaterArray = createDegreeCreaterArray(
                    BPM_MIN, BPM_MAX
            );

            // 初期表示する背景のインデックス
            _degreeIndex = 0;

            // タイトルの設定
            titleDrawableId = R.drawable.commonui_meter0_bpm;

            // タイトルテキストの色
            titleColor = R.color.stateBPMText;

            break;

        // Index 0 is the 0 to 180 scale, index 1 is 0 to 240 and index 2 is 0 to 300; starting at
        // 1, one press of either button reaches an end.
        case 1: // RPM

            // 背景Drawableの設定
            _bgDrawableArray = createDrawableArray(context,
                R.drawable.commonui_meter1,
                R.drawable.commonui_meter0,
                R.drawable.commonui_meter2
            );

            // 角度変換クラスの設定
            _degreeCreaterArray = createDegreeCreaterArray(
                RPM_MIN0, RPM_MAX0,
                RPM_MIN1, RPM_MAX1,
                RPM_MIN2, RPM_MAX2
            );

            // 初期表示する背景のインデックス
            _degreeIndex = 1;

            // タイトルの設定
            titleDrawableId = R.drawable.commonui_meter0_rpm;

            // タイトルテキストの色
            titleColor = R.color.foreground;

            break;

        // Any other style leaves only the inflated layout: no converter, buttons, accessory or
        // reset. Because _titleStyle already holds the style, later RPM calls return at once.
        default:

            // タイトルなし
            return;
        }

        // ここから子FrameLayoutの処理(姿勢ボタンやアクセサリなど)
        FrameLayout rootLayout = (FrameLayout)getChildAt(0);

        // 姿勢ボタンの処理
        // 背景が複数のときはボタン(移動ボタン)を表示する
        if (_bgDrawableArray.length == 1) {
            // 背景が1つのときはボタン(移動ボタン)を表示しない
            if (_decrementButton != null) {
                // Removal runs only when buttons exist, for example when a later call switches
                // from RPM to BPM; the two buttons are created and removed together.
                rootLayout.removeView(_decrementButton);
                _decrementButton = null;

                rootLayout.removeView(_incrementButton);
                _incrementButton = null;
            }
        }
        else {
            // Created once; a repeat RPM call keeps the existing pair.
            if (_decrementButton == null) {
                _decrementButton = createAddButton(rootLayout, 0, R.drawable.commonui_meter0_down, Gravity.LEFT);
                _incrementButton = createAddButton(rootLayout, 1, R.drawable.commonui_meter0_up, Gravity.RIGHT);
            }
        }

        final Resources resources = getResources();

        // タイトルの処理(アイコン表示)
        if (titleDrawableId >= 0) { // 表示する場合
            // Created only once; later calls only replace its drawable.
            if (_titleView == null) {
                ImageView v = _titleView = new ImageView(context);

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);

                lp.gravity    = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                lp.topMargin  = resources.getDimensionPixelSize(R.dimen.meterTitleTopMargin);

                v.setLayoutParams(lp);

                // meterTextの直前に挿入します
                View nextChild = rootLayout.findViewById(R.id.meterText);
                // Inserting at meterText's index puts the title just below the numeric text in
                // drawing order.
                int count      = rootLayout.getChildCount();

                for (int i = 0; i < count; ++i) {
                    if (rootLayout.getChildAt(i) == nextChild) {
                        rootLayout.addView(v, i);
                        break;
                    }
                }
            }

            _titleView.setImageDrawable(
                ContextCompat.getDrawable(context, titleDrawableId));
        }
        else { // 非表示
            if (_titleView != null) {
                rootLayout.removeView(_titleView);
                _titleView = null;
            }
        }

        // Any accessory from an earlier call is removed before a new one is chosen.
        if (_accessory != null) {
            // 既存のアクセサリを削除
            rootLayout.removeView(_accessory);
            _accessory = null;
        }

        int accessoryType = MeterViewParameter.getAccessoryType(param);
        _accessoryType = accessoryType;

        // Both start as WRAP_CONTENT (-2). The cases below overwrite these with dimension
        // resource ids, which are then turned into pixels; only values of 0 or more are looked up.
        int accessoryWidth  = FrameLayout.LayoutParams.WRAP_CONTENT;
        int accessoryHeight = FrameLayout.LayoutParams.WRAP_CONTENT;

        switch (accessoryType) {
        case 1: // 最大値ホールド

            //---------------------------------------------------------------------------------------------------------------------------
            // 最大値のホールド有効・無効切替ボタン
            //---------------------------------------------------------------------------------------------------------------------------
            _accessory = createToggleButtonAccessory(inflater, R.layout.accessory_meter_button_max_hold);

            // ボタンのサイズ
            accessoryWidth  = R.dimen.meterMaxHoldButtonWidth;
            accessoryHeight = R.dimen.meterButtonHeight;

            // 最大値の時計の針画像の登録
            ImageView mcv = (ImageView) inflater.inflate(R.layout.view_meter_clockhand, null);
            // Tints the second needle so it can be told apart from the live needle.
            mcv.setColorFilter(ContextCompat.getColor(getContext(), R.color.meterMax));
            _maxClockHandCtrl = new ClockHandController(mcv);

            // 現在の時計の針と最大値の時計の針は同じ位置にあるため、現在の時計の針の直前に追加します。
            ImageView tcv = _clockHandCtrl.getClockHand();
            ViewGroup tcvParent = (ViewGroup) tcv.getParent();
            // Inserted at the live needle's index with its layout params, the max needle sits at
            // the same position and is drawn underneath the live one.
            tcvParent.addView(mcv, tcvParent.indexOfChild(tcv), tcv.getLayoutParams());
            //===========================================================================================================================

            // メーター最大値のマーカーの表示切替
            _maxClockHandCtrl.setVisible(_isMaxHold);

            break;

        case 2: // 音

            //---------------------------------------------------------------------------------------------------------------------------
            // 音再生、一時停止切替ボタン
            //---------------------------------------------------------------------------------------------------------------------------
            _accessory = createToggleButtonAccessory(inflater, R.layout.accessory_meter_button_sound);

            // ボタンのサイズ
            accessoryWidth  = R.dimen.meterViewWidth;
            accessoryHeight = R.dimen.meterButtonHeight;
            //===========================================================================================================================

            break;

        default:

            _accessory = null;
            break;
        }

        if (_accessory != null) {
            _accessory.setup(false);

            if (accessoryWidth >= 0) {
                accessoryWidth = resources.getDimensionPixelSize(accessoryWidth);
            }

            if (accessoryHeight >= 0) {
                accessoryHeight = resources.getDimensionPixelSize(accessoryHeight);
            }

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    accessoryWidth, accessoryHeight);

            lp.gravity      = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            // A raw pixel value, not scaled by density, unlike the resource dimensions above.
            lp.bottomMargin = 4;
            _accessory.setLayoutParams(lp);

            // Added last, so the accessory is drawn above every other child.
            rootLayout.addView(_accessory, rootLayout.getChildCount());
        }

        //------------------------------------------------------------------------------------------
        // 基本的な初期化
        //------------------------------------------------------------------------------------------

        // 現在の値を出力するTextViewの文字色を設定
        _meterText.setTextColor(ContextCompat.getColor(context, titleColor));

        //------------------------------------------------------------------------------------------
        // 範囲ビュー生成
        //------------------------------------------------------------------------------------------
        int rangeStyle = MeterViewParameter.getRangeStyle(param);
        _rangeView     = (MeterRangeView) findViewById(R.id.rangeView);
        _rangeView.setStyle(rangeStyle); // 設定

        // With style 0 the view is detached and _rangeView is nulled, so setValueRange ignores
        // later ranges.
        if (rangeStyle == 0) {
            // なしの場合はlayoutから削除してnullにします。
            _innerView.removeView(_rangeView);
            _rangeView = null;
        }

        // インフォメーションキャプションの設定処理
        _captionView = (TextView)findViewById(R.id.captionView);

        // When captions are disabled, _captionView is nulled and setCaption does nothing; the
        // TextView itself stays in the layout.
        if ( ! MeterViewParameter.isCaptionEnabled(param)) {
            _captionView = null;
        }
        else {
            // アニメーションセットの初期化
            AnimatorSet set = _captionAnimatorSet = (AnimatorSet)AnimatorInflater.loadAnimator(getContext(), R.animator.anim_meter_caption);
            // After this, reflectDegreeIndex has to run before reset, because resetRpm converts
            // through the _degreeCreater that reflectDegreeIndex installs.
            set.setTarget(_captionView);
        }

        //------------------------------------------------------------------------------------------
        // 角度の設定
        //------------------------------------------------------------------------------------------

        // 背景、背景詳細設定
        reflectDegreeIndex(); // 内部で呼ばれるdegreeCreaterの設定

        // 初期化処理
        reset();
    }

    /**
     * Inflates the toggle accessory without a parent, so reflectParameter can give it layout
     * params before adding it; its presses come back through onPushSwitch.
     */
    private MeterToggleButtonAccessory createToggleButtonAccessory(LayoutInflater inflater, int resId) {
        MeterToggleButtonAccessory accessory;

        accessory = (MeterToggleButtonAccessory) inflater.inflate(resId, null);
        accessory.setOnPushSwitchListener(this);

        return accessory;
    }

    /** 設定値をリセットします。表示する現在値は0になります */
    public void reset() {

        // Restores the accessory first. For RPM only, it then jumps the needles to zero and clears
        // the previous and maximum readings.
        if (_accessory != null) {
            _accessory.reset();
        }

        if (_titleStyle == 1) {
            // 回転数の初期化
            resetRpm();
        }

        if (_captionView != null) {
            _captionView.setText(null);
        }
    }

    /**
     * 最大値をリセット
     */
    public void resetMaxValue() {

        // 0 rather than -1, so the next held reading above 0 becomes the maximum and setRpm's
        // clamp to _maxValue applies at once.
        _maxValue = 0; // 未測定

        if (_titleStyle == 1) {

            if (_maxClockHandCtrl != null) {
                // The max needle jumps to the scale minimum without animation.
                _maxClockHandCtrl.setDegree(_degreeCreater.convertValueToDegree(0), true);
            }

            // Re-feeds the last reading with holdingRpm -1 and false, so only the normal path
            // below runs, subject to checkValue.
            setRpm(_prevValue, -1, false);
        }
    }

    /**
     * 回転数を設定します。
     *
     * @param rpm                現在値
     * @param holdingRpm         ホールドする値(負の値なら無視)
     * @param isHoldingRpmUpdate 「holdingRpm」を更新するなら「true」
     */
    public void setRpm(float rpm, float holdingRpm, boolean isHoldingRpmUpdate) {

        // Only RPM meters take readings; BPM meters ignore this call.
        if (_titleStyle != 1) {
            return;
        }

        // 最大値ホールドモードの時のみ対象
        if (_isMaxHold && isHoldingRpmUpdate) {

            // 最大値の更新チェック
            if (holdingRpm >= 0 && checkUpdateMaxValue(holdingRpm)) {

                // Reached only with a non-negative holdingRpm, because the && skips
                // checkUpdateMaxValue otherwise. The new maximum sets the target for both needles,
                // and the text shows the held value.
                float maxDegr = _degreeCreater.adjustConvertValueToDegree(holdingRpm);
                boolean jumpingMode;

                if (_maxClockHandCtrl != null) {
                    jumpingMode = _maxClockHandCtrl.setDegree(maxDegr, false);
                } else {
                    // Without a max needle, only the live needle decides whether the timer runs.
                    jumpingMode = true;
                }

                // 中央の数字エリアを最大値で更新
                setNumerics(holdingRpm);

                // 予定表示時間をリセット
                _nearValueStartTime = 0;

                boolean onTarget = _clockHandCtrl.setDegree(maxDegr, false);
                // The timer starts if either needle still has to travel; for example, a 50-degree
                // move of the live needle returns false and posts run().
                setClockHandHandler(onTarget && jumpingMode);

                // 読み込み値を保持
                _prevValue = holdingRpm;

                // Returning here skips checkValue, so a new maximum is shown at once without the
                // 800 ms wait.
                return;
            }

            // 時計の針は最大値を超えないようにする
            if (_maxValue >= 0 && rpm > _maxValue) {
                // While holding, the live needle never passes the held maximum: a reading of 150
                // with a maximum of 120 is drawn at 120. No clamp applies while _maxValue is still
                // -1.
                rpm = _maxValue;
            }
        }

        // 値の状態チェック(安定するまで待ち)
        if ( ! checkValue(rpm)) {
            // 値が安定していないため処理ナシ
            return;
        }

        // In hold mode the text keeps showing the held maximum while the needle follows the live
        // reading.
        if ( ! _isMaxHold) {
            // 最大値ホールド中は数値を更新しない
            setNumerics(rpm);
        }

        // 予定表示時間をリセット
        _nearValueStartTime = 0;

        // Clamping to the scale pins out-of-range readings at 60 or 300 degrees, while _prevValue
        // still keeps the reading itself.
        float degree = _degreeCreater.adjustConvertValueToDegree(rpm);
        boolean onTarget = _clockHandCtrl.setDegree(degree, false);

        setClockHandHandler(onTarget);

        // 読み込み値を保持
        _prevValue = rpm;
    }

    /**
     * _prevValue must be -1 before the next setRpm so that checkValue accepts its first reading.
     */
    private void resetRpm() {

        _prevValue = -1;
        _maxValue  = -1;

        // Value 0 maps to 60 degrees on every scale defined here, because each scale minimum is 0.
        float degree = _degreeCreater.adjustConvertValueToDegree(0);
        boolean jumpingMode; // 最大値の針が目標角度にセットされたら「true」

        // 最大値のマーカーのリセット
        if (_maxClockHandCtrl != null) {
            jumpingMode = _maxClockHandCtrl.setDegree(degree, true);
        }
        else {
            jumpingMode = true;
        }

        // ここでリセット
        setNumerics(0);

        // 予定表示時間をリセット
        _nearValueStartTime = 0;

        boolean onTarget = _clockHandCtrl.setDegree(degree, true);
        // Both needles jump, so both results are true and any running timer is cancelled.
        setClockHandHandler(onTarget && jumpingMode);
    }

    /**
     * ユーザが関係なくメータの針が動きまくるのを(不定期更新を)防ぐために読み込み数値の妥当性を判定します。
     */
    private boolean checkValue(float rpm) {

        // 初回は必ず更新する
        float prevValue = _prevValue;
        // A negative previous value means nothing has been accepted since resetRpm, so the reading
        // passes without waiting.
        if (prevValue < 0) {
            return true;
        }

        // 差が小さい場合は更新しない
        if (Math.abs(rpm - prevValue) < 0.5f) {

            // 差が大きくない場合はずっと次のvalueを待つ
            return false;
        }

        // 0への遷移は即時反映
        if (rpm == 0 && _prevValue != 0) {
            // A drop to zero passes at once; the check above has already ensured it differs from
            // the previous value by at least 0.5.
            return true;
        }

        long etime = System.currentTimeMillis();
        long sTime = _nearValueStartTime;

        // 基準時間が未設定ならセット
        if (sTime == 0) {
            // The first differing reading only starts the wait. The start time is then kept for
            // later readings of any value, as long as each differs from _prevValue by 0.5 or more.
            // Example: readings at 1000, 1500 and 1800 ms after a change are refused, refused,
            // then accepted at 800 ms elapsed.
            _nearValueStartTime = etime;

            return false;
        }

        // 基準時間からVALUE_UPDATE_TIME経過していれば更新する
        return (etime - sTime) >= VALUE_UPDATE_TIME;
    }

    /**
     * Math.round on a float rounds half up to an int, so 119.5 shows as 120 and -1 shows as -1.
     */
    private void setNumerics(float v) {

        String sV = StringTool.format("%d", Math.round(v));
        _meterText.setText(sV);
    }

    /**
     * Strictly greater: a reading equal to the maximum falls through to setRpm's normal path
     * instead of moving both needles.
     */
    private boolean checkUpdateMaxValue(float rpm) {

        boolean b = rpm > _maxValue;
        if (b) {
            // 保持
            _maxValue = rpm;
        }

        return b;
    }

    // タイマー用ハンドラのセット。
    private void setClockHandHandler(boolean onTarget) {
        // With onTarget true, a queued run() is removed. With false, run() is posted once and then
        // re-posts itself until both needles arrive.
        if (onTarget) {
            if (_handlerPosted) {

                // 目標角度に到達済みなので停止。
                _handlerPosted = false;
                // Passing null removes every pending callback and message on this Handler, not
                // only this Runnable.
                _handler.removeCallbacksAndMessages(null);
            }
        }
        else {

            if ( ! _handlerPosted) {

                // 角度を目標値に近づかせるための起動。
                _handlerPosted = true;
                _handler.post(this);
            }
        }
    }

    /**
     * Each tick advances both needles by one step. The loop ends only when both report arrival,
     * and clearing _handlerPosted lets the next setRpm start a new loop.
     */
    @Override
    public void run() {

        boolean handOnTarget = _clockHandCtrl.updateDegree(); // 表示している角度を目標角度に近づける処理

        boolean maxHandOnTarget = true;

        // The max needle is stepped even when the live needle has arrived; the check is skipped
        // only when there is no max needle.
        if (_maxClockHandCtrl != null
                && ! _maxClockHandCtrl.updateDegree()) {

            maxHandOnTarget = false;
        }

        if (handOnTarget && maxHandOnTarget) {
            // すべて角度目標値に到達したら終了(タイマー開始は明示的なsetRpmで行う)。
            _handlerPosted = false;
        } else {
            // 角度をさらに目標値に近づかせる。ある程度接近したら終了。
            _handler.post(this);
        }
    }

    @Override
    public void setRpmRange(float min, float max) {
        // Ranges are accepted only on RPM meters that kept their range view.
        setValueRange(1, min, max);
    }

    /**
     * 最小値、最大値を角度に変換して、MeterRangeViewに渡します。
     *
     * @param titleStyle
     * @param min
     * @param max
     */
    private void setValueRange(int titleStyle, float min, float max) {

        if (_rangeView == null
                || _titleStyle != titleStyle) {

            return;
        }

        // Stored as values rather than angles, so setDegreeRange can re-map them whenever the
        // scale changes.
        _rangeMin = min;
        _rangeMax = max;

        setDegreeRange();
    }

    /** 設定されている最小値、最大値により _rangeView へ角度を設定します */
    private void setDegreeRange() {

        // _rangeMin becomes non-negative only through setValueRange, which returns first when
        // _rangeView is null, so _rangeView exists past this check. A negative minimum passed in
        // also counts as unset.
        if (_rangeMin < 0) {
            return; // 未設定
        }

        // Each bound is clamped to the current scale. On 0 to 240, a range of 60 to 300 sends
        // angles 300 and 120, with the maximum's angle first.
        float minDegr = _degreeCreater.adjustConvertValueToDegree(_rangeMax);
        float maxDegr = _degreeCreater.adjustConvertValueToDegree(_rangeMin);

        // 角度を設定
        _rangeView.setDegreeRange(minDegr, maxDegr);
    }

    /**
     * インフォーメーションキャプションを表示します。
     *
     * @param caption 表示する文字列、または null でインフォーメーションキャプションを非表示にしたい場合
     */
    public void setCaption(String caption) {

        if (_captionView == null) { // キャプション使わない設定されているViewは何もしない
            return;
        }

        // 同じキャプションなら何もしない
        if (StringTool.equals(caption, _caption)) {
            return;
        }

        _caption = caption;

        _captionView.setText(caption);

        if (StringTool.isEmpty(_caption)) {
            // 非表示
            _captionView.setVisibility(View.INVISIBLE);
        }
        else {
            _captionView.setVisibility(View.VISIBLE);
            // Each change to a non-empty caption shows the view and restarts the animation on it.
            _captionAnimatorSet.start();
        }
    }

    /**
     * インフォーメーションキャプションを表示します。
     *
     * @param resCaptionId キャプション文字列のリソースID、または負の値でインフォーメーションキャプションを非表示にしたい場合
     */
    public void setCaption(int resCaptionId) {

        String caption;

        // A negative id becomes a null caption; an id of 0 or more is looked up as a string
        // resource.
        if (resCaptionId >= 0) {
            caption = getResources().getString(resCaptionId);
        }
        else {
            caption = null;
        }

        setCaption(caption);
    }

    /**
     * 最大値をホールドするモードの有効/無効
     * (外部用)
     *
     * @param on モードオン
     */
    public void setMaxHold(boolean on) {

        // The switch is written only when the mode actually changed. That also means _accessory
        // exists, because setMaxHold_ returns true only for accessory type 1, which creates it.
        if (setMaxHold_(on)) {
            _accessory.setSwitchOn(0, _isMaxHold);
        }
    }

    /**
     * 最大値をホールドするモードの有効/無効にします。
     */
    protected boolean setMaxHold_(boolean on) {

        // Returning false for other accessory types, or for an unchanged mode, lets callers skip
        // updating the switch.
        if (_accessoryType != 1) {
            return false;
        }

        if (on == _isMaxHold) {
            return false;
        }

        _isMaxHold = on;

        // 共通初期化処理
        _maxValue = 0; // 未測定

        // 表示するしないを切り替え
        if (_maxClockHandCtrl != null) {
            _maxClockHandCtrl.setVisible(on);

            // The max needle is sent back to the angle for 0: animated when turning on, jumped
            // when turning off.
            float max_degr = _degreeCreater.adjustConvertValueToDegree(_maxValue);

            boolean b = _maxClockHandCtrl.setDegree(max_degr, ! _isMaxHold);

            // If the max needle jumped, the timer runs only while the live needle is off target;
            // if it is animating, the timer is started.
            setClockHandHandler(b ? _clockHandCtrl.isTargetValue() : false);
        }

        return true;
    }

    /**
     * 音のスイッチを制御します。
     *
     * @param on     「true」なら音スイッチON
     */
    public void setSoundSwitchOn(boolean on) {

        // Ignored unless the sound accessory was built.
        if (_accessory == null || _accessoryType != 2) {
            return;
        }

        _accessory.setSwitchOn(0, on);
    }

    /*********************************************************************
     * Implementation of OnClickListener
     *--------------------------------------------------------------------
     */
    @Override
    public void onClick(View v) {
        // Each press steps the scale index by one; setDegreeIndex clamps at the ends, so a press
        // past an end changes nothing.
        if (v == _decrementButton) {

            // カウント減少ボタン
            setDegreeIndex(_degreeIndex - 1);
        }
        else if (v == _incrementButton) {

            // カウント加算ボタン
            setDegreeIndex(_degreeIndex + 1);
        }
    }

    /**
     * 現在の姿勢を示すインデックスを取得します。
     *
     * @return 現在の姿勢を示すインデックスを返します。
     */
    public int getDegreeIndex() {
        return _degreeIndex;
    }

    /**
     * 姿勢インデックスを設定します。
     */
    public void setDegreeIndex(int index) {

        // Out-of-range indexes are clamped: -1 becomes 0, and 5 becomes 2 with the three RPM
        // scales. An unchanged index returns before anything is redrawn.
        if (index < 0) {
            index = 0;
        } else if (index >= _bgDrawableArray.length) {
            index = _bgDrawableArray.length - 1;
        }

        if (index == _degreeIndex) {
            return;
        }

        // 背景、背景設定の反映
        _degreeIndex = index;
        reflectDegreeIndex();
    }

    /**
     * 現在の背景のインデックス(=ビュー向き)に関することを反映します。
     */
    private void reflectDegreeIndex() {

        // 背景と角度変換クラスの更新
        _bg.setImageDrawable(_bgDrawableArray[_degreeIndex]);
        // The converter is swapped before the range and the needles are re-mapped below, since
        // both read _degreeCreater.
        _degreeCreater = _degreeCreaterArray[_degreeIndex];

        // 姿勢ボタン活性・非活性設定
        if (_decrementButton != null) {
            // Buttons exist only when there are several backgrounds; each end button is disabled
            // at its end of the index range.
            _decrementButton.setEnabled(_degreeIndex != 0);
            _incrementButton.setEnabled(_degreeIndex != _bgDrawableArray.length - 1);
        }

        // 範囲の更新
        setDegreeRange();

        // メーターの角度を急にセットする。
        _clockHandCtrl.setDegree(_degreeCreater.adjustConvertValueToDegree(_prevValue), true);

        // Both needles jump to the same values on the new scale. For example, 120 rpm moves from
        // 180 degrees on 0 to 240 to 60 + 120 * 0.8 = 156 degrees on 0 to 300, and a value of -1
        // clamps to the 60-degree start.
        if (_maxClockHandCtrl != null) {
            _maxClockHandCtrl.setDegree(_degreeCreater.adjustConvertValueToDegree(_maxValue), true);
        }

        // 針は目標角度にセット済みなのでタイマーを停止
        setClockHandHandler(true);
    }

    /*********************************************************************
     * Implementation of OnPushSwitchListener
     *--------------------------------------------------------------------
     */
    @Override
    public void onPushSwitch(MeterAccessory accessory, int switchId, boolean on) {

        // setMaxHold_ is used rather than setMaxHold, so the state reported by the accessory is
        // not written back to it.
        switch (_accessoryType) {

        case 1: // 最大値ホールド
            setMaxHold_(on);
            break;

        case 2: // 音
            if (_onPushSoundSwitchListener != null) {
                _onPushSoundSwitchListener.onPushSoundSwitchListener(this, on);
            }
            break;
        }
    }

    /*********************************************************************
     * Implementation of OnDegreeTouchListener
     *--------------------------------------------------------------------
     */
    @Override
    public void onDegreeTouch(MeterInterfaceView view, double deg) {

        if (_onChangeValueListener == null) {
            return;
        }

        // The touch angle goes through the inverse of the current scale, so the same angle gives a
        // different value on each scale. NaN or infinite angles reach the listener as NaN.
        float value = _degreeCreater.convertAdjustDegreeToValue((float)deg);
        _onChangeValueListener.onChangeValue(this, value);
    }
}
