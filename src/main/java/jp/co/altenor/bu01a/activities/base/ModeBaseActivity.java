/*
 * Adds a mode to the activity base: when a new resource is prepared it takes the mode from the
 * resource, or from the subclass's getOverrideMode when the resource holds MODE_NIL, and stores
 * the matching ModeDelegate and Values in it. Later code reaches both through getModeDelegate and
 * getValues, which read the cached resource, so they are usable only after resourcePrepared has
 * run. The label helpers read and write the current-label value of those Values.
 */
package jp.co.altenor.bu01a.activities.base;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.bu01a.data.value.ValueCenter;
import jp.co.altenor.bu01a.data.value.Values;
import jp.co.altenor.bu01a.data.value.set.StringValueSet;
import jp.co.altenor.bu01a.file.info.FileInfo;
import jp.co.altenor.lib.app.ControllerResourceHolder;
import jp.co.altenor.lib.util.MethodLog;

public abstract class ModeBaseActivity extends BaseActivity
{
    //==================================================
    // フィールド
    //==================================================

    private ModeBaseActivityResource _r;

    //==================================================
    // オーバーライド可能メソッド
    //==================================================
    // IdentifierListenerを作成し返します。
    @Override public ControllerResourceHolder.IdentifierListener createResource( ControllerResourceHolder holder )
    {
        return new ModeBaseActivityResource();
    }

    // リソースが準備された時に呼ばれます。
    // 新しいリソースの場合、モードに対応したModeDelegateとValuesをセットします。
    @Override public void resourcePrepared( ControllerResourceHolder holder, ControllerResourceHolder.IdentifierListener listener, boolean isCreated )
    {
        // Superclass preparation runs first; the cast holds because createResource here, and in
        // the subclasses shown, returns a ModeBaseActivityResource or a subclass of it.
        super.resourcePrepared( holder, listener, isCreated );
        _r = (ModeBaseActivityResource) listener;

        // A reused resource keeps the delegate and values it was given when first created, so they
        // are not looked up again.
        if ( isCreated )
        {
            boolean overrided = false;

            int mode = _r.getMode();
            // 255はモード未設定
            if ( mode == AppDefine.MODE_NIL )
            {
                mode = getOverrideMode();
                overrided = true;
            }

            ModeDelegate modeDelegate = ModeDelegate.getModeDelegate( mode );
            Values values = ValueCenter.getDefault().getValuesWithMode( mode );
            _r.setup( modeDelegate, values );

            if ( overrided )
                MethodLog.d( String.format( "モードをオーバーライドして、%sになった", getResources().getString( modeDelegate.getTitleStringId() ) ) );
        }
    }

    //==================================================
    // 独自メソッド
    //==================================================

    // ModeDelegateを返します。
    public ModeDelegate getModeDelegate()
    {
        return _r.getModeDelegate();
    }

    // Valuesを返します。
    public Values getValues()
    {
        return _r.getValues();
    }

    // ラベルを返します。
    public String getCurrentLabel()
    {
        StringValueSet stringValueSet = _r.getValues().getCurrentLabelValueSet();
        // Returns an empty string when the current Values have no label value set.
        return ( stringValueSet != null ) ? stringValueSet.getValue() : "";
    }

    // ラベルを設定します。
    public void setCurrentLabel( FileInfo fileInfo )
    {
        // A null file info, or Values without a label value, leaves the label untouched.
        if ( fileInfo == null )
            return;

        StringValueSet stringValueSet = _r.getValues().getCurrentLabelValueSet();
        if ( stringValueSet != null )
            stringValueSet.setValue( fileInfo.getLabel() );
    }


    //==================================================
    // 継承先メソッド
    //==================================================

    // モードが未設定の時に使うモードを返します。
    protected abstract int getOverrideMode();
}
