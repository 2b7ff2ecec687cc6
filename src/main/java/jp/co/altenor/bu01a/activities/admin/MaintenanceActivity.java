/*
 * Admin maintenance screen. It shows a menu built from the item ids that the current AppMode
 * supplies. Picking an item overlays a StateView on _stateBase for heart rate, sensor connection,
 * pedal position, temperature, battery or system info; operating status instead pushes its own
 * activity. Between onStart and onStop it installs a maintenance control delegate on the bicycle
 * controller, registers for heart-rate, info, pedal and end-of-data hardware callbacks, and starts
 * warmup. The callbacks only store the latest values and set bits in _receiveMask, and
 * onHardwareFinishReceiveData pushes the flagged values to the visible StateView in one pass. A
 * HeartRateHolder exists only when the menu includes the heart-rate item.
 */
package jp.co.altenor.bu01a.activities.admin;

import android.content.Intent;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.ActivityDefine;
import jp.co.altenor.bu01a.activities.base.BaseActivity;
import jp.co.altenor.bu01a.appmode.AppMode;
import jp.co.altenor.bu01a.data.heartrate.HeartRateHolder;
import jp.co.altenor.bu01a.hardware.HardwareDefine;
import jp.co.altenor.bu01a.hardware.HardwareListenerController;
import jp.co.altenor.bu01a.hardware.HardwareListeners;
import jp.co.altenor.bu01a.hardware.HardwareManager;
import jp.co.altenor.bu01a.hardware.bicycle.BicycleController;
import jp.co.altenor.bu01a.hardware.bicycle.maintenance.MaintenanceHardwareBicycleControlDelegate;
import jp.co.altenor.bu01a.view.maintenance.StateView;
import jp.co.altenor.bu01a.view.simplemenu.Adapter;
import jp.co.altenor.lib.app.alert.AlertController;

/**
 * メインテナンス画面
 */
