/*
 * Supplies the mode buttons for the menu configuration grid. buildItems reads the saved order from
 * Preferences and appends every index from ModeTool.createModeArray that the saved order lacks. It
 * keeps the result in _resIds, using the numbers in those arrays as positions in the fixed
 * tempButtonDatas table. _chkIds marks indexes that are in the mode array, and _res marks those
 * whose mode exists and is enabled; getItemCount counts the indexes with both flags set.
 * chkModeType and toArr produce an order with shown entries first, and toArr also overwrites
 * _resIds, so MenuConfigActivity changes this adapter's order through these calls.
 */
package jp.co.altenor.bu01a.activities.admin;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.Preferences;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.bu01a.data.mode.ModeTool;

public class MenuConfigAdapter extends RecyclerView.Adapter<MenuConfigAdapter.ItemViewHolder> {
    private Preferences _prefs;
    /**
     * Per table index, true when that button's mode exists and is enabled. Filled by getIdArray
     * and read by getItemCount.
     */
    private boolean[] _res;
    /**
     * Current display order of table indexes. buildItems, onBindViewHolder, toArr and setRedIds
     * all replace it.
     */
    private int[] _resIds;
    /**
     * True for each index listed in ModeTool.createModeArray. chkRedNoneId reads it, so any other
     * index is skipped everywhere.
     */
    private Boolean[] _chkIds;
    /**
     * Scratch flags used only inside buildItems: true for default indexes that the saved order
     * does not contain.
     */
    private Boolean[] _defIds;

    private OnModeTypeClickListener _listener;
    /**
     * Public so that MenuConfigActivity can pass it back into chkModeType.
     */
    public TempButtonData[] tempButtonDatas;

    /**
     * 要素ホルダ
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView mImageView;

        public ItemViewHolder(View v) {
            super(v);
            mImageView = (ImageView) v.findViewById(R.id.image_item);
        }
    }

    /**
     * クリック処理
     */
    public interface OnModeTypeClickListener {
        void onModeTypeClick(MenuConfigAdapter adapter, int modeType);
    }


    /*
     * Constructor
     */
    public MenuConfigAdapter(OnModeTypeClickListener listener) {
        _listener = listener;
        // Built in the constructor so the data exists before the RecyclerView asks for the item
        // count.
        buildItems();
    }

