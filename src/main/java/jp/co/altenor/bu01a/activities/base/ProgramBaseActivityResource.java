/*
 * Extends the mode resource with two program-editing objects: the insertion assistant list and the
 * edit controller for the edit in progress.
 */
package jp.co.altenor.bu01a.activities.base;

import jp.co.altenor.bu01a.data.program.edit.ProgramDataEditController;
import jp.co.altenor.bu01a.data.program.list.assistant.ProgramAssistantList;

public class ProgramBaseActivityResource extends ModeBaseActivityResource
{
    //==================================================
    // フィールド
    //==================================================

    // プログラムアシスタントリスト
    private ProgramAssistantList _progAssistList;

    // プログラムデータ修正コントローラ
    private ProgramDataEditController _progEditCtrl;


    //==================================================
    // アクセサ
    //==================================================

    // プログラムの挿入時アシスタントリスト
    public ProgramAssistantList getProgramAssistantList()
    {
        // ProgramBaseActivity rebuilds this list after every program data change, whenever one has
        // been set.
        return _progAssistList;
    }

    // プログラムの挿入時アシスタントリスト
    public void setProgramAssistantList( ProgramAssistantList progAssistList )
    {
        _progAssistList = progAssistList;
    }

    // プログラムデータ修正コントローラ
    public ProgramDataEditController getProgramDataEditController()
    {
        return _progEditCtrl;
    }

    // プログラムデータ修正コントローラ
    public void setProgramDataEditController( ProgramDataEditController progEditCtrl )
    {
        // Set to a new controller when an edit begins and back to null once its input closes;
        // alert buttons and input completion are routed to it meanwhile.
        _progEditCtrl = progEditCtrl;
    }


}
