/*
 * Numbers the kinds of run result data from 1 to 15, with 0 as the empty kind, and gives bit masks
 * for some of them. Each mask is 1 shifted left by its kind number, so average rpm (1) is 0x02 and
 * distance (11) is 0x800.
 */
package jp.co.altenor.bu01a.data.runresult;

// 計測結果のデータの種類の定数。
public class RunResultDefine {
    /**
     * START and END (0x0f, that is 15) bound the numbered kinds inclusively.
     */
    public static final int DATA_TYPE_START = 1;
    
    public static final byte DATA_TYPE_AVERAGE_RPM = 1;
    public static final byte DATA_TYPE_MAX_RPM = 2;
    public static final byte DATA_TYPE_AVERAGE_POWER = 3;
    public static final byte DATA_TYPE_MAX_POWER = 4;
    public static final byte DATA_TYPE_MAX_POWER_TIME = 5;
    public static final byte DATA_TYPE_PROGRAM_MAX_POWER = 6;
    public static final byte DATA_TYPE_WORK = 7;
    public static final byte DATA_TYPE_MAX_TORQUE = 8;
    public static final byte DATA_TYPE_AVERAGE_HEART_RATE = 9;
    public static final byte DATA_TYPE_EVENT = 10;
    public static final byte DATA_TYPE_DISTANCE = 11;
    
    public static final byte DATA_TYPE_SECOND = 12;
    public static final byte DATA_TYPE_SECOND_10 = 13;
    public static final byte DATA_TYPE_PROGRAM_DATA_OFFSET_SECOND_10 = 14;
    public static final byte DATA_TYPE_STEP = 15;
    
    public static final int DATA_TYPE_END = 0x0f;
    
    public static final byte DATA_TYPE_NIL = 0x00;
    
    // 種類ごとのビットマスク。
    public static final int DATA_TYPE_MASK_NIL = 0;
    /**
     * Kind n maps to 1 << n; max torque (8) gives 0x100. Kinds 10 and 12 to 15 have no mask here.
     */
    public static final int DATA_TYPE_MASK_AVERAGE_RPM = 0x02;
    public static final int DATA_TYPE_MASK_MAX_RPM = 0x04;
    public static final int DATA_TYPE_MASK_AVERAGE_POWER = 0x08;
    public static final int DATA_TYPE_MASK_MAX_POWER = 0x10;
    public static final int DATA_TYPE_MASK_MAX_POWER_TIME = 0x20;
    public static final int DATA_TYPE_MASK_PROGRAM_MAX_POWER = 0x40;
    public static final int DATA_TYPE_MASK_WORK = 0x80;
    public static final int DATA_TYPE_MASK_MAX_TORQUE = 0x100;
    public static final int DATA_TYPE_MASK_AVERAGE_HEART_RATE = 0x200;
    public static final int DATA_TYPE_MASK_DISTANCE = 0x800;
    
}