public final class MaintenanceActivity extends BaseActivity
                                       implements AdapterView.OnItemClickListener,
                                                  HardwareListeners.OnHardwareReceiveHeartRateListener,
                                                  HardwareListeners.OnHardwareReceiveInfoListener,
                                                  HardwareListeners.OnHardwareReceivePedalListener,
                                                  HardwareListeners.OnHardwareFinishReceiveDataListener {

    /**
     * These ids also index _titleTextIdArray, so their order must match the array built in
     * onCreate.
     */
    public static final int MENU_ITEM_ID_HEART_RATE     = 0; // 心拍数メニュー
    public static final int MENU_ITEM_ID_SENSOR         = 1; // センサ接続メニュー
    public static final int MENU_ITEM_ID_PEDAL          = 2; // ペダル位置メニュー
    public static final int MENU_ITEM_ID_TEMPERATURE    = 3; // 温度メニュー
    public static final int MENU_ITEM_ID_OPERATING_STATUS = 4; // 動作ステータスメニュー
    public static final int MENU_ITEM_ID_BATTERY_STATUS = 5; // バッテリ状態メニュー
    public static final int MENU_ITEM_ID_SYSTEM_INFO    = 6; // システム情報メニュー


    /**
     * One bit per kind of value in _receiveMask. The receive callbacks set the bits, and the
     * end-of-data callback clears them after each batch.
     */
    private static final int IS_HEART_RATE_RECEIVED           = 0x00000001;
    private static final int IS_PEDAL_POS_RECEIVED            = 0x00000002;
    private static final int IS_ROTOR_TEMPERATURE_RECEIVED    = 0x00000004;
    private static final int IS_STATER_TEMPERATURE_RECEIVED   = 0x00000008;
    private static final int IS_SENSOR_CONNECTED_RECEIVED     = 0x00000010;

    /**
     * The view id returned by setOkButtonOnClickListener, which onClick compares against. It is -1
     * until a state view has been shown.
     */
    private int               _okButtonId = -1;

    private int[]             _titleTextIdArray;
    private int[]             _idArray;      // ID配列

    private FrameLayout       _stateBase;
    private StateView         _stateView;

    private HeartRateHolder   _hrHolder;

    private int               _receiveMask; // 受信済みデータを保持するマスク

    /**
     * ペダル位置
     */
    private short             _pedalPos = -1;
    /**
     * ロータ温度
     */
    private float             _rotorTemp = -1.0F;
    /**
     * ステータ温度
     */
    private float             _staterTemp = -1.0F;
    /**
     * センサー接続状態
     */
    private int               _sensorConnection = 3;

    /************************************************************
     * Override section: HeartRateHolder.EventListener
     ************************************************************/

    @Override
    public boolean isHeartRateCheckingEnabled() {
        // Heart-rate checking is on only when onCreate created the holder.
        return (_hrHolder != null);
    }

    /************************************************************
     * Override section: Activity life cycle
     ************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_admin_maintenance);

        setupBars();

        _stateBase = (FrameLayout)findViewById(R.id.stateBase);

        _titleTextIdArray = new int[]{(R.string.maintenanceMenuItemHeartRate),
                                      (R.string.maintenanceMenuItemSensor),
                                      (R.string.maintenanceMenuItemPedal),
                                      (R.string.maintenanceMenuItemTemperature),
                                      (R.string.sceneTitleAdminOperatingStatus),
                                      (R.string.maintenanceMenuItemBatteryInfo),
                                      (R.string.maintenanceMenuItemSystemInfo)
        };

        // Each id from the app mode must lie between 0 and 6, because it indexes _titleTextIdArray
        // below. The list row position maps back to the id through _idArray in onItemClick.
        _idArray = AppMode.getCurrentAppMode().createMaintenanceMenuItemIdArray();

        final int   menuCount = _idArray.length;
        int[]       menuIds   = new int[menuCount];

        boolean hasHeartRateCheck = false;

        for(int i = 0; i < menuCount; ++i) {
            int menuItemId = _idArray[i];

            if(menuItemId == MENU_ITEM_ID_HEART_RATE) {
                hasHeartRateCheck = true;
            }

            // For example, if _idArray is {1, 3, 6}, the rows show the sensor, temperature and
            // system-info titles, and tapping row 1 calls startMode(3).
            menuIds[i] = _titleTextIdArray[menuItemId];
        }

        // The holder is created once per onCreate, and only when the heart-rate item is on the
        // menu. startMode can therefore assume a non-null holder for that item.
        if(hasHeartRateCheck) {
            _hrHolder = new HeartRateHolder();
        }

        ListView lv = (ListView)findViewById(R.id.list);

        lv.setAdapter(new Adapter(this, R.layout.cell_menu_button_narrow, menuIds));
        lv.setOnItemClickListener(this);
    }

    @Override
    protected void receivePower(Intent intent, boolean isPowerConnected) {

        super.receivePower(intent, isPowerConnected);

        // Battery data is used only while some state view is on screen; otherwise only the base
        // class handles the intent.
        if(_stateView == null) {
            return;
        }

        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // The value is a fraction, not a percentage. For example, a level of 80 on a scale of 100
        // gives 0.8.
        float percent = (float)level / scale;

        int health         = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
        int chargingStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);

        _stateView.setBatteryState(percent, health, chargingStatus);
    }

    @Override
    protected void onStart() {

        super.onStart();

        HardwareManager     hwm = getApp().getHardwareManager();
        BicycleController   bc  = hwm.getBicycleController();

        // The maintenance delegate is installed on each start and removed in onStop and
        // willPopActivity.
        if(bc != null) {
            bc.setControlDelegate(new MaintenanceHardwareBicycleControlDelegate());
        }

        HardwareListenerController hlc = hwm.getListenerController();

        if(_hrHolder != null) {
            // The holder is seeded with the listener controller's current heart-rate state before
            // this activity registers for heart-rate reports.
            _hrHolder.setup(hlc.getHeartRateState());
        }

        hlc.setOnHardwareReceiveHeartRateListener(this);
        hlc.setOnHardwareReceiveInfoListener(this);
        hlc.setOnHardwareReceivePedalListener(this);
        hlc.setOnHardwareFinishReceiveDataListener(this);

        // Warmup starts only after all four listeners are registered with this activity.
        if(bc != null) {
            bc.startWarmingup();
        }
    }

    @Override
    protected void onStop() {

        super.onStop();

        // Closes any open overlay, so the screen shows the menu when it returns. Clearing the
        // listeners below stops hardware callbacks from reaching this stopped activity.
        hideStateView();

        HardwareManager     hwm = getApp().getHardwareManager();
        BicycleController   bc  = hwm.getBicycleController();

        if(bc != null) {
            bc.setControlDelegate(null);
        }

        HardwareListenerController hlc = hwm.getListenerController();

        hlc.setOnHardwareReceiveHeartRateListener(null);
        hlc.setOnHardwareReceiveInfoListener(null);
        hlc.setOnHardwareReceivePedalListener(null);
        hlc.setOnHardwareFinishReceiveDataListener(null);
    }

    private void startMode(int menuItemId) {

        int layoutId;

        // Picks the content layout for the item. Operating status opens another activity instead
        // of an overlay, and an unknown id returns without showing anything.
        switch(menuItemId) {
        case MENU_ITEM_ID_HEART_RATE:
            layoutId = R.layout.view_maintenance_heart_rate;
            break;

        case MENU_ITEM_ID_SENSOR:
            layoutId = R.layout.view_maintenance_sensor_connection;
            break;

        case MENU_ITEM_ID_PEDAL:
            layoutId = R.layout.view_maintenance_pedal_position;
            break;

        case MENU_ITEM_ID_TEMPERATURE:
            layoutId = R.layout.view_maintenance_temperature;
            break;

        case MENU_ITEM_ID_OPERATING_STATUS:
            pushActivity(OperatingStatusActivity.class);
            return;

        case MENU_ITEM_ID_BATTERY_STATUS:
            layoutId = R.layout.view_maintenance_battery_info;
            break;

        case MENU_ITEM_ID_SYSTEM_INFO:
            layoutId = R.layout.view_maintenance_system_info;
            break;

        default:
            return;
        }

        // A new StateView is inflated each time an item is opened. hideStateView drops it again.
        _stateView = (StateView)LayoutInflater.from(this).inflate(R.layout.view_maintenance_state, null);

        _stateView.setTitle(_titleTextIdArray[menuItemId]);
        _stateView.setContentViewWithLayoutId(layoutId);

        _okButtonId = _stateView.setOkButtonOnClickListener(this);

        HardwareManager hwm     = getApp().getHardwareManager();
        Resources       r       = getResources();

        // The pedal-position display is sized from the hardware's sensor position count and the
        // window dimensions.
        _stateView.setPedalPositionCount((int)hwm.getHardwareInfo().getSensorPositionCount(),
                                         r.getDimensionPixelSize(R.dimen.maintenanceWindowWidth),
                                         r.getDimensionPixelSize(R.dimen.maintenancePedalPositionContentHeight));

        // Starts the heart rate at 0 with the holder's state and not fixed. For the heart-rate
        // item, it is overwritten below with the held values.
        if(_hrHolder != null) {
            _stateView.setHeartRate(0,
                                    _hrHolder.getState(),
                                    false,
                                    true);
        }

        // The last stored temperatures are pushed now, so the view does not wait for the next
        // batch that reports them.
        _stateView.setStaterTemperature(_staterTemp);
        _stateView.setRotorTemperature(_rotorTemp);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The view is attached and shown before the per-item setup, so the battery check and
        // heart-rate values update a visible view.
        _stateBase.addView(_stateView, lp);
        _stateBase.setVisibility(View.VISIBLE);

        switch(menuItemId) {
        case MENU_ITEM_ID_BATTERY_STATUS:
            // After startPowerCheck, receivePower fills in the battery state while this view is
            // set.
            startPowerCheck();
            break;

        case MENU_ITEM_ID_HEART_RATE: {
            // The reading counts as fixed once a pulse has been received. The view is told to
            // update when the reading is fixed or the holder's state has changed.
            boolean isFixed = _hrHolder.isPulseReceived();

            _stateView.setHeartRate(_hrHolder.getHeartRate(),
                                    _hrHolder.getState(),
                                    isFixed,
                                    (isFixed || _hrHolder.isStateChanged()));
        }
        break;

        case MENU_ITEM_ID_SYSTEM_INFO:
            // System info is filled in once from the hardware info and is not refreshed by later
            // batches.
            _stateView.setup(getApp().getHardwareManager().getHardwareInfo());
            break;
        }
    }

    @Override
    protected void popActivity(Class activityClass, boolean isForceInvoked) {

        super.popActivity(activityClass, isForceInvoked);
    }

    private void hideStateView() {

        // Nulling _stateView makes receivePower and the end-of-data batch skip view updates. When
        // no view is shown, this does nothing.
        if(_stateView != null) {
            _stateBase.removeView(_stateView);
            _stateBase.setVisibility(View.INVISIBLE);
            _stateView = null;
        }
    }

    @Override
    protected void willPopActivity(Class activityClass, boolean isForceInvoked) {

        // Before leaving, the bicycle controller drops the maintenance delegate and the bike is
        // stopped, ending the warmup begun in onStart.
        super.willPopActivity(activityClass, isForceInvoked);

        HardwareManager     hwm = getApp().getHardwareManager();
        BicycleController   bc  = hwm.getBicycleController();

        if(bc != null) {
            bc.setControlDelegate(null);
        }

        hwm.stopBike();
    }

    /************************************************************
     * Override section: BaseActivity
     ************************************************************/

    @Override
    public boolean isAdmin() {
        return true;
    }

    @Override
    protected boolean isHardwareErrorReceivingEnabled() {
        // Hardware error reports are not received on this screen.
        return false;
    }

    /************************************************************
     * Override section: AdapterView.OnItemClickListener
     ************************************************************/

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position is translated through _idArray, because the app mode may show only some
        // items or show them in a different order.
        startMode(_idArray[position]);
    }

    /************************************************************
     * Override section: AlertController.OnButtonClickListener
     ************************************************************/

    @Override
    public void onButtonClick(AlertController ac, int buttonIndex) {

        switch(ac.getIntTag()) {

        // A maintenance error alert returns to the previous activity when any of its buttons is
        // pressed.
        case ActivityDefine.ALERT_TYPE_MAINTENANCE_ERROR:
            popActivity(getBackActivityClass(), false);
            break;

        default:
            super.onButtonClick(ac, buttonIndex);
            break;
        }
    }

    /************************************************************
     * Override section: OnHardwareReceiveHeartRateListener
     ************************************************************/

    @Override
    public void onHardwareReceiveHeartRate(int heartRate, short connection, boolean isFixed) {
        if(_hrHolder != null) {
            _hrHolder.receive(heartRate, connection, isFixed);
        }
        // The bit is set even without a holder, but the end-of-data pass uses it only when a
        // holder exists.
        _receiveMask |= IS_HEART_RATE_RECEIVED;
    }

    /************************************************************
     * Override section: OnHardwareReceivePedalListener
     ************************************************************/
    @Override
    public void onHardwareReceivePedal(long tick, short pedalPos, boolean isCadenceError) {

        _receiveMask |= IS_PEDAL_POS_RECEIVED;
        _pedalPos = pedalPos;
    }

    /************************************************************
     * Override section: OnHardwareReceiveInfoListener
     ************************************************************/

    @Override
    public void onHardwareReceiveInfo(int type, int value) {

        // Only info types 6, 7 and 8 are stored: rotor temperature, stater temperature and sensor
        // connection. The two temperatures are converted from raw values through HardwareDefine.
        // Other types are ignored and set no bit.
        switch(type) {
        case 6:
            _receiveMask |= IS_ROTOR_TEMPERATURE_RECEIVED;
            _rotorTemp = HardwareDefine.convertRotorTemperature(value);
            break;

        case 7:
            _receiveMask |= IS_STATER_TEMPERATURE_RECEIVED;
            _staterTemp = HardwareDefine.convertStaterTemperature(value);
            break;

        case 8:
            _receiveMask |= IS_SENSOR_CONNECTED_RECEIVED;
            _sensorConnection = value;
            break;
        }
    }

    /************************************************************
     * Override section: OnHardwareFinishReceiveDataListener
     ************************************************************/

    @Override
    public void onHardwareFinishReceiveData() {

        // An empty batch changes nothing, and the holder's tick is not reset.
        if(_receiveMask == 0) {
            return;
        }

        // Values keep being stored when no view is shown, but only the kinds flagged in this batch
        // are pushed to the view.
        if(_stateView != null) {

            if(_hrHolder != null && (_receiveMask & IS_HEART_RATE_RECEIVED) != 0) {
                boolean isFixed = _hrHolder.isPulseReceived();

                _stateView.setHeartRate(_hrHolder.getHeartRate(),
                                        _hrHolder.getState(),
                                        isFixed,
                                        (isFixed || _hrHolder.isStateChanged()));
            }

            if((_receiveMask & IS_PEDAL_POS_RECEIVED) != 0) {
                _stateView.setPedalPosition(_pedalPos);
            }

            if((_receiveMask & IS_STATER_TEMPERATURE_RECEIVED) != 0) {
                _stateView.setStaterTemperature(_staterTemp);
            }

            if((_receiveMask & IS_ROTOR_TEMPERATURE_RECEIVED) != 0) {
                _stateView.setRotorTemperature(_rotorTemp);
            }

            if((_receiveMask & IS_SENSOR_CONNECTED_RECEIVED) != 0) {
                _stateView.setSensorConnection(_sensorConnection);
            }
        }

        // The mask is cleared even when no view is shown, so the flags never carry over into the
        // next batch.
        _receiveMask = 0;

        if(_hrHolder != null) {
            // The holder's tick is reset after each batch that reported anything.
            _hrHolder.resetTick();
        }
    }

    /************************************************************
     * Override section: View.OnClickListener
     ************************************************************/

    @Override
    public void onClick(View v) {
        // The overlay's OK button closes it and returns to the menu. Any other click goes to the
        // base class.
        if(v.getId() == _okButtonId) {
            hideStateView();
            return;
        }

        super.onClick(v);
    }
}

/* ファイル終端 */
