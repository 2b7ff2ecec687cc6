/*
 * Holds String.format patterns for showing measured values, plus one scale factor, mostly passed
 * to ValueTool.createStringFloat. Patterns with %.Nf round to N decimals, and String.format rounds
 * half up, so 12.5 with %.0f gives "13". Patterns with %d need integer arguments. Passing a Float
 * to a %d pattern makes String.format throw IllegalFormatConversionException, so float values must
 * use the f-style patterns. Several names without a trailing f, such as OXYGEN_VOLUME or
 * SEAT_ANGLE, still hold float patterns.
 */
package jp.co.altenor.bu01a;

//==============================
//テキストフォーマットインターフェース

public interface TextFormat {

	/**
	 * A multiplier of 1 leaves the weight unchanged.
	 */
	static final int WEIGHT_SCALE = 1;			//体重倍率

	static final String WEIGHTf = "%.1f";		//体重小数点1桁正式版
	
	static final String TIME_SECONDf = "%.0f";			//時間秒小数点なし正式表示
	static final String TIME_SECOND = "%d";			//時間秒
	static final String TIME_MINUTE = "%d";			//時間分
	static final String TIME_10f = "%.1f";				//実時間(0.1秒)小数点1桁正式表示
	/**
	 * %f prints six decimals, so 1.5 becomes "1.500000".
	 */
	static final String TIME_RAW_SECONDf = "%f";		//実時間秒小数点込みデバッグ用
	
	static final String CALORIEf = "%.0f";			//カロリー小数点なし正式表示
	static final String CALORIE = "%d";			//カロリー小数点なし正式表示
	
	static final String RPMf = "%.0f";			//RPM小数点なし正式表示
	static final String RPM = "%d";			//RPM小数点なし正式表示
	
	static final String BPMf = "%.0f";			//BPM小数点なし正式表示
	static final String BPM = "%d";			//BPM小数点なし正式表示

	static final String DEGREEf = "%.0f";				//度数小数点なし正式表示
	static final String COUNT = "%d";			//回数

	static final String INPUT_DISTANCE = "%d";			//設定距離(m)小数点なし正式表示

	static final String OUTPUT_DISTANCEf = "%.1f";	//出力距離(km)小数点1桁正式表示

	static final String WORK_KJf = "%.1f";			//仕事量(kJ)小数点1桁正式表示

	static final String WORK_KJ_INPUTf = "%.0f";										//エルゴメーター負荷入力指定(kJ/毎時)
	static final String WORK_KJ_PER_TIMEf = "%.1f";										//エルゴメーターの負荷設定情報(kJ/毎時)
	/**
	 * Two decimals, so 1.234 shows as "1.23".
	 */
	static final String WORK_L_PER_MIN = "%.2f";									//エルゴメーター換気の負荷設定情報(L/min)
	static final String WORK_ML_PER_MIN_WEIGHT = "%.1f";												//エルゴメーター酸素摂取率(mL/min/kg)
	static final String WORK_ML_PER_WEIGHT = "%.1f";											//エルゴメーター酸素摂取率(mL/kg)
	static final String WORK_J_PER_WEIGHTf = "%.1f";										//エルゴメーター仕事率
	
	static final String OXYGEN_VOLUME = "%.1f";									//酸素摂取量(L)
	static final String AVERAGE_POWER_RATIOf = "%.1f";							//平均化出力比率

	static final String RPM_10f = "%.1f";							//RPM審査用小数点1桁

	static final String POWER_INPUTf = "%.0f";		//入力パワー(W)小数点なし正式表示


	static final String OLD = "%d";
	
	//-------- 计算设定
	static final String ALPHAf = "%.3f";
	
	static final String SEAT_ANGLE = "%.1f";
	
	static final String TEMPERATURE = "%.1f";
	
	/**
	 * These round to whole numbers but still take float arguments.
	 */
	static final String POWER_INTf = "%.0f";
	static final String TORQUE_INTf = "%.0f";

	static final String POWERf = "%.1f";			//仕事率(W)小数点1桁正式
	static final String POWER_PER_WEIGHTf = "%.1f";	//仕事率/体重(W/Kg)小数点1桁正式
	static final String TORQUEf = "%.1f";			//トルク(N・m)小数点1桁正式版
	static final String WATT_TORQUEf = "%.1f";	//ワットあたりトルク(N・m/W)小数点1桁正式版
	

}
