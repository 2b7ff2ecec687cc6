/*
 * Shows an alert through the set AlertAppearer only when showing is allowed, none is currently
 * shown and an appearer exists, and keeps the returned controller. isAppeared counts a controller
 * the user already hid as gone, so the next appearAlert builds a fresh alert.
 */
package jp.co.altenor.lib.app.alert;

/**
 * 出たり消えたりを繰り返すアラートの枠。アラートはAlertAppearerが作成します。
 */
public class AlertManager
{
	public interface AlertAppearer
	{
		public AlertController appearAlert(AlertManager manager);
	}

	private int _style;
	private AlertAppearer _appearer;
	private boolean _isAppearable = true;
	private AlertController _controller;

	public AlertManager(int style)
	{
		_style = style;
	}

	// ---------- getter/setter
	public int getStyle()
	{
		return _style;
	}

	public void setAppearer(AlertAppearer appearer)
	{
		_appearer = appearer;
	}

	/**
	 * 表示してよいかを設定
	 * @param appearable
	 */
	public void setAppearableState(boolean appearable)
	{
		_isAppearable = appearable;
	}

	/**
	 * 表示中か（ボタンで閉じられた場合はfalse）
	 * @return 表示中の場合はtrue
	 */
	public boolean isAppeared()
	{
		return _controller != null && !_controller.isHidden();
	}

	// ---------- util
	/**
	 * 表示可能で、表示中でなく、アピアラーがあれば表示します。
	 */
	public void appearAlert()
	{
		if(_isAppearable && !isAppeared() && _appearer != null)
		{
			_controller = _appearer.appearAlert(this);
		}
	}

	/**
	 * 表示中のアラートを消します。
	 */
	public void disappearAlert()
	{
		if(_controller != null)
		{
			_controller.hide();
			// Dropping the reference lets the next appearAlert create a new alert at once.
			_controller = null;
		}
	}
}
