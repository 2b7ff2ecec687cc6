/*
 * Builds an admin menu with one row for each enabled mode that has files of the given kind,
 * followed by the extra rows the subclass passes in. setup must run before any click, because
 * onItemClick reads the category array and program flag it fills. A click on a mode row loads that
 * mode's file category and opens the program or result file list. A click below the mode rows goes
 * to onExtendItemClick, counted from zero. isActivityEnabledCommon applies the same mode filter to
 * tell whether any mode row would appear.
 */
package jp.co.altenor.bu01a.activities.base.admin;

import java.util.ArrayList;
import java.util.List;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.admin.ProgramFileListActivity;
import jp.co.altenor.bu01a.activities.admin.ResultFileListActivity;
import jp.co.altenor.bu01a.activities.base.BaseActivity;
import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.bu01a.data.mode.ModeTool;
import jp.co.altenor.bu01a.view.simplemenu.Adapter;
import jp.co.altenor.lib.util.ListTool;

/**
 * 管理者用・ファイル種別メニューのベースクラス。
 * 有効なモードのうち、その種別（1:プログラム、2:実行データ）のファイルを持つモードを1行ずつ並べ、続けてサブクラスの追加の行を並べます。
 * モードの行はそのファイルリストを読み込んでからファイルリスト画面へ進みます。
 */
public abstract class FileCategoryMenuBaseActivity extends BaseActivity
implements AdapterView.OnItemClickListener
{
    /** モードの行のファイルカテゴリ */
    private int[] _fileCategoryArray;
    /** プログラムファイルの種別か */
    private boolean _isProgram;

    /**
     * 画面を準備します。
     *
     * @param titleStrId タイトルの文字列リソースID
     * @param kind ファイルの種別（1:プログラム、2:実行データ）
     * @param extendItemTitleIds モードの行に続く行のタイトルの文字列リソースID
     */
    protected void setup(int titleStrId, int kind, int... extendItemTitleIds)
    {
        // Only kind 1 selects program files; any other value, including 2, is handled as result
        // data.
        _isProgram = (kind == 1);

        List<Integer> titleList = new ArrayList<Integer>();
        List<Integer> categoryList = new ArrayList<Integer>();

        for (ModeDelegate modeDelegate : createModeDelegateList(kind))
        {
            titleList.add(modeDelegate.getTitleStringId());
            // categoryList stays parallel to the first rows of titleList, so a row position
            // smaller than its size indexes the mode's category directly.
            categoryList.add(_isProgram ? modeDelegate.getProgramFileCategory() : modeDelegate.getResultFileCategory());
        }
        // Extra rows come after every mode row. With 3 modes, the first extra title sits at
        // position 3.
        for (int titleId : extendItemTitleIds)
        {
            titleList.add(titleId);
        }
        _fileCategoryArray = ListTool.toArray(categoryList, null);

        setContentView(R.layout.activity_admin_file_category_menu);
        setupBars();
        getTopBar().setTitleText(titleStrId);

        ListView listView = (ListView)findViewById(R.id.list);
        listView.setAdapter(new Adapter(this, R.layout.cell_menu_button_narrow, ListTool.toArray(titleList, null)));
        listView.setOnItemClickListener(this);
    }

    /**
     * 追加の行が押された時に呼ばれます。
     *
     * @param itemIndex 追加の行のインデックス
     */
    protected void onExtendItemClick(int itemIndex)
    {
    }

    /**
     * @param kind ファイルの種別（1:プログラム、2:実行データ）
     * @return その種別のファイルを持つ有効なモードがあるか
     */
    protected static boolean isActivityEnabledCommon(int kind)
    {
        // True when at least one enabled mode has files of this kind, which is exactly when setup
        // would show mode rows.
        return !createModeDelegateList(kind).isEmpty();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // Example: with 2 mode rows and 1 extra row, positions 0 and 1 load a file list, and
        // position 2 calls onExtendItemClick(0).
        if (position < _fileCategoryArray.length)
        {
            startLoadFileList(_fileCategoryArray[position],
                              _isProgram ? ProgramFileListActivity.class : ResultFileListActivity.class,
                              false);
        }
        else
        {
            onExtendItemClick(position - _fileCategoryArray.length);
        }
    }

    /**
     * 有効なモードのうち、その種別のファイルを持つモードを並べます。
     */
    private static List<ModeDelegate> createModeDelegateList(int kind)
    {
        List<ModeDelegate> list = new ArrayList<ModeDelegate>();

        for (int mode : ModeTool.createEnabledModeArray())
        {
            ModeDelegate modeDelegate = ModeDelegate.getModeDelegate(mode);
            // This test matches the kind check in setup: 1 asks for program files, and anything
            // else asks for result files.
            if ((kind == 1) ? modeDelegate.isProgramFileEnabled() : modeDelegate.isResultFileEnabled())
            {
                list.add(modeDelegate);
            }
        }
        return list;
    }
}
