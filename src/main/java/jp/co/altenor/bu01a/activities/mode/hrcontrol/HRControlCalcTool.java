/*
 * Derives heart rate control settings from the chosen control type. It sets the range and start
 * value of the exercise intensity, builds the target heart rate range and default, and maps a
 * heart rate back to an intensity percentage. Diet and strength use percentages of the maximum
 * from CalcTool.createHRmax, Karvonen scales the reserve between that maximum and the resting
 * rate, and other types fall back to fixed limits. Each builder fills the IntValueSet passed in,
 * or creates one when it is null, so callers can reuse a stored set.
 */
package jp.co.altenor.bu01a.activities.mode.hrcontrol;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.CalcTool;
import jp.co.altenor.bu01a.data.value.set.IntValueSet;

public class HRControlCalcTool {

    /**
     * 運動強度用のRunValueSetを初期化する。
     * @param type 心拍数コントロール種別。
     * @param target
     *     運動強度用のRunValueSet。
     *     nullなら新規作成する。
     * @return
     *     targetもしくはその作成物。
     *     フリーならtargetをそのまま返し、不明な種別ならnull。
     */
    public static IntValueSet initIntensityValueSet(int type, IntValueSet target) {
        // Left unassigned here; every case that falls through to the code after the switch sets
        // all three, and the free and unknown types return before that code.
        int minimum;
        int initialValue;
        int maximum;

        switch (type) {
        case AppDefine.HR_CONTROL_TYPE_FREE:
            // フリーは何も変更しない。
            return target;

        case AppDefine.HR_CONTROL_TYPE_DIET:
            minimum = AppDefine.MIN_HR_CONTROL_DIET_INTENSITY;
            initialValue = AppDefine.INIT_HR_CONTROL_DIET_INTENSITY;
            maximum = AppDefine.MAX_HR_CONTROL_DIET_INTENSITY;
            break;

        case AppDefine.HR_CONTROL_TYPE_STRENGTH:
            minimum = AppDefine.MIN_HR_CONTROL_STRENGTH_INTENSITY;
            initialValue = AppDefine.INIT_HR_CONTROL_STRENGTH_INTENSITY;
            maximum = AppDefine.MAX_HR_CONTROL_STRENGTH_INTENSITY;
            break;

        case AppDefine.HR_CONTROL_TYPE_KARVONEN:
            minimum = AppDefine.MIN_HR_CONTROL_KARVONEN_INTENSITY;
            initialValue = AppDefine.INIT_HR_CONTROL_KARVONEN_INTENSITY;
            maximum = AppDefine.MAX_HR_CONTROL_KARVONEN_INTENSITY;
            break;

        default:
            return null;
        }

        // A new set is built from the chosen limits. An existing set has its range, initial value
        // and current value all reset, so a value left over from another type is replaced.
        if (target == null) {
            target = IntValueSet.create(minimum, maximum, initialValue);
        } else {
            target.setMinMax(minimum, maximum);
            target.setInitValue(initialValue);
            target.setValue(initialValue);
        }

        return target;
    }

