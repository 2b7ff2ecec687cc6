package jp.co.altenor.bu01a.data.runresult;

/**
 * ワットカスタマイズ実行結果データ。
 */
public final class WattCustomizeRunResult extends CustomizeRunResult {
    /**
     * コンストラクタ。
     */
    public WattCustomizeRunResult() {
        // Only the value passed to CustomizeRunResult differs from TorqueCustomizeRunResult.
        super(10);
    }
}
