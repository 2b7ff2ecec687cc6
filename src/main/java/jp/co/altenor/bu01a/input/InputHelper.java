/*
 * Builds and launches value-entry sessions through InputController for the app's settings:
 * integer, float, enumerated-choice, time and machine-adjustment fields. Each public startInput
 * method fixes a title, caption, display format, text converter, slider resolution and step
 * buttons for one field, then funnels into a shared private builder. That builder creates a
 * controller, adds the input, tags the controller with an ActivityDefine input tag and starts it
 * on the given activity. The tag is how the receiving side can tell which field was edited. The
 * add methods (addTime, addTorque, addRpm) only append an input to a controller the caller already
 * owns, so several fields can share one session, and they return the index the controller
 * assigned.
 */
package jp.co.altenor.bu01a.input;

import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.CommonResources;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.ActivityDefine;
import jp.co.altenor.bu01a.data.value.Values;
import jp.co.altenor.bu01a.data.value.set.FloatValueSet;
import jp.co.altenor.bu01a.data.value.set.IntValueSet;
import jp.co.altenor.bu01a.hardware.HardwareDefine;
import jp.co.altenor.bu01a.input.data.InputSliderData;
import jp.co.altenor.bu01a.input.data.step.InputFloatStepData;
import jp.co.altenor.bu01a.input.data.step.InputIntegerStepData;
import jp.co.altenor.lib.lang.FloatTextConverter;
import jp.co.altenor.lib.lang.IntegerTextConverter;
import jp.co.altenor.lib.lang.PrimitiveTextConverter;
import jp.co.altenor.lib.util.MethodLog;

//入力処理補助クラス
//入力条件の違いからstartInput系メソッドが複数用意されています
public class InputHelper {
    //使っているStepDataのパターン
    private static final int STEP_PATTERN_INTEGER_1 = 1;
    /**
     * The integer and float pattern constants share the values 1 and 2 but are separate code
     * spaces. The integer ones are read only by _createIntegerStepData and the float ones only by
     * _createFloatStepData. Passing a pattern to the other lookup silently selects whatever shares
     * its number.
     */
    private static final int STEP_PATTERN_INTEGER_1_10 = 2;
    private static final int STEP_PATTERN_FLOAT_01_1 = 1;
    private static final int STEP_PATTERN_FLAT_1_10 = 2;

    //machineタグ
    public static final int MACHINE_INPUT_TAG_HANDLE_HEIGHT = 1;
    /**
     * These are per-input tags set with setIntTagAtIndex inside a machine session, separate from
     * the controller-level ActivityDefine tag. They let one controller tell apart the up to five
     * fields it can hold.
     */
    public static final int MACHINE_INPUT_TAG_HANDLE_POSITION = 2;
    public static final int MACHINE_INPUT_TAG_SEAT_HEIGHT = 3;
    public static final int MACHINE_INPUT_TAG_SEAT_POSITION = 4;
    public static final int MACHINE_INPUT_TAG_SEAT_ANGLE = 5;

    //共通処理
    private static boolean startInputControllerCommon(FragmentActivity activity, InputController inputController, int tag) {
        // The tag is set before start so it is already in place when the controller runs. The
        // boolean from start is handed back so callers can return null on failure.
        inputController.setIntTag(tag);
        return inputController.start(activity);
    }

    //StepPatternから適したIntegerStepDataを取得する
    private static InputIntegerStepData _createIntegerStepData(int stepPattern) {
        final CommonResources commonResources = CommonResources.getDefault();

        // Any pattern other than the two constants falls through to the null at the end. That null
        // is then passed on as the step data.
        switch (stepPattern) {
        case STEP_PATTERN_INTEGER_1:
            return commonResources.getOneIntegerStepData();
        case STEP_PATTERN_INTEGER_1_10:
            return commonResources.getOneTenIntegerStepData();
        }

        return null;
    }

    //StepPatternから適したInputFloatStepDataを取得する
    private static InputFloatStepData _createFloatStepData(int stepPattern) {
        final CommonResources commonResources = CommonResources.getDefault();

        // Same lookup as the integer version, returning shared float step data from
        // CommonResources. An unknown pattern likewise yields null.
        switch (stepPattern) {
        case STEP_PATTERN_FLOAT_01_1:
            return commonResources.getOneTenthOneFloatStepData();
        case STEP_PATTERN_FLAT_1_10:
            return commonResources.getOneTenFloatStepData();
        }

        return null;
    }

    //Int入力処理を開始します
    private static InputController _startInputIntCommon(
            FragmentActivity activity,
            int value, int min, int max,
            int tag,
            final int titleID, final int captionFormatID,
            final String format, final int converterID,
            int unitID, int stepPattern, boolean isShowButton) {
        // Builds the converter from a resource ID, with 0 as its second argument, and delegates to
        // the overload that takes a ready converter.
        final Resources resources = activity.getResources();
        final PrimitiveTextConverter converter = new IntegerTextConverter(resources, converterID, 0);

        return _startInputIntCommon(
                activity,
                value, min, max,
                tag,
                titleID, captionFormatID,
                format, converter,
                unitID, stepPattern,
                isShowButton);
    }

    //Int入力処理を開始します
    private static InputController _startInputIntCommon(
            FragmentActivity activity,
            int value, int min, int max,
            int tag,
            final int titleID, final int captionFormatID,
            final String format, final String converterFormat,
            int unitID, int stepPattern, boolean isShowButton) {
        // Java picks this overload when the converter argument is a String such as "%d". That
        // includes calls with a null display format followed by "%d", as in startInputOld, since
        // an int parameter cannot take a String.
        final PrimitiveTextConverter converter = new IntegerTextConverter(converterFormat, 0);

        return _startInputIntCommon(
                activity,
                value, min, max,
                tag,
                titleID, captionFormatID,
                format, converter,
                unitID, stepPattern,
                isShowButton);
    }

