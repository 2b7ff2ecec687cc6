/*
 * Ties a DialogFragment's life to a resource kept in the shared default ControllerResourceHolder.
 * A fragment made in code gets its resource from prepareResource; one rebuilt by the system after
 * Activity recreation has none, so onCreate asks the holder again with the saved Bundle that
 * onSaveInstanceState handed to saveResource. The outside-touch flag lives in a field and in the
 * Bundle, so it is honoured both before and after the Dialog exists. The resource is released in
 * onDestroy only when the fragment is going away for good.
 */
package jp.co.altenor.lib.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import jp.co.altenor.lib.app.ControllerResourceHolder;

/**
 * リソースをデフォルトのControllerResourceHolderに保持するDialogFragment。
 * リソースはActivityの再生成を越えて引き継がれます。
 */
public abstract class DialogBaseFragment extends DialogFragment implements ControllerResourceHolder.Controller
{
	private static final String KEY_CANCELED_ON_TOUCH_OUTSIDE = "DialogBaseFragment.canceledOnTouchOutside";

	private ControllerResourceHolder.IdentifierListener _resource;
	private boolean _isCanceledOnTouchOutside = true;

	// ---------- util
	/**
	 * リソースを準備します。newの直後に呼び、戻った時点でresourcePreparedが済んでいます。
	 */
	public void prepareResource()
	{
		ControllerResourceHolder.getDefaultControllerResourceHolder().prepareResource(this, null);
	}

	@Override
	public void resourcePrepared(ControllerResourceHolder holder, ControllerResourceHolder.IdentifierListener resource, boolean isCreated)
	{
		// Only stores the resource; isCreated is not looked at here.
		_resource = resource;
	}

	/**
	 * 外側タッチでキャンセルするかを設定
	 * @param cancel
	 */
	public void setCanceledOnTouchOutside(boolean cancel)
	{
		_isCanceledOnTouchOutside = cancel;

		// Applies at once if the Dialog already exists; otherwise onCreateDialog applies the
		// stored value.
		Dialog dialog = getDialog();
		if(dialog != null)
		{
			dialog.setCanceledOnTouchOutside(cancel);
		}
	}

	/**
	 * ダイアログを作成します。
	 */
	protected abstract Dialog createDialog();

	/**
	 * ダイアログが破棄された後に呼ばれます。
	 */
	protected void dialogDestroyed()
	{
	}

	/**
	 * フラグメントが最終的に取り除かれるときに呼ばれます（再生成のときは呼ばれません）。
	 */
	public void willFragmentRemove()
	{
	}

	// ---------- DialogFragment
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// 再生成されたフラグメントは、保存状態の識別子からリソースを引き継ぐ
		if(_resource == null)
		{
			ControllerResourceHolder.getDefaultControllerResourceHolder().prepareResource(this, savedInstanceState);
		}
		if(savedInstanceState != null)
		{
			// A missing key falls back to true, the same as the field's default.
			_isCanceledOnTouchOutside = savedInstanceState.getBoolean(KEY_CANCELED_ON_TOUCH_OUTSIDE, true);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = createDialog();
		dialog.setCanceledOnTouchOutside(_isCanceledOnTouchOutside);

		return dialog;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		ControllerResourceHolder.getDefaultControllerResourceHolder().saveResource(_resource, outState);
		outState.putBoolean(KEY_CANCELED_ON_TOUCH_OUTSIDE, _isCanceledOnTouchOutside);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		dialogDestroyed();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		Activity activity = getActivity();
		// Removal, a missing Activity or a finishing one means no recreation follows, so the
		// resource can be released; on a configuration change none of these holds and the resource
		// is kept for the new instance.
		if(isRemoving() || activity == null || activity.isFinishing())
		{
			willFragmentRemove();
			ControllerResourceHolder.getDefaultControllerResourceHolder().releaseResource(_resource);
		}
	}
}
