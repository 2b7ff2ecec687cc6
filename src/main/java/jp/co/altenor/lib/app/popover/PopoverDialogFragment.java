/*
 * Hosts a controller-built view in a title-less, full-screen dialog with a transparent window
 * background. The controller is kept in the resource object from createResource rather than in the
 * fragment itself. resourcePrepared, setup and willFragmentRemove keep the controller's fragment
 * reference pointing at this instance, or cleared.
 */
package jp.co.altenor.lib.app.popover;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import jp.co.altenor.lib.app.ControllerResourceHolder;
import jp.co.altenor.lib.app.dialog.DialogBaseFragment;

public class PopoverDialogFragment extends DialogBaseFragment
{
	private PopoverDialogFragmentResource _r;

	// ---------- getter/setter
	public PopoverController getPopoverController()
	{
		return (_r != null) ? _r.getPopoverController() : null;
	}

	
	// ---------- util
	@Override
	public ControllerResourceHolder.IdentifierListener createResource(ControllerResourceHolder holder)
	{
		return new PopoverDialogFragmentResource();
	}

	@Override
	public void resourcePrepared(ControllerResourceHolder holder, ControllerResourceHolder.IdentifierListener r, boolean isActivitySide)
	{
		super.resourcePrepared(holder, r, isActivitySide);
		_r = (PopoverDialogFragmentResource)r;
		
		// If the resource already holds a controller, it is pointed back at this fragment
		// instance.
		PopoverController popoverController = _r.getPopoverController();
		if(popoverController != null)
		{
			popoverController.setFragment(this);
		}

	}
	
	@Override
	public void willFragmentRemove()
	{
		_r.getPopoverController().setFragment(null);
	}

	public void setup(PopoverController controller)
	{
		// Dereferences _r, so resourcePrepared must have run first; createPopoverDialogFragment
		// calls prepareResource before handing the fragment out.
		_r.setPopoverController(controller);
		controller.setFragment(this);
	}

	@Override
	protected Dialog createDialog()
	{
		PopoverController controller = _r.getPopoverController();

		View view = controller.createView(getContext());
		controller.viewCreated(view);

		Dialog dialog = new Dialog(getActivity());
		Window window = dialog.getWindow();

		// The title feature must be requested before setContentView, because Android rejects
		// feature requests once content has been added.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		dialog.setContentView(view);
		
		// A transparent window background leaves only the popover view itself visible.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		return dialog;
	}

	@Override
	protected void dialogDestroyed()
	{
		PopoverController controller = _r.getPopoverController();
		// Drops the controller's view reference, so getView returns null once the dialog is gone.
		controller.viewDestroyed();
	}

	public static PopoverDialogFragment createPopoverDialogFragment()
	{
		PopoverDialogFragment fragment = new PopoverDialogFragment();
		fragment.prepareResource();

		return fragment;
	}

}
