/*
 * Lets an administrator reorder the home menu's mode buttons by dragging them in a two-column
 * grid. MenuConfigAdapter builds the buttons from the saved order. This activity keeps mViewlist,
 * the displayed order of table indexes. On every move it rewrites that list, saves it to
 * Preferences and pushes it back into the adapter. The reset bottom bar button restores the
 * enabled-mode default, but only when the saved order differs from it.
 */
package jp.co.altenor.bu01a.activities.admin;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import java.util.ArrayList;
import java.util.List;

import jp.co.altenor.bu01a.Preferences;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.BaseActivity;
import jp.co.altenor.bu01a.data.mode.ModeTool;

public class MenuConfigActivity extends BaseActivity {
    // bottom bar の各ボタンの種別
    private static final int BOTTOM_BAR_RESET_BUTTON_TYPE = 4;

    public static String TAG = "MenuConfigActivity";

    /**
     * Table indexes in grid order, with visible buttons first and hidden ones trailing. Position
     * in this list equals position in the grid.
     */
    private List<Integer> mViewlist;

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private MenuConfigAdapter mAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_admin_menu_config);
        setupBars();

        // レイアウトの要素取得
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // レイアウトのサイズは固定
        mRecyclerView.setHasFixedSize(true);

        // レイアウトマネージャに GridLayoutManager を設定
        mLayoutManager = new GridLayoutManager(this, 2);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // MenuConfigAdapter アダプターのインスタンス作成とレイアウトにアダプター設定
        mAdapter = new MenuConfigAdapter(null);
        mRecyclerView.setAdapter(mAdapter);

        Preferences.getDefault();
        mViewlist = new ArrayList<>();

        // 表示順のモードID一覧取得
        mViewlist = mAdapter.chkModeType(mAdapter.tempButtonDatas);

        // 項目の長押し＆ドラッグ＝タッチヘルパー　上下左右をセットした値を const に渡す
        ItemTouchHelper mHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                int fromPos = source.getAdapterPosition();
                int toPos = target.getAdapterPosition();

                // 要素を移動させる
                mAdapter.notifyItemMoved(fromPos, toPos);

                // 並び替え posの移動(配分も)と保存
                saveModeTypes(fromPos, toPos);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder holder, int direction) {

            }
        });

        // Recyclerviewにタッチヘルパーを適用
        mHelper.attachToRecyclerView(mRecyclerView);
    }

    /**
     * Removes the index, then inserts it at the new position. For example, [3, 0, 5, 1] moved from
     * 0 to 2 becomes [0, 5, 1] and then [0, 5, 3, 1]. The saved array includes the hidden indexes
     * at the end, and toArr also stores the array in the adapter.
     */
    public void saveModeTypes(int fromPosition, int toPosition) {
        int tmpId = mViewlist.get(fromPosition);
        mViewlist.remove(fromPosition);
        mViewlist.add(toPosition, tmpId);

        // メニュー項目並び変え保存
        Preferences.getDefault().setMenuModeArray(mAdapter.toArr(mViewlist));
        mAdapter.setRedIds(mAdapter.toArr(mViewlist));
    }

    // --- Bottom Bar with Buttons 呼び出し ---

    @Override
    public boolean onBottomBarButtonClick(int type) {
        switch (type) {
            case BOTTOM_BAR_RESET_BUTTON_TYPE:
                Preferences prefs = Preferences.getDefault();
                int[] senarr = prefs.getMenuModeArray();
                int[] defarr = ModeTool.createEnabledModeArray();
                boolean updateFlg = false;

                // 配列長判定要素数が違う場合更新する
                if(senarr.length == defarr.length) {
                    // 要素の真偽判定
                    for(int i = 0; i < senarr.length; i++){
                        if(senarr[i] != defarr[i]){
                            updateFlg = true;
                            break;
                        }
                    }
                }else{
                    updateFlg = true;
                }

                // 設定の更新
                if(updateFlg){
                    // After the default is saved, buildItems reloads from Preferences and
                    // refreshes the grid. mViewlist is then recomputed so that later drags start
                    // from the new order.
                    prefs.setMenuModeArray(ModeTool.createEnabledModeArray());
                    mAdapter.buildItems();
                    mViewlist = mAdapter.chkModeType(mAdapter.tempButtonDatas);
                }

                return true;
        }

        return super.onBottomBarButtonClick(type);
    }

    @Override
    public boolean isAdmin() {
        return true;
    }
}
