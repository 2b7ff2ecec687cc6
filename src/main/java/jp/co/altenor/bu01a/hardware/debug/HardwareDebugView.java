/*
 * Lays out up and down buttons for RPM and heart rate, each of which fires repeatedly while held.
 * A long press maps the button to a data type and a signed step. The view then asks the registered
 * listener for the new value and shows whatever the listener returns. With no listener, the
 * display receives -1, which setHeartRate formats through ValueTool.
 */
package jp.co.altenor.bu01a.hardware.debug;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.ValueTool;
import jp.co.altenor.lib.view.longpress.LongPressableTextView;
import jp.co.altenor.lib.view.longpress.OnLongPressListener;
import jp.co.altenor.lib.widget.ColorFilterSetter;
import jp.co.altenor.lib.widget.textview.TextView;

/**
 *	ハードウェアのデバッグ用ビュー
 */
public class HardwareDebugView extends LinearLayout
	implements OnLongPressListener
{
	public static final int	DATA_TYPE_RPM	= 1;
	public static final int	DATA_TYPE_HEART_RATE	= 2;

	private TextView	_rpm;
	private TextView	_hr;
	private OnButtonClickListener	_listener;

	public HardwareDebugView(Context context)
	{
		super(context);
	}

	public HardwareDebugView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public HardwareDebugView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public HardwareDebugView(Context context, AttributeSet attrs,
		int defStyle, int defStyleRes)
	{
		super(context, attrs, defStyle, defStyleRes);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		// Child views are looked up here because they only exist once inflation has finished.
		_rpm	= (TextView)findViewById(R.id.rpm);
		initButton(R.id.rpmUp);
		initButton(R.id.rpmDown);

		_hr	= (TextView)findViewById(R.id.hr);
		initButton(R.id.hrUp);
		initButton(R.id.hrDown);
	}

	private LongPressableTextView initButton(int id)
	{
		final LongPressableTextView	view
			= (LongPressableTextView)findViewById(id);

		// The pressed-state colors from colors_half_alpha are multiplied onto the button
		// background.
		view.setBackgroundColorStateSetter(new ColorFilterSetter(view,
			ContextCompat.getColorStateList(getContext(), R.color.colors_half_alpha),
			PorterDuff.Mode.MULTIPLY));

		view.setOnLongPressListener(this);

		view.setFirstPressTime(500);
		view.setRepeatMillis(100);

		return view;
	}

	public void setOnButtonClickListener(OnButtonClickListener listener)
	{
		_listener	= listener;
	}

	public void setRpm(int rpm)
	{
		_rpm.setText(Integer.toString(rpm));
	}

	public void setHeartRate(int hr)
	{
		String	hrStr;
		// Non-negative values show as a plain number; negative ones, such as the -1 returned when
		// no listener is set, are formatted by ValueTool.
		if(hr >= 0) {
			hrStr	= Integer.toString(hr);
		}
		else {
			hrStr	= ValueTool.createHeartRateString(0.0f, hr);
		}
		_hr.setText(hrStr);
	}

	@Override
	public void onLongPress(View view, int pressCount)
	{
		int	dataType;
		boolean	isDown;

		switch(view.getId()) {
			case R.id.rpmUp:
				dataType	= DATA_TYPE_RPM;
				isDown	= false;
				break;
			case R.id.rpmDown:
				dataType	= DATA_TYPE_RPM;
				isDown	= true;
				break;
			case R.id.hrUp:
				dataType	= DATA_TYPE_HEART_RATE;
				isDown	= false;
				break;
			case R.id.hrDown:
				dataType	= DATA_TYPE_HEART_RATE;
				isDown	= true;
				break;
			default:
				return;
		}

		// The step equals pressCount and is negated for down buttons; for example, a pressCount of
		// 3 on rpmDown passes -3.
		int	value	= pressCount;
		if(isDown) {
			value	= -value;
		}

		// The listener's returned value is shown rather than a local sum, so the view matches the
		// controller's clamped value.
		value	= callOnClickListener(dataType, value);

		switch(dataType) {
			case DATA_TYPE_RPM:
				setRpm(value);
				break;
			case DATA_TYPE_HEART_RATE:
				setHeartRate(value);
				break;
		}
	}

	private int callOnClickListener(int dataType, int value)
	{
		OnButtonClickListener	listener	= _listener;

		if(listener == null) {
			// With no listener, -1 is returned and onLongPress displays it.
			return -1;
		}

		return listener.onButtonClick(this, dataType, value);
	}

	/**
	 * Implementations apply the signed step for the given data type and return the value to
	 * display.
	 */
	public interface	OnButtonClickListener
	{
		public int onButtonClick(HardwareDebugView view, int dataType, int value);
	}

}
