/*
 * Holds the PopoverController for a PopoverDialogFragment, which reaches its controller through
 * this resource object.
 */
package jp.co.altenor.lib.app.popover;

import jp.co.altenor.lib.app.dialog.DialogBaseFragmentResource;

public class PopoverDialogFragmentResource extends DialogBaseFragmentResource 
{
	private PopoverController _c;

	// ---------- getter/setter
	public PopoverController getPopoverController()
	{
		return _c;
	}

	public void setPopoverController(PopoverController controller)
	{
		this._c = controller;
	}

}