    //Int入力処理を開始します
    private static InputController _startInputIntCommon(
            FragmentActivity activity,
            int value, int min, int max,
            int tag,
            final int titleID, final int captionFormatID,
            final String format, PrimitiveTextConverter converter,
            int unitID, int stepPattern,
            boolean isShowButton) {

        // Every integer starter ends here. It creates the controller under the title, adds a
        // single integer input, optionally labels the OK and Cancel buttons, then starts it with
        // the tag.
        final Resources resources = activity.getResources();
        // The caption resource receives min and max as format arguments. The slider gets max - min
        // positions, so each position is one unit: min 40 and max 220 give 180 positions. The
        // index returned by the add call is ignored because this session holds only one input.
        final InputController inputController = InputController.create(resources, titleID);

        //Int入力を追加して開始
        inputController.addAutomaticIntegerInput(
                null,
                resources.getString(captionFormatID, min, max),
                format,
                value, min, max,
                converter,
                InputSliderData.create(max - min, resources, unitID),
                _createIntegerStepData(stepPattern));

        //ボタンを表示するかどうか
        if(isShowButton) {
            // When isShowButton is false neither button title is set here.
            inputController.setOKButtonTitle(resources, R.string.inputControllerOK);
            inputController.setCancelButtonTitle(resources, R.string.inputControllerCancel);
        }

        // A failed start discards the controller and reports null to the caller.
        if(!startInputControllerCommon(activity, inputController, tag))
            return null;

        return inputController;
    }

    //Float入力処理を開始します
    private static InputController _startInputFloatCommon(
            FragmentActivity activity,
            float value, float min, float max,
            int tag,
            final int titleID, final int captionFormatID,
            final String format, final String converterFormat, int sliderFactor,
            int unitID, int stepPattern) {

        // The slider works in whole positions, so the float range is multiplied by sliderFactor
        // and truncated to int. For example, min 30.0, max 150.0 and a factor of 10 give 1200
        // positions, one per 0.1.
        final Resources resources = activity.getResources();
        final InputController inputController = InputController.create(resources, titleID);
        // converterFormat drives the converter while format is passed to the input separately.
        // Every starter in this class that uses this path passes the same pattern for both.
        final PrimitiveTextConverter converter = new FloatTextConverter(converterFormat);

        //Float入力を追加して開始
        inputController.addAutomaticFloatInput(
                null,
                resources.getString(captionFormatID, min, max),
                format,
                value, min, max,
                converter,
                InputSliderData.create((int) ((max - min) * sliderFactor), resources, unitID),
                _createFloatStepData(stepPattern));

        if(!startInputControllerCommon(activity, inputController, tag))
            return null;

        return inputController;
    }

    //Float入力処理を開始します
    private static InputController _startInputFloatCommon(
            FragmentActivity activity,
            float value, float min, float max,
            int tag,
            final int titleID, String caption,
            final String format, PrimitiveTextConverter converter,
            InputSliderData sliderData, InputFloatStepData stepData) {

        // Variant for a caller that has already built the caption, converter, slider and step
        // data, as startInputAlpha does. It only assembles and starts.
        final Resources resources = activity.getResources();
        final InputController inputController = InputController.create(resources, titleID);

        //Float入力を追加して開始
        inputController.addAutomaticFloatInput(
                null,
                caption,
                format,
                value, min, max,
                converter,
                sliderData,
                stepData);

        if(!startInputControllerCommon(activity, inputController, tag))
            return null;

        return inputController;
    }

    //enum入力処理を開始します
    private static InputController _startInputEnumCommon(FragmentActivity activity, int value, String[] itemArray, int tag, final int titleID) {
        // The input is a choice among itemArray, with the item count taken from its length. value
        // must already be a zero-based index into the array, so callers with offset value ranges
        // convert first.
        final Resources resources = activity.getResources();
        final InputController inputController = InputController.create(resources, titleID);

        //enum入力追加
        inputController.addEnumInput(null, null, itemArray, value, itemArray.length);

        if(!startInputControllerCommon(activity, inputController, tag))
            return null;

        return inputController;
    }

    //Int入力を追加します。内部でよく使うのでメソッドに分けておきます
    private static int _addAutomaticIntegerInput(final InputController inputController, final Resources resources, final int captionFormatID, final IntValueSet valueSet, final String format, final int unitID, final InputIntegerStepData stepData) {
        // Reads the range from the value set so the caption, bounds and slider agree. The slider
        // again gets max - min positions. The return value is the index the controller gave the
        // new input, which the machine helpers use to tag it.
        int min, max;

        min = valueSet.getMin();
        max = valueSet.getMax();

        return inputController.addAutomaticIntegerInput(
                null,
                resources.getString(captionFormatID, min, max),
                format,
                valueSet.getValue(),
                min, max,
                new IntegerTextConverter("%d", 0),
                InputSliderData.create(max - min, resources, unitID),
                stepData);
    }

    //Float入力を追加します。内部でよく使うのでメソッドに分けておきます
    private static int _addAutomaticFloatInput(final InputController inputController, final Resources resources, final int captionFormatID, final FloatValueSet valueSet, final String format, final int sliderFactor, final int unitID, final InputFloatStepData stepData) {
        // format serves both as the input's display format and as the pattern for a new
        // FloatTextConverter, so shown and converted text follow one pattern. The slider range is
        // scaled by sliderFactor and truncated: 0 to 45 with factor 10 gives 450 positions.
        float min, max;

        min = valueSet.getMin();
        max = valueSet.getMax();

        return inputController.addAutomaticFloatInput(
                null,
                resources.getString(captionFormatID, min, max),
                format,
                valueSet.getValue(),
                min, max,
                new FloatTextConverter(format),
                InputSliderData.create((int)((max - min) * sliderFactor), resources, unitID),
                stepData);
    }

