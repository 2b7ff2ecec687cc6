/*
 * Defines the integer codes that the activities share: input tags that say which value a text or
 * number entry is for, alert types that say which dialog is showing, file access types, and
 * request codes for permission and settings requests. Every code is a plain int, so a caller tells
 * codes apart only by comparing values within one group. Within each group, checked one by one, no
 * two names share a value: input tags run 0 to 42 and then add 901 and 1001, while alert types are
 * spread over blocks such as 1–5, 11–15, 20–23 and the hundreds and thousands. Values may repeat
 * across groups, for example 1 is both an input tag and an alert type, so a code means nothing
 * without knowing its group.
 */
package jp.co.altenor.bu01a.activities;

/**
 * Each field is implicitly public static final. Implementing or importing the interface lets code
 * use the names without qualification. The values are compile-time constants, so they are inlined
 * into the classes that use them, and changing one means those classes must be recompiled.
 */
public interface ActivityDefine
{
    //=============================================================================================
    /**
     * 入力タグ（既定 ＝ 0）
     */
    int INPUT_TAG_NIL = 0;

    /**
     * アドミンのトレーニング者名の入力
     */
    int INPUT_TAG_ADMIN_THAT_NAME = 1;

    /**
     * アドミンでトレーニング者名の変更
     */
    int INPUT_TAG_CHANGE_ADMIN_THAT_NAME = 2;


    /**
     * アドミンでトレーニング者名の変更（別のトレーニング者名かを確認）
     */
    int INPUT_TAG_CHANGE_ADMIN_THAT_NAME2 = 3;

    /**
     * 英数で入力
     */
    int INPUT_TAG_ALPHA = 4;

    /** 年齢 */
    int INPUT_TAG_OLD = 5;

    /** カウント秒数 */
    int INPUT_TAG_COUNT = 6;

    /** 距離 */
    int INPUT_TAG_DISTANCE = 7;

    /** フィットネストレーニング時のレベル */
    int INPUT_TAG_FITNESS_LEVEL = 8;

    /** 性別 */
    int INPUT_TAG_GENDER = 9;

    /** 目標タイプ */
    int INPUT_TAG_GOAL_TYPE = 10;

    /** 最大心拍数 */
    int INPUT_TAG_MAX_HEART_RATE = 11;

    /** 目標心拍数 */
    int INPUT_TAG_TARGET_HEART_RATE = 12;

    /** インターバルトレーニングでインターバル切り替え時間 */
    int INPUT_TAG_INTERVAL_TIME = 13;

    /** インターバルトレーニングでインターバルトルク */
    int INPUT_TAG_INTERVAL_TORQUE = 14;

    /** マシン */
    int INPUT_TAG_MACHINE = 15;

    /** マシンハンドル */
    int INPUT_TAG_MACHINE_HANDLE = 16;

    /** マシンシート */
    int INPUT_TAG_MACHINE_SEAT = 17;

    /** ピーク時間 */
    int INPUT_TAG_PEAK_TIME = 18;

    /** しきい値の回転数 */
    int INPUT_TAG_THRESHOLD_RPM = 19;

    /** 目標時間 */
    int INPUT_TAG_TARGET_TIME = 20;

    /** 目標カロリー */
    int INPUT_TAG_TARGET_CALORIE = 21;

    /** タイムトライアル時のトルクタイプ */
    int INPUT_TAG_TIMETRIAL_TORQUE_TYPE = 22;

    /** トルク */
    int INPUT_TAG_TORQUE = 23;

    /** パワー（W） */
    int INPUT_TAG_POWER = 24;

    /** パワー（%） */
    int INPUT_TAG_PERCENT_WATT = 25;

    /** 体重 */
    int INPUT_TAG_WEIGHT = 26;

    /** 仕事量 */
    int INPUT_TAG_WORK = 27;

    /** 目標時間 */
    int INPUT_TAG_GOAL_TIME = 28;

    /** 適正ペダル回転数 */
    int INPUT_TAG_PROPER_RPM = 29;

    /** 適正回転数範囲 */
    int INPUT_TAG_PROPER_RPM_RANGE = 30;

    /** 強度 */
    int INPUT_TAG_INTENSITY = 31;

    /** 安静時心拍数 */
    int INPUT_TAG_RESTING_HEART_RATE = 32;

    /** 警告回転数 */
    int INPUT_TAG_WARNING_RPM = 33;

    /** プログラム */
    int INPUT_TAG_PROGRAM = 34;

    /** ファイル名を変更 */
    int INPUT_TAG_FILE_CONTROLLER_CHANGE_NAME = 35;

    /** ファイルラベルを変更 */
    int INPUT_TAG_FILE_CONTROLLER_CHANGE_LABEL = 36;

    /** モデルを選択 */
    int INPUT_TAG_MODEL_SELECT = 37;

    /** ラベルを選択 */
    int INPUT_TAG_CHOOSE_LABEL = 38;

    /** トルクフィニッシャーで上昇時間 */
    int INPUT_TAG_TORQUE_FINISHER_RISING_TIME = 39;

    /** トルクフィニッシャーで上昇トルク */
    int INPUT_TAG_TORQUE_FINISHER_RISING_TORQUE = 40;

    /** トルクフィニッシャーで仕上時間 */
    int INPUT_TAG_TORQUE_FINISHER_FINISHING_TIME = 41;

    /** トルクフィニッシャーで仕上トルク */
    int INPUT_TAG_TORQUE_FINISHER_FINISHING_TORQUE = 42;