    // 新しいViewを生成する( RecyclerView から呼ばれる)
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 新しい View オブジェクトを作成する
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);

        // view holder を作成する
        return new ItemViewHolder(v);
    }

    // View の内容を変更する ( RecyclerView から呼ばれる)
    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {

        // 表示順位位置変更
        _resIds = toArr(chkModeType(tempButtonDatas));
        int posNum = _resIds[position];
        int imageResId;

        final TempButtonData buttonData = tempButtonDatas[posNum];

        final int modeType = buttonData._modeDelegate.getMode();

        // 対象が存在しないとき
        if (ModeDelegate.getModeDelegate(modeType) == null) {
            return;
        }

        // 対象のモードが 無効設定のとき
        if (!_prefs.isModeExistsAndEnabled(modeType)) {
            return;
        }

        imageResId = buttonData._imageResId;

        // Set the on click listener.
        if (_listener != null) {
            // A listener is attached only when one was supplied, and clicks on MODE_NIL are
            // ignored.
            holder.mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (modeType != AppDefine.MODE_NIL) {
                        if (_listener != null) {
                            _listener.onModeTypeClick(MenuConfigAdapter.this, modeType);
                        }
                    }
                }
            });
        }

        holder.mImageView.setImageResource(imageResId);
    }

    // データセットの長さ ( RecyclerView から呼ばれる)
    @Override
    public int getItemCount() {
        int count = 0;
        int red;

        // Walks one slot per table entry, using _resIds[i] where it exists and i itself otherwise.
        // Only indexes flagged in both _chkIds and _res are counted, so the hidden indexes at the
        // end of the order are never bound.
        for (int i = 0; i < tempButtonDatas.length; i++) {
            if (i < _resIds.length){
                red = _resIds[i];
            } else {
                red = i;
            }

            if (chkRedNoneId(red)) {
                int modeType = tempButtonDatas[red]._modeDelegate.getMode();

                if (_res[red]) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Clears every _res flag, then sets each one from whether the index's mode exists and is
     * enabled. It reads _resIds for every table position, so _resIds is expected to hold at least
     * as many entries as tempButtonDatas.
     */
    public void getIdArray() {
        int resSet;

        // 初期化
        for (int i = 0; i < tempButtonDatas.length; i++) {
            _res[i] = false;
        }

        for (int i = 0; i < tempButtonDatas.length; i++) {
            resSet = _resIds[i];
            // 排除以外のものを順番に並べる
            if (chkRedNoneId(resSet)) {
                int modeType = tempButtonDatas[resSet]._modeDelegate.getMode();
                // 対象が存在しないとき
                if (ModeDelegate.getModeDelegate(modeType) == null) {
                    _res[resSet] = false;
                    continue;
                }

                // 対象のモードが 無効設定のとき
                if (!_prefs.isModeExistsAndEnabled(modeType)) {
                    _res[resSet] = false;
                    continue;
                }
                _res[resSet] = true;
            }
        }
    }

    /**
     * Linear search that returns the position of pos within _resIds, or -1 when pos is absent.
     */
    private int chkResIds(int pos) {
        // _resIds 内での位置を返す
        for (int i = 0; i < _resIds.length; i++) {
            if (_resIds[i] == pos) {
                return i;
            }
        }
        return -1;
    }

    // 固定モードタイプアイテム登録
    public void buildItems() {

        _prefs = Preferences.getDefault();
        int[] senarr = _prefs.getMenuModeArray();
        int[] defarr = ModeTool.createModeArray();

        // Both arrays are sized by the number of default modes but indexed by their values, so
        // every value must be smaller than that count.
        _chkIds = new Boolean[defarr.length];
        _defIds = new Boolean[defarr.length];

        for (int i = 0; i < _chkIds.length; i++) {
            _chkIds[i] = false;
            _defIds[i] = false;
        }

        for (int i = 0; i < defarr.length; i++) {
            _chkIds[defarr[i]] = true;
            _defIds[defarr[i]] = true;
        }

        // Clears the flag for every index already in the saved order, which leaves only the
        // missing defaults set.
        for (int i = 0; i < senarr.length; i++) {
            _defIds[senarr[i]] = false;
        }
        List<Integer> idList = new ArrayList<>();

        for (int i = 0; i < senarr.length; i++) {
            idList.add(senarr[i]);
        }

        // Appends the missing defaults after the saved order. For example, default [0, 1, 2, 3]
        // and saved [2, 0] give [2, 0, 1, 3].
        for (int i = 0; i < _defIds.length; i++) {
            if (_defIds[i]) {
                idList.add(i);
            }
        }
        _resIds = toArr(idList);

        // Position in this table is the index that _resIds, _chkIds and _res refer to, so
        // reordering it changes which button each saved number means.
        tempButtonDatas = new TempButtonData[]{
                // ------------------------------------
                new TempButtonData(AppDefine.MODE_TORQUE_CONTROL, R.drawable.button_home_menu_torque),
                new TempButtonData(AppDefine.MODE_WATT_CONTROL, R.drawable.button_home_menu_watt),
                new TempButtonData(AppDefine.MODE_HR_CONTROL, R.drawable.button_home_menu_hr),

                new TempButtonData(AppDefine.MODE_CUSTOMIZE, R.drawable.button_home_menu_customize_torque),
                new TempButtonData(AppDefine.MODE_POWER_TEST, R.drawable.button_home_menu_power),
                new TempButtonData(AppDefine.MODE_WINGATE, R.drawable.button_home_menu_wingate),

                new TempButtonData(AppDefine.MODE_TIME_TRIAL, R.drawable.button_home_menu_time_trial),
                new TempButtonData(AppDefine.MODE_INTERMITTENT, R.drawable.button_home_menu_intermittent),
                new TempButtonData(AppDefine.MODE_POWER_ANALYSIS, R.drawable.button_home_menu_power_analysis),

                new TempButtonData(AppDefine.MODE_INTERVAL, R.drawable.button_home_menu_interval),
                new TempButtonData(AppDefine.MODE_WATT_CUSTOMIZE, R.drawable.button_home_menu_customize_watt),
                new TempButtonData(AppDefine.MODE_PHYSICAL_FITNESS, R.drawable.button_home_menu_physical_fitness),

                new TempButtonData(AppDefine.MODE_STEP_PHYSICAL_FITNESS, R.drawable.button_home_menu_step_physical_fitness),
        // ------------------------------------
        };
        // Sized to the table before getIdArray fills it; notifyDataSetChanged then redraws with
        // the new order.
        _res = new boolean[tempButtonDatas.length];

        getIdArray();

        notifyDataSetChanged();
    }

    // 対象外の表示不要項目排除：SettingList
    public List<Integer> chkModeType(MenuConfigAdapter.TempButtonData[] buttonDatas) {
        // Iterates over _resIds rather than over the order of buttonDatas, for buttonDatas.length
        // entries. Missing or disabled modes are collected separately and appended after the shown
        // ones.
        List<Integer> viewlist = new ArrayList<>();
        List<Integer> nonviewlist = new ArrayList<>();
        final Preferences prefs = Preferences.getDefault();
        int red;

        for (int i = 0; i < buttonDatas.length; i++) {
            red = _resIds[i];
            if (chkRedNoneId(red)) {
                int modeType = buttonDatas[red]._modeDelegate.getMode();

                // 対象が存在しないとき
                if (ModeDelegate.getModeDelegate(modeType) == null) {
                    nonviewlist.add(red);
                    continue;
                }

                // 対象のモードが 無効設定のとき
                if (!prefs.isModeExistsAndEnabled(modeType)) {
                    nonviewlist.add(red);
                    continue;
                }
                viewlist.add(red);
            }
        }
        viewlist.addAll(nonviewlist);

        return viewlist;
    }

    // 並び替えorList<Integer> をリソースIDs配列に変換 代入文法／宣言済み配列要素代入
    public int[] toArr(List<Integer> mViewlist) {

        // Copies the list into an array and also stores it as _resIds, so converting a list
        // changes the adapter's order as a side effect.
        int mNum = mViewlist.size();
        int arr[] = new int[mNum];

        Iterator<Integer> itr = mViewlist.iterator();

        for (int i = 0; i < mNum; i++) {
            arr[i] = itr.next();
        }

        // 並び替え終了
        _resIds = arr;
        return arr;
    }

    public void setRedIds(int[] arr) {
        _resIds = arr;
    }

    /**
     * Returns the _chkIds flag for the index, which must be within _chkIds.
     */
    public Boolean chkRedNoneId(int red) {
        return _chkIds[red];
    }


    // --- 派生クラス：ユーティリティ ---

    // TempButtonData
    public static class TempButtonData {

        public ModeDelegate _modeDelegate;
        public int _imageResId;

        // コンストラクタ
        public TempButtonData(int modeType, int imageId) {
            // The delegate is looked up once here; chkModeType, getIdArray and onBindViewHolder
            // read the mode back through it.
            _modeDelegate = ModeDelegate.getModeDelegate(modeType);
            _imageResId = imageId;
        }
    }
}