    //アルファ（透明度）を入力させます
    public static InputController startInputAlpha(FragmentActivity activity, float alpha, float min, float max) {
        // The caption is formatted here from min and max because this path uses the prebuilt-parts
        // overload. The slider is made with the InputSliderData.create form that takes no unit
        // resource.
        final Resources resources = activity.getResources();
        // The slider gets (max - min) times this multiplier positions, truncated to int. The
        // inline step data moves by 0.001 and 0.01, matching the three decimals of "%.3f".
        final int factor = AppDefine.SLIDER_MULTIPLIER_ALPHA;

        return _startInputFloatCommon(
                activity,
                alpha, min, max,
                ActivityDefine.INPUT_TAG_ALPHA,
                R.string.alphaInputTitle, resources.getString(R.string.alphaInputCaption, min, max), "%.3f",
                new FloatTextConverter("%.3f"),
                InputSliderData.create((int) ((max - min) * factor), null),
                InputFloatStepData.create(
                        "+",
                        "+0.001", "-", "-0.001",
                        0.001F,
                        "+", "+0.01", "-", "-0.01",
                        0.01F));
    }

    //アルファ（透明度）を入力させます
    public static InputController startInputAlpha(FragmentActivity activity, FloatValueSet valueSet) {
        // Each value-set overload in this class unpacks the current value, minimum and maximum and
        // forwards them to the explicit form.
        return startInputAlpha(activity, valueSet.getValue(), valueSet.getMin(), valueSet.getMax());
    }

    //年齢を入力させます
    public static InputController startInputOld(FragmentActivity activity, int years, int min, int max) {
        // The null display format followed by the "%d" converter format selects the
        // converter-format overload. No button titles are set because isShowButton is false.
        return _startInputIntCommon(
                activity,
                years, min, max,
                ActivityDefine.INPUT_TAG_OLD,
                R.string.oldInputTitle, R.string.oldInputCaption,
                null, "%d", R.string.old,
                STEP_PATTERN_INTEGER_1_10, false);
    }

    //年齢を入力させます
    public static InputController startInputOld(FragmentActivity activity, IntValueSet valueSet) {
        return startInputOld(activity, valueSet.getValue(), valueSet.getMin(), valueSet.getMax());
    }

    //回数を入力させます
    public static InputController startInputCount(FragmentActivity activity, int count, int min, int max) {
        return _startInputIntCommon(
                activity,
                count, min, max,
                ActivityDefine.INPUT_TAG_COUNT,
                R.string.countInputTitle, R.string.countInputCaption,
                null, "%d", R.string.count,
                STEP_PATTERN_INTEGER_1_10, false);
    }

    //回数を入力させます
    public static InputController startInputCount(FragmentActivity activity, IntValueSet valueSet) {
        return startInputCount(activity, valueSet.getValue(), valueSet.getMin(), valueSet.getMax());
    }

    //距離を入力させます
    public static InputController startInputDistance(FragmentActivity activity, int meters, int min, int max) {
        return _startInputIntCommon(
                activity,
                meters, min, max,
                ActivityDefine.INPUT_TAG_DISTANCE,
                R.string.distanceInputTitle, R.string.distanceInputCaption,
                null, "%d", R.string.meter,
                STEP_PATTERN_INTEGER_1_10, false);
    }

    //距離を入力させます
    public static InputController startInputDistance(FragmentActivity activity, IntValueSet valueSet) {
        return startInputDistance(activity, valueSet.getValue(), valueSet.getMin(), valueSet.getMax());
    }

    //体力レベルを入力させます
    public static InputController startInputFitnessLevel(FragmentActivity activity, IntValueSet valueSet, String[] itemArray) {
        // The enum input works on zero-based indexes, so the value range must map one-to-one onto
        // the labels. For example, min 1 and max 5 require exactly 5 items, and a stored value of
        // 3 becomes index 2.
        final int min = valueSet.getMin();

        if(itemArray.length != (valueSet.getMax() - min + 1)) {
            MethodLog.e("fitnessLevelStrArrayの要素数とvalueSetの最大値-最小値+1が一致しない");
            // On a size mismatch the error is logged and nothing is shown. The caller gets null,
            // the same result as a failed start.
            return null;
        }

        return _startInputEnumCommon(
                activity,
                valueSet.getValue() - min,
                itemArray,
                ActivityDefine.INPUT_TAG_FITNESS_LEVEL,
                R.string.fitnessLevelInputTitle);
    }

    //性別を入力させます
    public static InputController startInputGender(FragmentActivity activity, IntValueSet valueSet, String[] itemArray) {
        final int min = valueSet.getMin();

        // Same index mapping and size check as the fitness level input, with its own tag and
        // title.
        if(itemArray.length != (valueSet.getMax() - min + 1)) {
            MethodLog.e("genderStrArrayの要素数とvalueSetの最大値-最小値+1が一致しない");
            return null;
        }

        return _startInputEnumCommon(
                activity,
                valueSet.getValue() - min,
                itemArray,
                ActivityDefine.INPUT_TAG_GENDER,
                R.string.genderInputTitle);
    }

    //目標Typeを入力させます
    public static InputController startInputGoalType(FragmentActivity activity, IntValueSet valueSet, String[] itemArray) {
        final int min = valueSet.getMin();

        // Same index mapping and size check as the fitness level input.
        if(itemArray.length != (valueSet.getMax() - min + 1)) {
            MethodLog.e("goalTypeArrayの要素数とvalueSetの最大値-最小値+1が一致しない");
            return null;
        }

        return _startInputEnumCommon(
                activity,
                valueSet.getValue() - min,
                itemArray,
                ActivityDefine.INPUT_TAG_GOAL_TYPE,
                R.string.goalTypeInputTitle);
    }

