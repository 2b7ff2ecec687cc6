/*
 * Result type for customize mode; all of its behaviour comes from CustomizeRunResult, and only the
 * mode constant passed to it is set here.
 */
package jp.co.altenor.bu01a.data.runresult;

import jp.co.altenor.bu01a.AppDefine;

/**
 * トルクカスタマイズ実行結果データ。
 */
public final class TorqueCustomizeRunResult extends CustomizeRunResult {
    /**
     * コンストラクタ。
     */
    public TorqueCustomizeRunResult() {
        super(AppDefine.MODE_CUSTOMIZE);
    }
}
