/*
 * Result type for watt customize mode; all of its behaviour comes from CustomizeRunResult, and
 * only the mode constant passed to it is set here.
 */
package jp.co.altenor.bu01a.data.runresult;

import jp.co.altenor.bu01a.AppDefine;

/**
 * ワットカスタマイズ実行結果データ。
 */
public final class WattCustomizeRunResult extends CustomizeRunResult {
    /**
     * コンストラクタ。
     */
    public WattCustomizeRunResult() {
        super(AppDefine.MODE_WATT_CUSTOMIZE);
    }
}
