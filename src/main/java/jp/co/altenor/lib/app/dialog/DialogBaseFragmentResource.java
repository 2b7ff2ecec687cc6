/*
 * Stores the integer identifier the holder assigns, whichever holder asks, so subclasses need only
 * add their own data.
 */
package jp.co.altenor.lib.app.dialog;

import jp.co.altenor.lib.app.ControllerResourceHolder;

/**
 * DialogBaseFragmentのリソースの基底クラス。ホルダーの識別子を持ちます。
 */
public class DialogBaseFragmentResource implements ControllerResourceHolder.IdentifierListener
{
	private int _identifier;

	@Override
	public int getIdentifier(ControllerResourceHolder holder)
	{
		return _identifier;
	}

	@Override
	public void setIdentifier(ControllerResourceHolder holder, int value)
	{
		_identifier = value;
	}
}
