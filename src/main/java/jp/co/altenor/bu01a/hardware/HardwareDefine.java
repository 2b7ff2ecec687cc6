/*
 * Static conversions between raw device values and app values. Device type codes and model
 * constants map to one of two category codes (0 or 1), or to -1 when unknown. Tenth-degree
 * temperature readings become degrees, and stop states round-trip through decimal strings. The
 * maximum torque and power sit in static fields shared by every caller.
 */
package jp.co.altenor.bu01a.hardware;

import jp.co.altenor.bu01a.AppDefine;

/**
 * 機器に関する定義と変換。
 */
public class HardwareDefine {

    ////// 定数

    /** 機器分類 */
    private static final int HARDWARE_CATEGORY_STANDARD = 0;
    private static final int HARDWARE_CATEGORY_DIVIDED = 1;

    /** 機器から受け取るコマンドパラメータの最大値 */
    private static final int COMMAND_PARAM_MAX = 10;

    ////// フィールド

    /** 現在の機器の最大トルク[kp] */
    private static float _maxTorque;

    /** 現在の機器の最大馬力[W] */
    private static float _maxPower;

    ////// メソッド

    public static float getMaxTorque() {
        return _maxTorque;
    }

    public static void setMaxTorque(float maxTorque) {
        _maxTorque = maxTorque;
    }

    public static float getMaxPower() {
        return _maxPower;
    }

    public static void setMaxPower(float maxPower) {
        _maxPower = maxPower;
    }

    /**
     * True only for the two category codes 0 and 1, so the -1 returned for an unknown type or
     * model fails this check.
     */
    public static boolean isHardwareCategory(int category) {
        return category == HARDWARE_CATEGORY_STANDARD || category == HARDWARE_CATEGORY_DIVIDED;
    }

    /**
     * 機器が返す機材種別を機器分類にする。
     *
     * @return 機器分類。不明な種別は -1。
     */
    public static int convertHardwareTypeToCategory(int type) {
        // 種別 0 は未取得を表すので、種別は 1 から。
        switch (type) {
            case 1: return HARDWARE_CATEGORY_STANDARD;
            case 2: return HARDWARE_CATEGORY_DIVIDED;
            default: return -1;
        }
    }

    /**
     * 型式から想定する機器分類を取得する。
     *
     * @return 機器分類。不明な型式は -1。
     */
    public static int getHardwareCategoryWithModel(int model) {
        switch (model) {
            case AppDefine.MODEL_FUZIN_RAIZIN: return HARDWARE_CATEGORY_STANDARD;
            case AppDefine.MODEL_FUZIN_RAIZIN_PRO:
            case AppDefine.MODEL_POSEIDON: return HARDWARE_CATEGORY_DIVIDED;
            default: return -1;
        }
    }

    /**
     * 機器情報のコマンドパラメータとして正しいかどうか。ビット番号にも使われる。
     */
    public static boolean isCommandParam(int param) {
        // Accepts 0 through 10 inclusive, eleven values in all; -1 or 11 give false.
        return param >= 0 && param <= COMMAND_PARAM_MAX;
    }

    /**
     * ローター温度の値[0.1℃]を℃にする。
     */
    public static float convertRotorTemperature(int value) {
        // Integer tenths divided by 10, e.g. 253 becomes 25.3 and -5 becomes -0.5.
        return value / 10.0f;
    }

    /**
     * ステーター温度の値[0.1℃]を℃にする。
     */
    public static float convertStaterTemperature(int value) {
        return value / 10.0f;
    }

    /**
     * 停止状態を保存用の文字列にする。{@link #convertToStopState(String)} で戻る。
     */
    public static String convertToStopStateString(int stopState) {
        // Plain decimal text, so 12 becomes "12" and convertToStopState("12") gives 12 back.
        return Integer.toString(stopState);
    }

    /**
     * @return 停止状態。読めない文字列は 0（停止状態なし）。
     */
    public static int convertToStopState(String text) {
        // Null or non-numeric text such as "abc" makes parseInt throw NumberFormatException, and
        // the result is then 0.
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
