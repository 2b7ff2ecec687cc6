package jp.co.altenor.bu01a.file;
// TEMPORARY SKELETON
import jp.co.altenor.bu01a.fragments.AsyncProgressFragment;
import jp.co.altenor.bu01a.input.InputController;
import jp.co.altenor.lib.app.alert.AlertController;
public class FileController {
	public void onFinish(AsyncProgressFragment f, boolean succeed) {}
	public void onButtonClick(AlertController c, int i) {}
	public boolean onFinish(InputController c, boolean isCanceled) { return false; }
}
