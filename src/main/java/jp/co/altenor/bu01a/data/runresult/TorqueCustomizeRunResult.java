package jp.co.altenor.bu01a.data.runresult;

/**
 * トルクカスタマイズ実行結果データ。
 */
public final class TorqueCustomizeRunResult extends CustomizeRunResult {
    /**
     * コンストラクタ。
     */
    public TorqueCustomizeRunResult() {
        // Only the value passed to CustomizeRunResult differs from WattCustomizeRunResult.
        super(3);
    }
}
