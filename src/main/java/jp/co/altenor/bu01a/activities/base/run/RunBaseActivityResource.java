package jp.co.altenor.bu01a.activities.base.run;

import jp.co.altenor.bu01a.activities.base.ModeBaseActivityResource;
import jp.co.altenor.bu01a.data.StopState;
import jp.co.altenor.lib.app.alert.AlertManager;

/**
 * Keeps the temperature alert managers, the stop state and the time of the last temperature alert
 * with the resource, so that they outlive a recreated run screen.
 */
public class RunBaseActivityResource extends ModeBaseActivityResource
{
    //==================================================
    // フィールド
    //==================================================

    // 温度警告のアラートマネージャ
    private AlertManager _temperatureWarningAlertManager;

    // 温度エラーのアラートマネージャ
    private AlertManager _temperatureErrorAlertManager;

    // 停止状態
    private StopState _stopState;

    // 温度アラートを出した時刻（ms）
    private long _temperatureAlertTime;


    //==================================================
    // アクセサ
    //==================================================

    // 温度警告と温度エラーのアラートマネージャを設定します。
    public void setupModalAlertManager( AlertManager warning, AlertManager error )
    {
        _temperatureWarningAlertManager = warning;
        _temperatureErrorAlertManager = error;
    }

    public AlertManager getTemperatureWarningAlertManager()
    {
        return _temperatureWarningAlertManager;
    }

    public AlertManager getTemperatureErrorAlertManager()
    {
        return _temperatureErrorAlertManager;
    }

    public StopState getStopState()
    {
        return _stopState;
    }

    public void setStopState( StopState stopState )
    {
        _stopState = stopState;
    }

    public long getTemperatureAlertTime()
    {
        return _temperatureAlertTime;
    }

    public void setTemperatureAlertTime( long time )
    {
        _temperatureAlertTime = time;
    }
}
