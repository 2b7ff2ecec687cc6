/*
 * Base for intermediate menu screens: supplies an inter-menu resource and checks that the total
 * time built from peak time, repeat count and interval fits within the mode's maximum before
 * storing it.
 */
package jp.co.altenor.bu01a.activities.base;

import android.content.res.Resources;

import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.data.value.Values;
import jp.co.altenor.lib.app.ControllerResourceHolder;
import jp.co.altenor.lib.app.alert.AlertController;

// 中間メニュー画面のベースクラスです。
public abstract class InterMenuBaseActivity extends SetupBaseActivity
{
    // IdentifierListenerを作成し返します。
    @Override public ControllerResourceHolder.IdentifierListener createResource( ControllerResourceHolder holder )
    {
        return new InterMenuBaseActivityResource();
    }


    // タイムをセットします。
    protected boolean createCheckTime()
    {
        boolean blnResult = false;

        Values values = getValues();

        int intPeakTime = values.getPeakTimeValueSet().getValue();
        int intCount    = values.getCountValueSet().getValue();
        int intIntervalTime = values.getIntervalTimeValueSet().getValue();
        float fltMaxTime = getModeDelegate().getMaxTime();

        // The total is count peaks separated by count - 1 intervals; for example peak 5, count 3
        // and interval 2 give 5 * 3 + 2 * 2 = 19.
        int intTime = intPeakTime * intCount + intIntervalTime * ( intCount - 1 );
        // When the total exceeds the maximum, the stored time is left unchanged and an alert shows
        // the maximum, truncated to int, beside the computed total, and false is returned.
        if ( fltMaxTime >= intTime )
        {
            blnResult = true;
            values.getTimeValueSet().setValue( intTime );
        }
        else
        {
            Resources res = getResources();
            new AlertController().startWithAlertView( this, res.getString( R.string.maxTimeAlertTitle ),
                    res.getString( R.string.maxTimeAlertMessage, (int)fltMaxTime, intTime ),
                    res.getString( R.string.ok ), (String[])null );
        }

        return blnResult;
    }
}
