/*
 * Drives one popover dialog: a start call stores either a view-building callback or a layout
 * resource id, then shows a PopoverDialogFragment under a tag. While its dialog lives, that
 * fragment calls back into createView, viewCreated and viewDestroyed. The fragment sets and clears
 * its own reference here through setFragment. Once hide has been called the controller stays
 * hidden: later start calls show nothing, and any fragment that attaches afterwards is dismissed
 * at once.
 */
package jp.co.altenor.lib.app.popover;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

public class PopoverController
{
	public interface PopoverCreater
	{
		public View createPopoverView(Context context, PopoverController controller);
	}
	

	private PopoverCreater _creater;

	private int _layoutId;

	/**
	 * Caller-defined integer tag, separate from the fragment tag passed to startWithDialog.
	 */
	private int _tag;
	/**
	 * Set after the first successful show; from then on the public start methods return false and
	 * do nothing.
	 */
	private boolean _isFragmentCreated;
	private PopoverDialogFragment _fragment;
	private View _view;

	private boolean _isHidden;

	
	// ---------- getter/setter
	/**
	 * Tagの取得
	 * @return tag
	 */
	public int getIntTag()
	{
		return _tag;
	}

	/**
	 * Tagの設定
	 * @param tag
	 */
	public void setIntTag(int tag)
	{
		_tag = tag;
	}

	/**
	 * フラグメントを取得
	 * @return PopoverDialogFragment
	 */
	public PopoverDialogFragment getFragment()
	{
		return _fragment;
	}
	
	/**
	 * DialogFragmentを設定
	 * @param fragment
	 */
	public void setFragment(PopoverDialogFragment fragment)
	{
		_fragment = fragment;

		// Covers a fragment that attaches after hide was called: it is dismissed right away
		// instead of staying visible.
		if(_isHidden)
		{
			hide();
		}

	}

	/**
	 * Viewを取得
	 * @return View
	 */
	public View getView()
	{
		return _view;
	}
	
	
	// ---------- util
	/**
	 * ダイアログViewを作成
	 * @return View
	 */
	protected View createView(Context context)
	{
		View result = null;

		// A non-null callback takes precedence over the layout id.
		if(_creater != null)
		{
			result = _creater.createPopoverView(context, this);
		}
		else
		{
			result = LayoutInflater.from(context).inflate(_layoutId, null);
		}

		return result;
	}

	protected void viewCreated(View view)
	{
		_view = view;
	}
	
	protected void viewDestroyed()
	{
		_view = null;
	}

	/**
	 * Shows again with the callback or layout already stored, skipping the _isFragmentCreated
	 * check that the public overloads apply.
	 */
	protected boolean startWithDialog(FragmentActivity activity, String tag)
	{
		return createFragment(activity, tag);
	}
	
	private boolean createFragment(FragmentActivity activity, String tag)
	{
		boolean result = false;
		
		if(!_isHidden)
		{
			boolean isTransaction = true;

			// A fragment still registered under the same tag suppresses the show, so the call
			// returns false; a null tag skips this check.
			if(tag != null)
			{
				List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
				if(fragments != null)
				{
					for(Fragment f : fragments)
					{
						if(f != null)
						{
							String fragTag = f.getTag();
							if(fragTag != null)
							{
								if(fragTag.equals(tag))
								{
									isTransaction = false;
									break;
								}
							}
						}
					}

				}
			}
			
			if(isTransaction)
			{
				PopoverDialogFragment fragment = PopoverDialogFragment.createPopoverDialogFragment();
				// setup links the controller and the fragment both ways before show, so createView
				// can reach this controller when the dialog is built.
				fragment.setup(this);
				fragment.setCanceledOnTouchOutside(false);
				fragment.show(activity.getSupportFragmentManager(), tag);

				_isFragmentCreated = true;
				result = true;
			}

		}

		
		return result;

	}

	
	/**
	 * popoverを表示
	 * @param activity
	 * @param creater
	 * @param tag
	 * @return 表示した場合はtrue
	 */
	public boolean startWithDialog(FragmentActivity activity, PopoverCreater creater, String tag)
	{
		boolean result = false;

		if(!_isFragmentCreated)
		{
			_creater = creater;
			result = createFragment(activity, tag);
		}

		return result;
	}

	/**
	 * popoverを表示
	 * @param activity
	 * @param layoutId
	 * @param tag
	 * @return 表示した場合はtrue
	 */
	public boolean startWithDialog(FragmentActivity activity, int layoutId, String tag)
	{
		boolean result = false;

		if(!_isFragmentCreated)
		{
			_layoutId = layoutId;
			result = createFragment(activity, tag);
		}

		return result;
	}

	/**
	 * 非表示にする
	 */
	public void hide()
	{
		_isHidden = true;
		
		// Dismisses and forgets the current fragment; with none attached, only the hidden flag is
		// recorded.
		if(_fragment != null)
		{
			_fragment.dismiss();
			_fragment = null;
		}

	}

}
