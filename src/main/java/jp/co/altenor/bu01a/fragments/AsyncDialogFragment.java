/*
 * Runs the subclass's asyncOperation on a new thread behind an AlertDialog with a horizontal
 * progress bar, and closes the dialog once the work ends and its returned minimum time has passed.
 * Run state, progress and the current fragment instance live in the AsyncProgressFragmentResource,
 * so a fragment recreated with its Activity rejoins the work rather than restarting it. Completion
 * and progress reach the UI through a main-looper Handler that looks up whichever fragment the
 * resource holds at that moment.
 */
package jp.co.altenor.bu01a.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ProgressBar;

import jp.co.altenor.lib.app.ControllerResourceHolder;
import jp.co.altenor.lib.app.dialog.DialogBaseFragment;

/** 別スレッドで処理を行い、その間、進捗ダイアログを表示するフラグメント。*/
public abstract class AsyncDialogFragment extends DialogBaseFragment {

	/** 進捗バーの最大値。*/
	private static final int PROGRESS_MAX = 1000;

	/** 実装に用いるリソース（処理の状態はリソースが持つので、再生成されても処理は再開しない）。*/
	private AsyncProgressFragmentResource _r;

	/** 表示中の進捗バー。*/
	private ProgressBar _progressBar;

	/** UIスレッドのハンドラ。*/
	private static final Handler _handler = new Handler(Looper.getMainLooper());

	/** 別スレッドで行う処理。
	 * @return 処理開始からダイアログを閉じるまでの最短時間（ミリ秒）。
	 */
	protected abstract long asyncOperation();

	/** 処理の後、UIスレッドで呼ばれる。ダイアログを閉じる。*/
	protected void finish() {
		// Marking FINISHED before dismissing keeps onResume from calling finish a second time.
		_r.setAsyncState(AsyncProgressFragmentResource.ASYNC_STATE_FINISHED);
		dismiss();
	}

	/** 進捗を設定する。どのスレッドからでも呼べる。
	 * @param progress 0から1。
	 */
	protected void setProgress(float progress) {
		// The resource is captured rather than this fragment, so the posted update reaches
		// whichever instance is registered when it runs, or none.
		final AsyncProgressFragmentResource r = _r;
		r.setProgress(progress);
		_handler.post(new Runnable() {
			@Override
			public void run() {
				AsyncDialogFragment fragment = r.getAsyncDialogFragment();
				if (fragment != null)
					fragment.reflectProgress();
			}
		});
	}

	private void reflectProgress() {
		if (_progressBar == null)
			return;
		_progressBar.setVisibility(_r.isProgressEnabled() ? View.VISIBLE : View.GONE);
		// Maps the 0 to 1 fraction onto 0 to PROGRESS_MAX; for example 0.25 becomes 250.
		_progressBar.setProgress((int)(_r.getProgress() * PROGRESS_MAX));
	}

	@Override
	public void resourcePrepared(ControllerResourceHolder holder, ControllerResourceHolder.IdentifierListener resource, boolean isCreated) {
		super.resourcePrepared(holder, resource, isCreated);
		// onCreate dereferences _r, so this must have run before it.
		_r = (AsyncProgressFragmentResource)resource;
		_r.setAsyncDialogFragment(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 初回だけ処理を始める
		if (_r.getAsyncState() != AsyncProgressFragmentResource.ASYNC_STATE_NONE)
			return;
		_r.setAsyncState(AsyncProgressFragmentResource.ASYNC_STATE_RUNNING);
		final AsyncProgressFragmentResource r = _r;
		// Uptime matches the time base of Handler.postAtTime; if start plus the minimum has
		// already passed, the runnable runs as soon as the main thread is free.
		final long start = SystemClock.uptimeMillis();
		new Thread(new Runnable() {
			@Override
			public void run() {
				long minimumMillis = asyncOperation();
				_handler.postAtTime(new Runnable() {
					@Override
					public void run() {
						// DONE stays set when no resumed fragment is there to finish, so onResume
						// of the next instance picks it up.
						r.setAsyncState(AsyncProgressFragmentResource.ASYNC_STATE_DONE);
						AsyncDialogFragment fragment = r.getAsyncDialogFragment();
						if ((fragment != null) && fragment.isResumed())
							fragment.finish();
					}
				}, start + minimumMillis);
			}
		}).start();
	}

	@Override
	public void onResume() {
		super.onResume();

		// 再生成中に終わっていた処理の終了を、新しいActivityへ届ける
		if (_r.getAsyncState() == AsyncProgressFragmentResource.ASYNC_STATE_DONE)
			finish();
	}

	@Override
	public void onDestroy() {
		// Only clears its own registration, so a newer instance already registered with the
		// resource is not dropped.
		if (_r.getAsyncDialogFragment() == this)
			_r.setAsyncDialogFragment(null);
		super.onDestroy();
	}

	@Override
	protected Dialog createDialog() {
		Resources resources = getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// メッセージがなければ、最初の文字列をメッセージとして表示する
		if (_r.getDialogMessageId() < 0) {
			builder.setMessage(resources.getString(_r.getDialogTitleId()));
		} else {
			builder.setTitle(_r.getDialogTitleId());
			builder.setMessage(resources.getString(_r.getDialogMessageId()));
		}
		_progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
		_progressBar.setMax(PROGRESS_MAX);
		builder.setView(_progressBar);
		// Restores the stored progress on a newly built dialog, for example after recreation.
		reflectProgress();

		return builder.create();
	}

	@Override
	protected void dialogDestroyed() {
		_progressBar = null;
	}
}