    /** 言語選択 */
    int INPUT_TAG_LANGUAGE_SELECT = 1001;

    /** 休止時間変更 */
    int INPUT_TAG_SLEEP_TIME = 901;

    //=============================================================================================

    int ALERT_TYPE_NIL = 0;

    /** 充電中 */
    int ALERT_TYPE_POWER_CHARGING = 11;

    /**
     * Part of the 11–15 alert block together with the charging alert. Any new ALERT_TYPE value
     * must differ from every other ALERT_TYPE in this interface, because all alert types share one
     * numeric space.
     */
    int ALERT_TYPE_HARDWARE = 12;

    /**
     * Value 13 sits in the 11–15 block; only the name separates it from its neighbours, so keep
     * the values unique when you reorder or add entries.
     */
    int ALERT_TYPE_RETURN_HOME = 13;

    /**
     * Value 14. Code that switches on an alert type cannot tell this alert apart from one that
     * reuses 14 for another purpose.
     */
    int ALERT_TYPE_ERROR = 14;

    /**
     * Value 15, which closes the 11–15 block. The next free alert value here is 16, because 20–23
     * are already taken by the file load and save failures.
     */
    int ALERT_TYPE_HARDWARE_TEMPERATURE_WARNING = 15;

    //=============================================================================================
    /**
     * プログラムデータ編集の削除許可
     */
    int ALERT_TYPE_PROGRAM_DATA_EDIT_PERMIT_DELETE = 5;

    /**
     * ファイルコントローラー終了確認
     */
    int ALERT_TYPE_FILE_CONTROLLER_QUIT_CONFIRM = 1;

    /**
     * ファイルコントローラーの不正文字報告
     */
    int ALERT_TYPE_FILE_CONTROLLER_ILLEGAL_CHARACTER = 3;

    /**
     * ファイルコントローラーの同一ファイル存在報告
     */
    int ALERT_TYPE_FILE_CONTROLLER_OVERRIDE_CONFIRM = 2;
    
    //=============================================================================================
    /**
     * 記録終了
     */
    int ALERT_TYPE_RECORD_FINISH = 401;


    //=============================================================================================
    /**
     * ファイルアクセス無し
     */
    int FILE_ACCESS_TYPE_NIL = 0;

    /**
     * 読み込み
     */
    int FILE_ACCESS_TYPE_READ = 1;

    /**
     * 書き込み
     */
    int FILE_ACCESS_TYPE_WRITE = 2;

    //=============================================================================================
    /**
     * 編集開始
     */
    int ALERT_TYPE_START_MODIFY = 201;

    /**
     * ファイル削除
     */
    int ALERT_TYPE_DELETE_FILE = 301;
    
    //=============================================================================================
    /**
     * 時間設定
     */
    int ALERT_TYPE_TIME_SETTING = 501;
    
    //=============================================================================================
    /**
     * メンテナンスエラー
     */
    int ALERT_TYPE_MAINTENANCE_ERROR = 701;
    
    //=============================================================================================
    /**
     * エージングリセット
     */
    int ALERT_TYPE_OCL_AGEING_RESET = 801;

    //=============================================================================================
    /**
     * ファイル読み込みエラー
     */
    int ALERT_TYPE_FILE_LOAD_FAILED = 20;


    /** ファイル一覧が上限に達した */
    int ALERT_TYPE_FILE_LIST_OVER_MAX_SIZE = 21;

    /**
     * ファイル保存エラー
     */
    int ALERT_TYPE_FILE_SAVE_FAILED = 22;
    
    /**
     * ファイル集約保存エラー
     */
    int ALERT_TYPE_FILE_AGGREGATE_SAVE_FAILED = 23;
    
    //=============================================================================================
    /**
     * 一括コピーバックアップ確認
     */
    int ALERT_TYPE_BULKCOPY_BACKUP_AGREEMENT = 1201;

    /**
     * 一括コピー復元確認
     */
    int ALERT_TYPE_BULKCOPY_RESTORE_AGREEMENT = 1202;

    //=============================================================================================
    /**
     * ストレージコントローラーの書き込み設定
     */
    int ALERT_TYPE_STORAGE_CONTROLLER_WRITE_SETTING = 1301;

    /**
     * ストレージコントローラーのパーミッション
     */
    int ALERT_TYPE_STORAGE_CONTROLLER_PERMISSIONS = 1302;

    /**
     * ストレージコントローラーのストレージパーミッション
     */
    int ALERT_TYPE_STORAGE_CONTROLLER_STORAGE_PERMISSIONS = 1303;

    /**
     * ストレージコントローラーの不正ストレージ
     */
    int ALERT_TYPE_STORAGE_CONTROLLER_INVALID_STORAGE = 1304;

    //=============================================================================================
    /**
     * 機器接続
     */
    int ALERT_TYPE_BT_DEVICE_CONNECT = 1101;

    /**
     * 機器接続プログレス
     */
    int ALERT_TYPE_BT_DEVICE_CONNECTING = 1102;

    //=============================================================================================
    /**
     * リクエストコード無し
     */
    int REQUEST_CODE_NIL =  0;

    /**
     * マニフェストパーミッション要求
     */
    int REQUEST_CODE_MANIFEST_PERMISSIONS = 1;

    /**
     * ライトセッティング許可
     */
    int REQUEST_CODE_MANIFEST_WRITE_SETTINGS = 2;

    /**
     * ストレージパーミッション要求
     */
    int REQUEST_CODE_STORAGE_PERMISSIONS = 3;

}
