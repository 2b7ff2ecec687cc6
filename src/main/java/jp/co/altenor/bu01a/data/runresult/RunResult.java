/*
 * Holds the summary of one measurement run: stop state, hardware limits and minimum rpm in effect
 * at record time, an optional seat position part, rpm and power statistics and max torque. The
 * static create methods pick the mode subclass. create(StopState) sets only the stop state;
 * reflectAfterRecord fills limits and minimum rpm, and reflectListData drives a TotalResultRunner
 * through setup, begin and run before taking its statistics. create(mode, json) restores fields
 * through reflectJSON instead. createJSON writes base fields at top level and nests the mode's own
 * object under the delegate's name, while the string getters format derived values for
 * getTextValue and export lines.
 */
package jp.co.altenor.bu01a.data.runresult;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.CalcTool;
import jp.co.altenor.bu01a.CommonResources;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.ValueTool;
import jp.co.altenor.bu01a.data.ExtendData;
import jp.co.altenor.bu01a.data.IndexConverter;
import jp.co.altenor.bu01a.data.RecordDataSet;
import jp.co.altenor.bu01a.data.StopState;
import jp.co.altenor.bu01a.data.list.EventFlagDataList;
import jp.co.altenor.bu01a.data.list.HeartRateDataList;
import jp.co.altenor.bu01a.data.list.PedalPulseDataList;
import jp.co.altenor.bu01a.data.list.RevolutionDataList;
import jp.co.altenor.bu01a.data.list.TorqueDataList;
import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.bu01a.data.program.list.ProgramDataList;
import jp.co.altenor.bu01a.data.resultgraph.ResultGraphDataList;
import jp.co.altenor.bu01a.data.runresult.part.MechanicPart;
import jp.co.altenor.bu01a.data.runresult.part.PowerPart;
import jp.co.altenor.bu01a.data.runresult.part.RpmPart;
import jp.co.altenor.bu01a.data.runresult.runner.TotalResultRunner;
import jp.co.altenor.bu01a.data.value.Values;
import jp.co.altenor.bu01a.data.value.set.ValueSet;
import jp.co.altenor.bu01a.file.ExportBuilder;
import jp.co.altenor.bu01a.hardware.HardwareDefine;
import jp.co.altenor.bu01a.hardware.info.HardwareInfo;
import jp.co.altenor.lib.org.json.JSONObjectTool;
import jp.co.altenor.lib.util.MethodLog;

import org.json.JSONException;
import org.json.JSONObject;

// 計測結果の各データ群。
// モードごとのクラスはこのクラスを親とし、モードごとの違いは主に_createRunner()メソッドで差し替える。
public abstract class RunResult {
    //--------------------------------------------------------------------------
    // JSONのキー文字列定数。
    //--------------------------------------------------------------------------
    // モードごとのJSONパートのキー文字列はModeDelegateがgetNameメソッドで定義している。
    
    public static final String JSON_KEY = "RunResult";
    /**
     * Used both in the base object and in each mode's nested object, as createLocalJSON and
     * getLocalRevisionFromLocalJSON show, so the two revisions are read independently.
     */
    protected static final String JSON_KEY_REVISION = "revision";
    
    /**
     * Stored as the string form from HardwareDefine, and read back by reflectJSON from revision 2
     * onward.
     */
    private static final String JSON_KEY_STOP_STATE = "stopState";
    /**
     * Torque and power limits are present from revision 3 onward; older data falls back to the
     * defaults in reflectJSON.
     */
    private static final String JSON_KEY_TORQUE_LIMIT = "torqueLimit";
    private static final String JSON_KEY_POWER_LIMIT = "powerLimit";
    /**
     * Present only in revision 4 data.
     */
    private static final String JSON_KEY_MINIMUM_RPM = "minimumRpm";
    
    
    //--------------------------------------------------------------------------
    // 定数。
    //--------------------------------------------------------------------------
    
    // JSONリビジョン。
    public static final int BASE_REVISION = 4;
    