    //最大HRを入力させます
    public static InputController startInputMaxHeartRate(FragmentActivity activity, int bpm, int min, int max) {
        // One of the integer starters that passes true for isShowButton, so the OK and Cancel
        // titles are set.
        return _startInputIntCommon(
                activity,
                bpm, min, max,
                ActivityDefine.INPUT_TAG_MAX_HEART_RATE,
                R.string.maxHeartRateInputTitle, R.string.maxHeartRateInputCaption,
                null, "%d", R.string.bpm,
                STEP_PATTERN_INTEGER_1_10, true);
    }

    //最大HRを入力させます
    public static InputController startInputMaxHeartRate(FragmentActivity activity, IntValueSet valueSet) {
        return startInputMaxHeartRate(activity, valueSet.getValue(), valueSet.getMin(), valueSet.getMax());
    }

    //目標心拍数を入力させます
    public static InputController startInputTargetHeartRate(FragmentActivity activity, IntValueSet valueSet) {
        return _startInputIntCommon(
                activity,
                valueSet.getValue(), valueSet.getMin(), valueSet.getMax(),
                ActivityDefine.INPUT_TAG_TARGET_HEART_RATE,
                R.string.targetHeartRateInputTitle, R.string.targetHeartRateInputCaption,
                null, "%d", R.string.bpm,
                STEP_PATTERN_INTEGER_1_10, true);
    }

    //運動強度を入力させます
    public static InputController startInputIntensity(FragmentActivity activity, IntValueSet valueSet) {
        // Passing the shared integer converter from CommonResources with a "%d" display format
        // selects the overload taking a ready converter. The caption is the generic percent
        // caption filled with min and max.
        return _startInputIntCommon(
                activity,
                valueSet.getValue(), valueSet.getMin(), valueSet.getMax(),
                ActivityDefine.INPUT_TAG_INTENSITY,
                R.string.intensityInputTitle, R.string.percentInputCaption,
                "%d", CommonResources.getDefault().getIntegerTextConverter(),
                R.string.percent, STEP_PATTERN_INTEGER_1_10, false);
    }

    //インターバル時間を入力させます
    public static InputController startInputIntervalTime(FragmentActivity activity, IntValueSet valueSet) {
        // Delegates to the time builder in minute-second format. That builder sets no button
        // titles and returns the controller whatever start reports.
        return _startInputTime(activity, R.string.intervalTimeInputTitle, AppDefine.TIME_FORMAT_MINUTE_SECOND, valueSet.getValue(), valueSet.getMin(), valueSet.getMax(), ActivityDefine.INPUT_TAG_INTERVAL_TIME);
    }

    //インターバルトルクを入力させます
    public static InputController startInputIntervalTorque(FragmentActivity activity, float torque, float min, float max) {
        // Torque is shown to one decimal and uses float step pattern 1. A slider factor from the
        // torque multiplier turns the float range into whole slider positions.
        return _startInputFloatCommon(
                activity,
                torque, min, max,
                ActivityDefine.INPUT_TAG_INTERVAL_TORQUE,
                R.string.intervalTorqueInputTitle, R.string.intervalTorqueInputCaption,
                "%.1f", "%.1f",
                AppDefine.SLIDER_MULTIPLIER_TORQUE, R.string.kp, STEP_PATTERN_FLOAT_01_1);
    }

    //インターバルトルクを入力させます
    public static InputController startInputIntervalTorque(FragmentActivity activity, FloatValueSet valueSet) {
        return startInputIntervalTorque(activity, valueSet.getValue(), valueSet.getMin(), valueSet.getMax());
    }

    //マシン調整を入力させます
    public static InputController startInputMachine(FragmentActivity activity, Values values, int tag) {
        final Resources resources = activity.getResources();
        // Here one controller may hold several inputs, each tagged by index with a
        // MACHINE_INPUT_TAG value. The controller itself carries the ActivityDefine machine tag
        // passed in.
        final InputController inputController = InputController.create(resources, R.string.machineInputTitle);

        //Valuesからデータを取得して埋め込む
        switch(tag) {
        case ActivityDefine.INPUT_TAG_MACHINE: //Seat/Handle
            // Seat fields are added before handle fields, so in the combined session the seat
            // inputs come first in index order.
            _addSeatMachineInput(inputController, resources, values);
            _addHandleMachineInput(inputController, resources, values);
            break;

        case ActivityDefine.INPUT_TAG_MACHINE_HANDLE: //Handle
            _addHandleMachineInput(inputController, resources, values);
            break;

        case ActivityDefine.INPUT_TAG_MACHINE_SEAT: //Seat
            _addSeatMachineInput(inputController, resources, values);
            break;

        default: //未対応
            // An unsupported tag returns null before anything is started, and the newly created
            // controller is dropped.
            return null;
        }

        // If every value set was invalid, no input was added, yet the controller is still started.
        if(!startInputControllerCommon(activity, inputController, tag))
            return null;

        return inputController;
    }

    //Handle調整を追加する
    private static void _addHandleMachineInput(final InputController inputController, final Resources resources, final Values values) {
        // Both handle fields are integer inputs with coarse step data and their own per-input
        // tags.
        _addMachineIntInput(inputController, resources, R.string.handleHeightInputCaption, values, "HandleHeight", R.string.handleHeight, true, MACHINE_INPUT_TAG_HANDLE_HEIGHT);
        _addMachineIntInput(inputController, resources, R.string.handlePositionInputCaption, values, "HandlePosition", R.string.handlePosition, true, MACHINE_INPUT_TAG_HANDLE_POSITION);
    }