    /**
     * 各心拍数の目標値を作成する。
     * @param type 心拍数コントロール種別。
     * @param age 年齢
     * @param restingHeartRate 安静時心拍数
     * @param normalPercent
     *     デフォルト値を算出するためのレート。
     *     %。
     * @param minimumPercent
     *     最小値を算出するためのレート。
     *     %。
     * @param maximumPercent
     *     最大値を算出するためのレート。
     *     %。
     * @param target
     *     結果を格納するRunValueSet。
     *     nullなら新規作成する。
     * @return targetもしくはその作成物。
     */
    public static IntValueSet createTargetHeartRate(
            int type, int age, int restingHeartRate,
            int normalPercent, int minimumPercent, int maximumPercent,
            IntValueSet target) {
        float hrMax;
        float minimumHeartRate;
        float defaultHeartRate;
        float maximumHeartRate;

        float minimumPercentRatio;
        float normalPercentRatio;
        float maximumPercentRatio;

        float heartRateReserve;

        // The percent arguments become ratios, for example 60 becomes 0.6.
        normalPercentRatio = normalPercent / 100.0f;
        minimumPercentRatio = minimumPercent / 100.0f;
        maximumPercentRatio = maximumPercent / 100.0f;

        // Diet and strength take plain percentages of the maximum; if createHRmax returned 180,
        // percents 60, 50 and 70 would give 108, 90 and 126.
        if (type == AppDefine.HR_CONTROL_TYPE_DIET || type == AppDefine.HR_CONTROL_TYPE_STRENGTH) {
            hrMax = CalcTool.createHRmax(age);

            defaultHeartRate = hrMax * normalPercentRatio;
            minimumHeartRate = hrMax * minimumPercentRatio;
            maximumHeartRate = hrMax * maximumPercentRatio;
        } else {
            switch (type) {
            case AppDefine.HR_CONTROL_TYPE_KARVONEN:
                {
                    hrMax = CalcTool.createHRmax(age);
                    // Karvonen works on the reserve above the resting rate. A resting rate above
                    // the maximum would make the reserve negative, so it is floored at 0, which
                    // collapses all three results to the resting rate. Example: maximum 180 and
                    // resting 60 give a reserve of 120, and 50 percent gives 120 * 0.5 + 60 = 120.
                    heartRateReserve = hrMax - restingHeartRate;
                    if (heartRateReserve < 0.0f) {
                        heartRateReserve = 0.0f;
                    }

                    defaultHeartRate = heartRateReserve * normalPercentRatio + restingHeartRate;
                    minimumHeartRate = heartRateReserve * minimumPercentRatio + restingHeartRate;
                    maximumHeartRate = heartRateReserve * maximumPercentRatio + restingHeartRate;
                }
                break;

            // Reached by the free type and by any type not handled above; with a null target the
            // default comes from INIT_TARGET_HEART_RATE.
            default:
                // 固定範囲。現在値があればそれを維持する。
                defaultHeartRate = (target != null) ? target.getValue() : AppDefine.INIT_TARGET_HEART_RATE;
                minimumHeartRate = AppDefine.MIN_HEART_RATE;
                maximumHeartRate = AppDefine.MAX_HEART_RATE;
                break;
            }
        }

        // Rounding happens only here, so the float results above keep their precision; 107.5
        // becomes 108.
        int targetValue = Math.round(defaultHeartRate);
        int minimumValue = Math.round(minimumHeartRate);
        int maximumValue = Math.round(maximumHeartRate);

        if (target == null) {
            target = IntValueSet.create(minimumValue, maximumValue, targetValue);
        } else {
            target.setValue(targetValue);
            target.setMinMax(minimumValue, maximumValue);
        }

        return target;
    }

    /**
     * 運動強度を作成する。
     * @param type 心拍数コントロール種別。
     * @param age
     *     年齢。
     *     歳。
     * @param heartRate
     *     現在の心拍数。
     *     bpm。
     * @param restingHeartRate
     *     安静時心拍数。
     *     bpm。
     * @return
     *     運動強度。
     *     -1なら無効。
     */
    public static int createIntensity(int type, int age, int heartRate, int restingHeartRate) {
        // Inverse of createTargetHeartRate for the same type: it gives back the percentage that a
        // heart rate represents.
        int result;

        switch (type) {
        case AppDefine.HR_CONTROL_TYPE_DIET:
        case AppDefine.HR_CONTROL_TYPE_STRENGTH:
            {
                float hrMax;
                float percent;

                hrMax = CalcTool.createHRmax(age);
                // Example: a heart rate of 108 with a maximum of 180 gives 60.
                percent = heartRate * 100.0f / hrMax;
                result = Math.round(percent);
            }
            break;

        case AppDefine.HR_CONTROL_TYPE_KARVONEN:
            {
                float heartRateReserve;

                heartRateReserve = CalcTool.createHRmax(age) - restingHeartRate;
                // With a zero or negative reserve the intensity is reported as 0 instead of
                // dividing. Otherwise a heart rate of 120, resting 60 and reserve 120 give (120 -
                // 60) * 100 / 120 = 50, and a rate below resting gives a negative result.
                if (heartRateReserve <= 0.0f) {
                    result = 0;
                } else {
                    result = Math.round((heartRate - restingHeartRate) * 100.0f / heartRateReserve);
                }
            }
            break;

        default:
            // The free type also ends here, so -1 marks types that have no intensity.
            result = -1;
            break;
        }

        return result;
    }

}