    // 最低回転数の状態として正の値以外で取りえるもの。
    public static final int MINIMUM_RPM_NOT_EXISTS = -1;
    /**
     * -1 means no threshold value set existed and -2 means one existed but was invalid; any
     * non-negative value is a real rpm, and reflectJSON rejects every other negative number.
     */
    public static final int MINIMUM_RPM_INVALID = -2;
    
    
    //--------------------------------------------------------------------------
    // フィールド変数。
    //--------------------------------------------------------------------------
    
    private TotalResultRunner    _runner;
    
    /**
     * Set by create(StopState) or reflectJSON; _createJSON dereferences it, so it must be set
     * before any JSON is built.
     */
    private StopState _stopState;
    
    // 計測時点のハードウェアのリミット。
    private float _torqueLimit;
    private float _powerLimit;
    /**
     * Either a non-negative rpm or one of the MINIMUM_RPM_ sentinels.
     */
    private int _minimumRpm;
    
    /**
     * Fixed in the constructor; its name is the key of the mode's nested JSON, and its flags
     * decide whether a seat position part is made and how calories are converted.
     */
    private ModeDelegate _modeDlg;
    
    // シート位置。シート位置が有効なモードのみのデータ。
    private MechanicPart _mechaPart;
    
    // 回転数統計データ。
    private RpmPart _rpmPart;
    
    // 出力統計データ。
    private PowerPart _powerPart;
    /**
     * Copied from the runner in reflectRunnerResult and stays 0 until then.
     */
    private float _maxTorque;
    
    /**
     * The subclass passes its mode code, which is resolved once to the delegate used by every
     * mode-dependent step.
     */
    protected RunResult(int mode) {
        _modeDlg = ModeDelegate.getModeDelegate(mode);
    }
    
    //--------------------------------------------------------------------------
    // アクセサ。
    //--------------------------------------------------------------------------

    // 停止時の状態を得る。
    public StopState getStopState() {
        return _stopState;
    }

    // 計測時点で参照されていたトルク上限。
    public float getTorqueLimit() {
        return _torqueLimit;
    }

    // 計測時点で参照されていたパワー上限。
    public float getPowerLimit() {
        return _powerLimit;
    }
    
    // 計測時点で参照されていた最低回転数。
    public int getMinimumRpm() {
        return _minimumRpm;
    }

    // 計測時点で最低回転数の設定があったかを返す。
    public boolean isMinimumRpmExists() {
        // True for both a real value and MINIMUM_RPM_INVALID, so -2 counts as existing while
        // isMinimumRpmValid returns false for it.
        return _minimumRpm != MINIMUM_RPM_NOT_EXISTS;
    }
    
    // 計測時点で有効な最低回転数として設定されていたかを返す。
    public boolean isMinimumRpmValid() {
        // Zero counts as valid; both sentinels are negative and therefore fail this test.
        return _minimumRpm >= 0;
    }
    
    public ModeDelegate getModeDelegate() {
        return _modeDlg;
    }

    public String getAveragePowerPerWeightString() {
        return ValueTool.createStringFloat("%.1f", getAveragePowerPerWeight());
    }
    
    public String getAveragePowerString() {
        return ValueTool.createStringFloat("%.0f", getAveragePower());
    }
    
    public String getMaxPowerString() {
        return ValueTool.createStringFloat("%.0f", getMaxPower());
    }
    
    public String getAverageRpmString() {
        return ValueTool.createStringFloat("%.0f", getAverageRpm());
    }
    
    public String getMaxRpmString() {
        return ValueTool.createStringFloat("%.0f", getMaxRpm());
    }
    
    
    public String getMaxPowerTimeString() {
        return ValueTool.createStringFloat("%.1f", getMaxPowerTime());
    }
    
    /**
     * Same getTime value as getDeciSecondTimeString, but with no decimal place instead of one.
     */
    public String getSecondTimeString() {
        return ValueTool.createStringFloat("%.0f", getTime());
    }
    
    public String getDeciSecondTimeString() {
        return ValueTool.createStringFloat("%.1f", getTime());
    }
    
    /**
     * Uses the shared converter from CommonResources rather than a printf pattern.
     */
    public String getMinuteSecondTimeString() {
        return CommonResources.getDefault().getMinuteSecondTimeTextConverter().convertFloat(getTime());
    }
    