    //Seat調整を追加する
    private static void _addSeatMachineInput(final InputController inputController, final Resources resources, final Values values) {
        _addMachineIntInput(inputController, resources, R.string.seatHeightInputCaption, values, "SeatHeight", R.string.seatHeight, true, MACHINE_INPUT_TAG_SEAT_HEIGHT);
        _addMachineIntInput(inputController, resources, R.string.seatPositionInputCaption, values, "SeatPosition", R.string.seatPosition, true, MACHINE_INPUT_TAG_SEAT_POSITION);
        // Seat angle is the one float field in the machine session. Its slider factor of 10 gives
        // ten positions per unit, and false selects the finer float step data.
        _addMachineFloatInput(inputController, resources, R.string.seatAngleInputCaption, values, 10, "SeatAngle", R.string.seatAngle, false, MACHINE_INPUT_TAG_SEAT_ANGLE);
    }

    //Machine調整を追加します。内部でよく使うのでメソッドに分けておきます
    private static void _addMachineIntInput(final InputController inputController, final Resources resources, final int captionFormatID, final Values values, final String key, final int unitID, boolean isCoarseStepData, int tag) {
        // The value set is looked up by its hash key string. An invalid set is skipped without
        // adding a field, so later inputs take lower indexes.
        final IntValueSet valueSet = values.getValueSetWithHashKey(key).getIntValueSet();

        if(valueSet.isInvalid())
            return;

        final CommonResources commonResources = CommonResources.getDefault();
        // isCoarseStepData chooses between the two shared integer step sets.
        final InputIntegerStepData stepData = isCoarseStepData ? commonResources.getOneTenIntegerStepData() : commonResources.getOneIntegerStepData();

        int index = _addAutomaticIntegerInput(inputController, resources, captionFormatID, valueSet, "%d", unitID, stepData);
        // A negative index means no input was added, so no per-input tag is set.
        if(index >= 0)
            inputController.setIntTagAtIndex(index, tag);
    }

    //Machine調整を追加します。内部でよく使うのでメソッドに分けておきます
    private static void _addMachineFloatInput(final InputController inputController, final Resources resources, final int captionFormatID, final Values values, final int sliderFactor, final String key, final int unitID, boolean isCoarseStepData, int tag) {
        final FloatValueSet valueSet = values.getValueSetWithHashKey(key).getFloatValueSet();

        if(valueSet.isInvalid())
            return;

        final CommonResources commonResources = CommonResources.getDefault();
        // Same choice as the integer helper, between the two shared float step sets.
        final InputFloatStepData stepData = isCoarseStepData ? commonResources.getOneTenFloatStepData() : commonResources.getOneTenthOneFloatStepData();

        int index = _addAutomaticFloatInput(inputController, resources, captionFormatID, valueSet, "%.1f", sliderFactor, unitID, stepData);
        // A negative index means no input was added, so no per-input tag is set.
        if(index >= 0)
            inputController.setIntTagAtIndex(index, tag);
    }

    //適正回転数を入力させます
    public static InputController startInputProperRpm(FragmentActivity activity, IntValueSet valueSet) {
        // Shares the rpm caption and settings with startInputProperRpmRange; only the tag and
        // title differ.
        return _startInputIntCommon(
                activity,
                valueSet.getValue(), valueSet.getMin(), valueSet.getMax(),
                ActivityDefine.INPUT_TAG_PROPER_RPM,
                R.string.properRpmInputTitle, R.string.rpmInputCaption,
                "%d", CommonResources.getDefault().getIntegerTextConverter(),
                R.string.rpm, STEP_PATTERN_INTEGER_1_10, false);
    }

    //適正回転数の範囲を入力させます
    public static InputController startInputProperRpmRange(FragmentActivity activity, IntValueSet valueSet) {
        return _startInputIntCommon(
                activity,
                valueSet.getValue(), valueSet.getMin(), valueSet.getMax(),
                ActivityDefine.INPUT_TAG_PROPER_RPM_RANGE,
                R.string.properRpmRangeInputTitle, R.string.rpmInputCaption,
                "%d", CommonResources.getDefault().getIntegerTextConverter(),
                R.string.rpm, STEP_PATTERN_INTEGER_1_10, false);
    }

    //安静心拍数を入力させます
    public static InputController startInputRestingHeartRate(FragmentActivity activity, IntValueSet valueSet) {
        // Uses the max heart rate caption format and the bpm_title unit string for the slider.
        return _startInputIntCommon(
                activity,
                valueSet.getValue(), valueSet.getMin(), valueSet.getMax(),
                ActivityDefine.INPUT_TAG_RESTING_HEART_RATE,
                R.string.restingRpmInputTitle, R.string.maxHeartRateInputCaption,
                "%d", CommonResources.getDefault().getIntegerTextConverter(),
                R.string.bpm_title, STEP_PATTERN_INTEGER_1_10, false);
    }

    //Rpmの閾値を入力させます
    public static InputController startInputRPMThreshold(FragmentActivity activity, int rpm, int min, int max) {
        // The only starter here that passes STEP_PATTERN_INTEGER_1, the single-step integer
        // pattern.
        return _startInputIntCommon(
                activity,
                rpm, min, max,
                ActivityDefine.INPUT_TAG_THRESHOLD_RPM,
                R.string.rpmThresholdInputTitle, R.string.rpmInputCaption,
                null, "%d", R.string.rpm,
                STEP_PATTERN_INTEGER_1, false);
    }

    //Rpmの閾値を入力させます
    public static InputController startInputRPMThreshold(FragmentActivity activity, IntValueSet valueSet) {
        return startInputRPMThreshold(activity, valueSet.getValue(), valueSet.getMin(), valueSet.getMax());
    }

    //Powerを入力させます
    public static InputController startInputPower(FragmentActivity activity, FloatValueSet valueSet) {
        // Power uses "%.0f" for both formats, the second float step pattern, and a slider scaled
        // by the power multiplier.
        return _startInputFloatCommon(
                activity,
                valueSet.getValue(), valueSet.getMin(), valueSet.getMax(),
                ActivityDefine.INPUT_TAG_POWER,
                R.string.powerInputTitle, R.string.powerInputCaption,
                "%.0f", "%.0f",
                AppDefine.SLIDER_MULTIPLIER_POWER, R.string.power, STEP_PATTERN_FLAT_1_10);
    }

