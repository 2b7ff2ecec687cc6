/*
 * Extends the base resource with the ModeDelegate and Values chosen for the activity's mode, both
 * null until setup is called; ModeBaseActivity calls setup only when the holder reports a newly
 * created resource.
 */
package jp.co.altenor.bu01a.activities.base;

import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.bu01a.data.value.Values;

public class ModeBaseActivityResource extends BaseActivityResource
{
    //==================================================
    // フィールド
    //==================================================

    // モードに関する情報を提供するデリゲートです。
    private ModeDelegate _modeDelegate;

    // 設定値です。
    private Values _values;


    //==================================================
    // アクセサ
    //==================================================

    // モードに関する情報を提供するデリゲートを取得します。
    public ModeDelegate getModeDelegate()
    {
        return _modeDelegate;
    }

    // 設定値を取得します。
    public Values getValues()
    {
        return _values;
    }


    //==================================================
    // メソッド
    //==================================================

    // 初期設定を行います。
    public void setup( ModeDelegate modeDelegate, Values values )
    {
        // Stores both references as given, replacing any earlier pair.
        _modeDelegate = modeDelegate;
        _values = values;
    }
}