    public String getMaxPowerPerWeightString() {
        return ValueTool.createStringFloat("%.1f", getMaxPowerPerWeight());
    }
    
    /**
     * Seconds are divided by 60, so a time of 90 seconds gives "1.5".
     */
    public String getMinuteTimeString() {
        return ValueTool.createStringFloat("%.1f", getTime() / 60.0f);
    }
    
    public String getKpTorqueString() {
        return ValueTool.createStringFloat("%.1f", getKpTorque());
    }
    
    public String getWeightString() {
        return ValueTool.createStringFloat("%.1f", getWeight());
    }

    
    // パラメータ名に対応する数値文字列を得る。未知の名前は"[名前]"を返す。
    public String getTextValue(String paramName) {
        // The switch compares names case-sensitively, so "weight" falls to the default branch and
        // gives "[weight]", while a null name yields the literal text "null".
        String value;
        
        if (paramName == null) {
            value = "null";
            
        } else {
            switch (paramName) {
                case "Weight": value = getWeightString(); break;
                case "AverageRPM": value = getAverageRpmString(); break;
                case "MaxRPM": value = getMaxRpmString(); break;
                case "AveragePower": value = getAveragePowerString(); break;
                case "AveragePowerPerWeight": value = getAveragePowerPerWeightString(); break;
                case "MaxPower": value = getMaxPowerString(); break;
                case "MaxPowerTime": value = getMaxPowerTimeString(); break;
                case "MaxPowerPerWeight": value = getMaxPowerPerWeightString(); break;
                default: value = String.format("[%s]", paramName);
            }
        }
        
        return value;
    }
    
    /**
     * The power part exists only after reflectRunnerResult has run, so before that every power
     * getter returns 0.
     */
    public float getAveragePower() {
        if (_powerPart != null) {
            return _powerPart.getAveragePower();
        } else {
            return 0.0f;
        }
    }
    
    public float getAverageRpm() {
        if (_rpmPart != null) {
            return _rpmPart.getAverageRpm();
        } else {
            return 0.0f;
        }
    }
    
    /**
     * Divides a value by getWeight, returning 0 when either the value or the weight is 0 so
     * nothing is divided by zero; 300 over a weight of 60 gives 5.0. With the base getWeight of
     * 1.0 the value comes back unchanged.
     */
    protected float getPerWeight(float source) {
        if (source == 0.0f) {
            return 0.0f;
        
        } else {
            float weight = getWeight();
            if (weight == 0.0f) {
                return 0.0f;
            
            } else {
                return source / weight;
            }
        }
    }
    
    /**
     * Same result as getPerWeight(getAveragePower()): a missing power part gives 0.
     */
    public float getAveragePowerPerWeight() {
        float averagePower = 0.0f;
        if (_powerPart != null) {
            averagePower = _powerPart.getAveragePower();
        }
        return getPerWeight(averagePower);
    }
    
    public String getDistanceString() {
        return ValueTool.createStringFloat("%.1f", getDistance());
    }
    
    public float getMaxPower() {
        if (_powerPart != null) {
            return _powerPart.getMaxPower();
        } else {
            return 0.0f;
        }
    }
    
    /**
     * A missing power part makes getMaxPower return 0, and getPerWeight then returns 0.
     */
    public float getMaxPowerPerWeight() {
        return getPerWeight(getMaxPower());
    }
    
    public float getMaxPowerTime() {
        if (_powerPart != null) {
            return _powerPart.getMaxPowerTime();
        } else {
            return 0.0f;
        }
    }
    
    public float getMaxRpm() {
        if (_rpmPart != null) {
            return _rpmPart.getMaxRpm();
        } else {
            return 0.0f;
        }
    }

    public float getMaxTorque() {
        return _maxTorque;
    }
    
    public String getMaxTorqueString() {
        return ValueTool.createStringFloat("%.1f", getMaxTorque());
    }
    
    //--------------------------------------------------------------------------
    // public メソッド。
    //--------------------------------------------------------------------------
    