    //アラートRPMを入力させます
    public static InputController startInputWarningRpm(FragmentActivity activity, IntValueSet valueSet) {
        return _startInputIntCommon(
                activity,
                valueSet.getValue(), valueSet.getMin(), valueSet.getMax(),
                ActivityDefine.INPUT_TAG_WARNING_RPM,
                R.string.warningRpmInputTitle, R.string.warningRpmInputCaption,
                null, "%d", R.string.rpm,
                STEP_PATTERN_INTEGER_1_10, true);
    }

    //Rpm入力を追加します
    public static int addRpm(final InputController inputController, final Resources resources, int rpm, int min, int max) {
        // Appends an rpm input to a controller the caller created and will start, and returns the
        // index for the new input. The display format is null, and the slider has max - min
        // positions with the rpm unit.
        final String caption = resources.getString(R.string.rpmInputCaption, min, max);
        final PrimitiveTextConverter converter = CommonResources.getDefault().getIntegerTextConverter();
        final InputIntegerStepData stepData = _createIntegerStepData(STEP_PATTERN_INTEGER_1_10);

        return inputController.addAutomaticIntegerInput(
                null,
                caption,
                null,
                rpm, min, max,
                converter,
                InputSliderData.create(max - min, resources, R.string.rpm),
                stepData);
    }

    //ターゲットタイムを入力させます
    public static InputController startInputTargetTime(FragmentActivity activity, final int format, IntValueSet valueSet) {
        // The tag is set directly rather than through startInputControllerCommon. The boolean from
        // start is not consulted, so the controller is returned in every case.
        final Resources resources = activity.getResources();
        final InputController inputController = InputController.create(resources, R.string.targetTimeInputTitle);

        inputController.setIntTag(ActivityDefine.INPUT_TAG_TARGET_TIME);
        // The time format comes from the caller. If addTime rejects it and returns -1, the
        // controller is still started with no input.
        addTime(inputController, resources, format, null, null, valueSet.getValue(), valueSet.getMin(), valueSet.getMax());
        // OK and Cancel titles are always set for this session, unlike the other time starters.
        inputController.setOKButtonTitle(resources, R.string.inputControllerOK);
        inputController.setCancelButtonTitle(resources, R.string.inputControllerCancel);
        inputController.start(activity);

        return inputController;
    }

    //ターゲットカロリーを入力させます
    public static InputController startInputTargetCalorie(FragmentActivity activity, int cal, int min, int max) {
        return _startInputIntCommon(
                activity,
                cal, min, max,
                ActivityDefine.INPUT_TAG_TARGET_CALORIE,
                R.string.calInputTitle, R.string.calInputCaption,
                null, "%d", R.string.cal,
                STEP_PATTERN_INTEGER_1_10, true);
    }

    //ターゲットカロリーを入力させます
    public static InputController startInputTargetCalorie(FragmentActivity activity, FloatValueSet valueSet) {
        // Casting truncates toward zero, so a value of 123.9 becomes 123, and min and max are
        // narrowed the same way.
        return startInputTargetCalorie(activity, (int)valueSet.getValue(), (int)valueSet.getMin(), (int)valueSet.getMax());
    }

    //時間入力処理を開始します
    private static InputController _startInputTime(FragmentActivity activity, final int titleID, int format, int value, int min, int max, int tag) {
        // Shared by the time starters: set the tag, add one time input through addTime, then
        // start. It sets no button titles and returns the controller whatever start returns.
        final Resources resources = activity.getResources();
        final InputController inputController = InputController.create(resources, titleID);

        inputController.setIntTag(tag);
        addTime(inputController, resources, format, null, null, value, min, max);
        inputController.start(activity);

        return inputController;
    }

    //秒単位の時間を入力させます
    public static InputController startInputTimeSecond(FragmentActivity activity, IntValueSet valueSet) {
        return _startInputTime(activity, R.string.timeInputTitle, AppDefine.TIME_FORMAT_SECOND, valueSet.getValue(), valueSet.getMin(), valueSet.getMax(), ActivityDefine.INPUT_TAG_TARGET_TIME);
    }

    //タイムトライアルのトルクタイプを入力させます
    public static InputController startInputTimeTrialTorqueType(FragmentActivity activity, IntValueSet valueSet, String[] items) {
        // The value is used as the item index as it stands, with no offset by the minimum and no
        // size check against items.
        return _startInputEnumCommon(activity, valueSet.getValue(), items, ActivityDefine.INPUT_TAG_TIMETRIAL_TORQUE_TYPE, R.string.timeTrialTorqueTypeTitle);
    }

    //分単位の時間を入力させます
    public static InputController startInputTimeMinute(FragmentActivity activity, IntValueSet valueSet) {
        return _startInputTime(activity, R.string.timeInputTitle, AppDefine.TIME_FORMAT_MINUTE_1, valueSet.getValue(), valueSet.getMin(), valueSet.getMax(), ActivityDefine.INPUT_TAG_TARGET_TIME);
    }

    //秒単位のピークタイムを入力させます
    public static InputController startInputPeakTimeSecond(FragmentActivity activity, IntValueSet valueSet) {
        return _startInputTime(activity, R.string.timeInputTitle, AppDefine.TIME_FORMAT_SECOND, valueSet.getValue(), valueSet.getMin(), valueSet.getMax(), ActivityDefine.INPUT_TAG_PEAK_TIME);
    }

    //ピークタイムを入力させます
    public static InputController startInputPeakTimeMinuteSecond(FragmentActivity activity, IntValueSet valueSet) {
        return _startInputTime(activity, R.string.timeInputTitle, AppDefine.TIME_FORMAT_MINUTE_SECOND, valueSet.getValue(), valueSet.getMin(), valueSet.getMax(), ActivityDefine.INPUT_TAG_PEAK_TIME);
    }

    //時間入力を追加します。formatは0:秒、1:分、5:分秒
    public static int addTime(
            final InputController inputController, final Resources resources, int format,
            String title, String captionPrefix, int value, int min, int max) {

        //フォーマットからステップパターンを取得
        int factor;
        int unit;
        int captionID;
        int minimumSliderUnit;
        int mediumSliderUnit;

        // Each case fixes the unit text, caption, both step sizes and the number of slider
        // positions. In the minute format a step labelled +1 moves the value by 60, and the slider
        // count is the range divided by 60. So min 60 and max 3600 give 59 positions, one per 60
        // units.
        switch (format) {
        case AppDefine.TIME_FORMAT_SECOND:
            unit = R.string.second;
            captionID = R.string.secondTimeInputCaption;
            minimumSliderUnit = 1;
            mediumSliderUnit = 10;
            factor = (max - min);
            break;
        case AppDefine.TIME_FORMAT_MINUTE_1:
            unit = R.string.minute;
            captionID = R.string.minuteTimeInputCaption_1;
            minimumSliderUnit = 60;
            mediumSliderUnit = 600;
            // Integer division drops any remainder, so a range of 90 gives 1 position and a range
            // under 60 gives 0.
            factor = (max - min) / 60;
            break;
        case AppDefine.TIME_FORMAT_MINUTE_SECOND:
            unit = R.string.minuteSecond;
            captionID = R.string.minuteSecondTimeInputCaption;
            minimumSliderUnit = 1;
            mediumSliderUnit = 10;
            // Minute-second input steps by single units like the seconds format; only the unit
            // text, caption and converter differ.
            factor = (max - min);
            break;

        default:
            MethodLog.e("未対応の時間フォーマット");
            // An unsupported format adds nothing and returns -1. Callers that ignore the result,
            // such as _startInputTime, still start the controller.
            return -1;
        }

        //時間用TextConverterを取得
        final PrimitiveTextConverter converter = CommonResources.getDefault().getTimeTextConverterWithTimeFormat(format);
        // min and max are passed through the time converter first, so the caption shows them as
        // formatted time text rather than raw numbers. The step data is then built inline with the
        // two step sizes chosen above.
        final String caption = resources.getString(captionID, converter.convertInteger(min), converter.convertInteger(max));

        //StepDataを作成
        final InputIntegerStepData stepData = InputIntegerStepData.create(
                "+",
                "+1", "-", "-1",
                minimumSliderUnit,
                "+",
                "+10", "-", "-10",
                mediumSliderUnit);

        //フォーマットに応じた単位で入力を追加
        return inputController.addAutomaticIntegerInput(
                title,
                captionPrefix != null ? String.format("%s %s", captionPrefix, caption) : caption,
                null,
                value, min, max,
                converter,
                InputSliderData.create(factor, resources, unit),
                stepData);
    }

    //時間入力を追加します。titleID・captionPrefixIDが負の場合は表示しません
    public static void addTime(
            final InputController inputController, final Resources resources, int format,
            int titleID, int captionPrefixID, int value, int max, int min) {

        // A negative ID means the text is omitted, so it becomes null. The parameters are declared
        // as value, max, min and forwarded as value, min, max. A call with null for the title and
        // prefix always resolves to the String overload, since null cannot be an int.
        final String title = titleID >= 0 ? resources.getString(titleID) : null;
        final String captionPrefix = captionPrefixID >= 0 ? resources.getString(captionPrefixID) : null;

        addTime(inputController, resources, format, title, captionPrefix, value, min, max);
    }

    //トルク入力処理を開始します
    public static InputController startInputTorque(FragmentActivity activity, float torque, float min, float max) {
        // Builds a one-input torque session. addTorque's returned index is not needed because the
        // controller holds only this input.
        final Resources resources = activity.getResources();
        final InputController inputController = InputController.create(resources, R.string.torqueInputTitle);

        //Torque入力を追加して開始
        addTorque(inputController, resources, torque, min, max);

        if(!startInputControllerCommon(activity, inputController, ActivityDefine.INPUT_TAG_TORQUE))
            return null;

        return inputController;
    }

    //トルク入力処理を開始します
    public static InputController startInputTorque(FragmentActivity activity, FloatValueSet valueSet) {
        return startInputTorque(activity, valueSet.getValue(), valueSet.getMin(), valueSet.getMax());
    }

    //トルクフィニッシュ入力処理を開始します
    public static InputController startInputTorqueFinisherValue(FragmentActivity activity, Values values, String key) {
        // The value set is fetched before the key is checked, and a null set ends the call with
        // null.
        final FloatValueSet valueSet = values.getValueSetWithHashKey(key).getFloatValueSet();

        if(valueSet == null)
            return null;

        //タグの取得
        int tag, titleID;
        boolean isTorque;

        // The key picks the controller tag, the title, and whether the field is a torque or a
        // time. Any other key is logged and yields null before a controller is made.
        switch(key) {
        case "TorqueFinisherFinishingTime":
            tag = ActivityDefine.INPUT_TAG_TORQUE_FINISHER_FINISHING_TIME;
            titleID = R.string.torqueFinisherFinishingTime;
            isTorque = false;
            break;

        case "TorqueFinisherRisingTorque":
            tag = ActivityDefine.INPUT_TAG_TORQUE_FINISHER_RISING_TORQUE;
            titleID = R.string.torqueFinisherRisingTorque;
            isTorque = true;
            break;

        case "TorqueFinisherFinishingTorque":
            tag = ActivityDefine.INPUT_TAG_TORQUE_FINISHER_FINISHING_TORQUE;
            titleID = R.string.torqueFinisherFinishingTorque;
            isTorque = true;
            break;

        default:
            MethodLog.e("ハッシュキー%sは無効", key);
            return null;
        }

        final Resources resources = activity.getResources();
        final InputController inputController = InputController.create(resources, titleID);

        if(isTorque)
            addTorque(inputController, resources, valueSet.getValue(), valueSet.getMin(), valueSet.getMax());
        else {
            //秒単位時間の追加
            final CommonResources commonResources = CommonResources.getDefault();
            // The time branch uses a caption built from min and max, a "%.1f" display, the shared
            // second10 time converter, and fine float steps. Its slider has (max - min) * 10
            // positions, so 2.0 to 30.0 gives 280.
            final float min = valueSet.getMin();
            final float max = valueSet.getMax();
            final String caption = resources.getString(R.string.second10TimeInputCaption, min, max);

            inputController.addAutomaticFloatInput(
                    null,
                    caption,
                    "%.1f",
                    valueSet.getValue(),
                    min, max,
                    commonResources.getFloatSecond10TimeTextConverter(),
                    InputSliderData.create((int)((max - min) * 10), resources, R.string.second),
                    commonResources.getOneTenthOneFloatStepData());
        }

        // Returns the controller only when start succeeds, and null otherwise.
        return startInputControllerCommon(activity, inputController, tag) ? inputController : null;
    }