    public abstract JSONObject createJSON();

    /**
     * Any failed put returns null rather than a partly filled object. The seat position part adds
     * its values to this same top-level object, and a failure there also gives null.
     */
    protected JSONObject _createJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(JSON_KEY_REVISION, BASE_REVISION);
            jsonObject.put(JSON_KEY_STOP_STATE, HardwareDefine.convertToStopStateString(_stopState.getStopState()));
            jsonObject.put(JSON_KEY_POWER_LIMIT, _powerLimit);
            jsonObject.put(JSON_KEY_TORQUE_LIMIT, _torqueLimit);
            jsonObject.put(JSON_KEY_MINIMUM_RPM, _minimumRpm);
        } catch (JSONException e) {
            return null;
        }
        
        if (_mechaPart != null) {
            if (!_mechaPart.addValues(jsonObject)) {
                return null;
            }
        }
        
        return jsonObject;
    }
    
    /**
     * Starts a mode's nested object carrying its own revision, which is separate from
     * BASE_REVISION.
     */
    protected JSONObject createLocalJSON(int revision) {
        JSONObject localJsonObject = new JSONObject();
        if (!JSONObjectTool.put(localJsonObject, JSON_KEY_REVISION, revision)) {
            return null;
        }

        return localJsonObject;
    }
    
    // localJsonObject: モードごとのJSON
    // return: 失敗したらnull
    protected JSONObject createJSON(JSONObject localJsonObject) {
        // Result shape: the base keys plus one entry whose key is the mode name and whose value is
        // the local object, for example {"revision":4, "stopState":..., <mode name>:{"revision":n,
        // ...}}; a failed put returns null.
        JSONObject jsonObject = _createJSON();
        if (!JSONObjectTool.put(jsonObject, _modeDlg.getName(), localJsonObject)) {
            return null;
        }
        
        return jsonObject;
    }
    
    /**
     * Base defaults below give neutral values to modes that do not override them; getWeight
     * returns 1.0 so per-weight values stay finite, and getLevel returns 1.
     */
    public float getDistance() {
        return 0.0f;
    }    
    
    public int getGender() {
        return 0;
    }
    
    public ResultGraphDataList getGraphDataList() {
        return null;
    }
    
    public float getKpTorque() {
        return 0.0f;
    }

    public int getLevel() {
        return 1;
    }
    
    public int getOld() {
        return 0;
    }
        
    
    public float getTime() {
        return 0.0f;
    }
    
    public float getWeight() {
        return 1.0f;
    }
    
    
    /**
     * A new seat position part is created on each call, but only when the mode delegate enables
     * seat positions; otherwise any earlier part is kept. Limits come from the hardware info given
     * here.
     */
    public void reflectAfterRecord(RecordDataSet dataSet, Values values, HardwareInfo hardwareInfo) {
        if (_modeDlg.isSeatPositionEnabled()) {
            _mechaPart = new MechanicPart();
            _mechaPart.reflect(values);
        }
        
        _torqueLimit = hardwareInfo.getKPMaxTorque();
        _powerLimit = hardwareInfo.getMaxPower();
        
        ValueSet rpmThresholdValueSet = values.getRPMThresholdValueSet();
        if (rpmThresholdValueSet == null) {
            _minimumRpm = MINIMUM_RPM_NOT_EXISTS;
        } else {
            // No threshold value set gives -1, an invalid set gives -2, and otherwise its integer
            // value is stored.
            _minimumRpm = rpmThresholdValueSet.isInvalid() ? MINIMUM_RPM_INVALID : rpmThresholdValueSet.getIntValueSet().getValue();
        }
    }
    
    /**
     * Empty hook; the base class needs no work after loading.
     */
    public void reflectAfterLoad(RecordDataSet dataSet) {
    }
    
    /**
     * Returns the mode's nested object found under the delegate's name, the counterpart of
     * createJSON(JSONObject).
     */
    protected JSONObject getLocalJSON(JSONObject jsonObject) {
        jsonObject = JSONObjectTool.getJSONObject(jsonObject, _modeDlg.getName());
        return jsonObject;
    }
    
    /**
     * A missing key or a non-string value leaves the result at -1; otherwise the IndexConverter
     * lookup for that kind decides it.
     */
    protected int getStringIndex(int kind, JSONObject sourceJsonObject, String key) {
        int index = -1;
        try {
            index = IndexConverter.getDefault().getIndex(kind, sourceJsonObject.getString(key));
        } catch (JSONException e) {
        }
        return index;
    }
    
    /**
     * Base mode cannot build a program list, and createProgramDataList below returns null to
     * match.
     */
    public boolean isProgramDataListCreatable() {
        return false;
    }
    
    public ProgramDataList createProgramDataList() {
        return null;
    }
    
    /**
     * setRunner calls isAssignableFrom on this value whenever it is given a non-null runner.
     */
    protected Class getRunnerClass() {
        return null;
    }
    
    
    //--------------------------------------------------------------------------
    // protected メソッド。
    //--------------------------------------------------------------------------

    protected abstract TotalResultRunner _createRunner(ExportBuilder builder);
    
    // JSONからのフィールド展開。
    // 古いリビジョンで存在しない値は既定値のままにする。
    protected boolean reflectJSON(JSONObject jsonObject) {
        // Without a revision the data cannot be interpreted, so the whole load fails.
        int revision;
        try {
            revision = jsonObject.getInt(JSON_KEY_REVISION);
        } catch (JSONException e) {
            return false;
        }
        
        // Defaults kept for older revisions that lack these keys.
        int minimumRpm = MINIMUM_RPM_NOT_EXISTS;
        float torqueLimit = 13.0f;
        float powerLimit = 1500.0f;
        
        int stopState;

        try {
            // Cases fall through from newest to oldest: revision 4 reads minimum rpm, limits and
            // stop state; 3 reads limits and stop state; 2 reads only stop state; 1 reads no key
            // and uses stop state 0. Any other revision is rejected.
            switch (revision) {
            case 1:
                stopState = 0;
                break;
            case 4:
                minimumRpm = jsonObject.getInt(JSON_KEY_MINIMUM_RPM);
                // Accepts -1, -2 or any non-negative value; -5, for example, fails the load.
                if (minimumRpm != MINIMUM_RPM_INVALID && minimumRpm != MINIMUM_RPM_NOT_EXISTS && minimumRpm < 0) {
                    MethodLog.e("最低回転数 %d が不当", minimumRpm);
                    return false;
                }
                // fall through
            case 3:
                torqueLimit = (float)jsonObject.getDouble(JSON_KEY_TORQUE_LIMIT);
                powerLimit = (float)jsonObject.getDouble(JSON_KEY_POWER_LIMIT);
                // fall through
            case 2:
                stopState = HardwareDefine.convertToStopState(jsonObject.getString(JSON_KEY_STOP_STATE));
                break;
            default:
                MethodLog.d("未対応のリビジョン %d", revision);
                return false;
            }
        } catch (JSONException e) {
            return false;
        }
        
        //-------------------------------------------------------
        // 各パーツ展開。
        //-------------------------------------------------------
        MechanicPart mechaPart = _mechaPart;
        boolean mechaPartJSONExists = MechanicPart.isMechanicPartJSONExists(jsonObject);
        if (mechaPart == null) {
            if (mechaPartJSONExists) {
                mechaPart = new MechanicPart();
            }
        } else if (!mechaPartJSONExists) {
            mechaPart = null;
        }
        if (mechaPart != null) {
            if (!mechaPart.reflect(jsonObject)) {
                return false;
            }
        }

        // Scalar fields and the stop state are assigned only after every read has succeeded, so a
        // false return leaves them unchanged.
        _minimumRpm = minimumRpm;
        _torqueLimit = torqueLimit;
        _powerLimit = powerLimit;
        
        // The stop state is rebuilt from this result's mode code and the parsed state number.
        _stopState = StopState.create(_modeDlg.getMode(), stopState);
        
        _mechaPart = mechaPart;
        
        return true;
    }
    
    /**
     * Returns -1 when the nested object has no revision, letting the subclass reject it.
     */
    protected int getLocalRevisionFromLocalJSON(JSONObject localJsonObject) {
        int revision = -1;
        try {
            revision = localJsonObject.getInt(JSON_KEY_REVISION);
        } catch (JSONException e) {
        }
        return revision;
    }
    
    //--------------------------------------------------------------------------
    // 生成関連メソッド。
    //--------------------------------------------------------------------------

    // モードに対応するインスタンスを生成する。不当なモードならnull。
    private static RunResult create(int modeCode) {
        // Both torque and watt control map to TorqueControlRunResult, and both fitness modes share
        // PhysicalFitnessRunResult, which keeps the exact mode code; an unknown code is logged and
        // gives null.
        RunResult runResult = null;
        
        switch (modeCode) {
        case AppDefine.MODE_TORQUE_CONTROL:
        case AppDefine.MODE_WATT_CONTROL:
            runResult = new TorqueControlRunResult();
            break;
        case AppDefine.MODE_CUSTOMIZE:
            runResult = new TorqueCustomizeRunResult();
            break;
        case AppDefine.MODE_POWER_TEST:
            runResult = new PowerTestRunResult();
            break;
        case AppDefine.MODE_WINGATE:
            runResult = new WingateRunResult();
            break;
        case AppDefine.MODE_TIME_TRIAL:
            runResult = new TimeTrialRunResult();
            break;
        case AppDefine.MODE_INTERMITTENT:
            runResult = new IntermittentRunResult();
            break;
        case AppDefine.MODE_POWER_ANALYSIS:
            runResult = new PowerAnalysisRunResult();
            break;
        case AppDefine.MODE_INTERVAL:
            runResult = new IntervalRunResult();
            break;
        case AppDefine.MODE_WATT_CUSTOMIZE:
            runResult = new WattCustomizeRunResult();
            break;
        case AppDefine.MODE_PHYSICAL_FITNESS:
        case AppDefine.MODE_STEP_PHYSICAL_FITNESS:
            runResult = new PhysicalFitnessRunResult(modeCode);
            break;
        default:
            MethodLog.e("StopState内のmode(%d)が不当", modeCode);
            return null;
        }
        return runResult;
    }
    
    /**
     * The mode comes from the stop state, which is stored directly without the JSON path.
     */
    public static RunResult create(StopState stopState) {
        RunResult runResult = create(stopState.getMode());
        runResult._stopState = stopState;
        
        return runResult;
    }
    
    /**
     * Returns null for an unknown mode or when reflectJSON fails, so callers never receive a
     * half-loaded result.
     */
    public static RunResult create(int modeCode, JSONObject jsonObject) {
        RunResult runResult = create(modeCode);
        if (runResult == null || !runResult.reflectJSON(jsonObject)) {
            return null;
        }
        
        return runResult;
    }
    
    
    /**
     * Created lazily with no ExportBuilder and cached; later calls return the same runner until
     * createRunner or setRunner replaces it.
     */
    public final TotalResultRunner getRunner() {
        if (_runner == null) {
            _runner = createRunner(null);
        }
        
        return _runner;
    }
    
    // 想定外のクラスのランナーが渡された場合は、そのExportBuilderで新たに作り直す。
    public final void setRunner(TotalResultRunner runner) {
        if (runner != null) {
            Class realRunnerClass = runner.getClass();
            Class supposeRunnerClass = getRunnerClass();
            // A runner of the wrong class is replaced by a new one built with its ExportBuilder,
            // so the stored runner matches this mode; null is stored as given.
            if (!supposeRunnerClass.isAssignableFrom(realRunnerClass)) {
                MethodLog.e("%sはセットできない(%sが必要)", realRunnerClass.getName(), supposeRunnerClass.getName());
                runner = createRunner(runner.getExportBuilder());
            }
        }
        _runner = runner;
    }
    
    /**
     * Always replaces the cached runner, even when one already exists.
     */
    public final TotalResultRunner createRunner(ExportBuilder eb) {
        _runner = _createRunner(eb);
    
        return _runner;
    }


    /**
     * The order matters: setup binds this result and the logged lists, begin is given the record
     * unit time, then run computes the totals. If setup or begin fails, false is returned and the
     * earlier statistics are kept; a null runner counts as success with no statistics.
     */
    public boolean reflectListData(ProgramDataList logPrgList,
                                     TorqueDataList logTrqList,
                                     RevolutionDataList logRevList,
                                     HeartRateDataList logHrtList,
                                     EventFlagDataList logEvdList,
                                     PedalPulseDataList logPipList,
                                     ExtendData extendData
                                     ) {
        TotalResultRunner runner = getRunner();
        if (runner == null) {
            return true;
        }
        
        if (!runner.setup(this, logPrgList, logTrqList, logRevList, logHrtList, logEvdList, logPipList, extendData)) {
            return false;
        }
        if (!runner.begin(AppDefine.RECORD_UNIT_TIME)) {
            return false;
        }
        runner.run();
        
        reflectRunnerResult(runner);
        
        return true;
    }
    
    // setup済み、run済みのランナーから集計結果を取り込む。
    protected void reflectRunnerResult(TotalResultRunner runner) {
        // The current parts are handed in so the runner can fill or replace them, and the returned
        // objects become the new parts.
        _rpmPart = runner.setRpmPart(_rpmPart);
        _powerPart = runner.setPowerPart(_powerPart);
        _maxTorque = runner.createMaxTorque();
    }
    
    /**
     * Takes the runner's summed work, applies the machine conversion when the mode delegate asks
     * for it, and converts joules to calories.
     */
    protected float getCalorie(TotalResultRunner runner) {
        float convertSourceWork = runner.getSummarizeWork();
        
        if (_modeDlg.isCalorieCalculateWithMachine()) {
            convertSourceWork = CalcTool.convertWorkForMachine(convertSourceWork);
        }
        
        return CalcTool.convertJouleToCalorie(convertSourceWork);
    }
    
    protected void addMechaExportString(ExportBuilder eb) {
        if (_mechaPart == null) {
            return;
        }
        
        _mechaPart.addExportString(eb);
    }
    
    //--------------------------------------------------------------------------
    // エクスポート関連メソッド。
    //--------------------------------------------------------------------------
    
    protected void addAveragePowerExportString(ExportBuilder eb) {
        // Each export line is a title resource, the formatted value and a unit resource.
        eb.appendParameter1Line(R.string.averagePower_title, getAveragePowerString(), R.string.power);
    }
    
    protected void addMaxPowerExportString(ExportBuilder eb) {
        eb.appendParameter1Line(R.string.maxPower_title, getMaxPowerString(), R.string.power);
    }
    
    protected void addMaxPowerTimeExportString(ExportBuilder eb) {
        eb.appendParameter1Line(R.string.maxPowerTime_title, getMaxPowerTimeString(), R.string.second);
    }

    protected void addAverageRpmExportString(ExportBuilder eb) {
        eb.appendParameter1Line(R.string.averageRpm_title, getAverageRpmString(), R.string.rpm);
    }
    
    protected void addMaxRpmExportString(ExportBuilder eb) {
        eb.appendParameter1Line(R.string.maxRpm_title, getMaxRpmString(), R.string.rpm);
    }
    
    protected void addSecondTimeExportString(ExportBuilder eb) {
        eb.appendParameter1Line(R.string.time_title, getSecondTimeString(), R.string.second);
    }
    
    protected void addMinuteTimeExportString(ExportBuilder eb) {
        eb.appendParameter1Line(R.string.time_title, getMinuteTimeString(), R.string.minute);
    }
    
    protected void addTorqueExportString(ExportBuilder eb) {
        eb.appendParameter1Line(R.string.torque_title, getKpTorqueString(), R.string.kp);
    }
    
    protected void addWeightExportString(ExportBuilder eb) {
        eb.appendParameter1Line(R.string.weight_title, getWeightString(), R.string.weight);
    }
    
    
    /**
     * Base mode exports nothing and reports false; subclasses build their own lines with the
     * helpers above.
     */
    public boolean addExportString(ExportBuilder eb) {
        return false;
    }
}