    /**
     * Appends a torque input without starting anything and returns the index the controller
     * assigned. The slider is (max - min) times the torque multiplier, truncated to int, with the
     * kp unit, and values display to one decimal.
     */
    public static int addTorque(final InputController inputController, final Resources resources, float torque, float min, float max) {
        final String caption = resources.getString(R.string.torqueInputCaption, min, max);
        final PrimitiveTextConverter converter = CommonResources.getDefault().getTorqueTextConverter();
        final InputFloatStepData stepData = _createFloatStepData(STEP_PATTERN_FLOAT_01_1);

        return inputController.addAutomaticFloatInput(
                null,
                caption,
                "%.1f",
                torque,
                min, max,
                converter,
                InputSliderData.create((int)((max - min) * AppDefine.SLIDER_MULTIPLIER_TORQUE), resources, R.string.kp),
                stepData);
    }

    /**
     * Convenience form whose range runs from 0.0 up to the maximum torque that HardwareDefine
     * reports.
     */
    public static int addTorque(final InputController inputController, final Resources resources, float torque) {
        return addTorque(inputController, resources, torque, 0.0F, HardwareDefine.getMaxTorque());
    }

    //WattTorqueを入力させます
    public static InputController startInputWattTorque(FragmentActivity activity, float pwt, float min, float max) {
        // Same one-decimal shape as the torque starter, with the watt torque multiplier, unit and
        // tag.
        return _startInputFloatCommon(
                activity,
                pwt, min, max,
                ActivityDefine.INPUT_TAG_PERCENT_WATT,
                R.string.pwtInputTitle, R.string.pwtInputCaption,
                "%.1f", "%.1f",
                AppDefine.SLIDER_MULTIPLIER_WATT_TORQUE, R.string.wattTorque, STEP_PATTERN_FLOAT_01_1);
    }

    //WattTorqueを入力させます
    public static InputController startInputWattTorque(FragmentActivity activity, FloatValueSet valueSet) {
        return startInputWattTorque(activity, valueSet.getValue(), valueSet.getMin(), valueSet.getMax());
    }

    //体重を入力させます
    public static InputController startInputWeight(FragmentActivity activity, float kg, float min, float max) {
        // Weight, like torque and watt torque, shows one decimal and uses float step pattern 1;
        // only the multiplier, unit and tag change.
        return _startInputFloatCommon(
                activity,
                kg, min, max,
                ActivityDefine.INPUT_TAG_WEIGHT,
                R.string.weightInputTitle, R.string.weightInputCaption,
                "%.1f", "%.1f",
                AppDefine.SLIDER_MULTIPLIER_WEIGHT, R.string.weight, STEP_PATTERN_FLOAT_01_1);
    }

    //体重を入力させます
    public static InputController startInputWeight(FragmentActivity activity, FloatValueSet valueSet) {
        return startInputWeight(activity, valueSet.getValue(), valueSet.getMin(), valueSet.getMax());
    }

    //累計仕事量を入力させます
    public static InputController startInputWork(FragmentActivity activity, float kjul, float min, float max) {
        // Same whole-number shape as startInputPower, with the work multiplier, unit and tag.
        return _startInputFloatCommon(
                activity,
                kjul, min, max,
                ActivityDefine.INPUT_TAG_WORK,
                R.string.workInputTitle, R.string.workInputCaption,
                "%.0f", "%.0f",
                AppDefine.SLIDER_MULTIPLIER_WORK, R.string.work, STEP_PATTERN_FLAT_1_10);
    }

    //累計仕事量を入力させます
    public static InputController startInputWork(FragmentActivity activity, FloatValueSet valueSet) {
        return startInputWork(activity, valueSet.getValue(), valueSet.getMin(), valueSet.getMax());
    }

    //分単位の目標時間を入力させます
    public static InputController startInputGoalTimeMinute(FragmentActivity activity, int second, int min, int max) {
        // Unlike startInputTimeMinute, this goes through startInputControllerCommon, so it returns
        // null on a failed start.
        final Resources resources = activity.getResources();
        final InputController inputController = InputController.create(resources, R.string.timeInputTitle);

        // second is the value in the minute format's units, where one step labelled +1 moves it by
        // 60.
        addTime(inputController, resources, AppDefine.TIME_FORMAT_MINUTE_1, null, null, second, min, max);

        if(!startInputControllerCommon(activity, inputController, ActivityDefine.INPUT_TAG_GOAL_TIME))
            return null;

        return inputController;
    }

    //分単位の目標時間を入力させます
    public static InputController startInputGoalTimeMinute(FragmentActivity activity, IntValueSet valueSet) {
        return startInputGoalTimeMinute(activity, valueSet.getValue(), valueSet.getMin(), valueSet.getMax());
    }
}
