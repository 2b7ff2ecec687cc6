/*
 * Collects input entries, each add method returning the entry's index for later value reads. start
 * asks the popover to show the dialog, and the popover builds it through createPopoverView. Each
 * Entry inflates its own row and keeps its current value in its own fields, with view listeners
 * writing changes back. Value getters, isValueChanged and resetValue therefore work on those
 * fields, not on the views. updateLine pushes the field values back into the row, and closing goes
 * through finish, which asks the activity's OnFinishListener.
 */
package jp.co.altenor.bu01a.input;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.input.data.InputSliderData;
import jp.co.altenor.bu01a.input.data.step.InputFloatStepData;
import jp.co.altenor.bu01a.input.data.step.InputIntegerStepData;
import jp.co.altenor.bu01a.input.data.step.InputStepData;
import jp.co.altenor.lib.app.popover.PopoverController;
import jp.co.altenor.lib.app.popover.PopoverDialogFragment;
import jp.co.altenor.lib.lang.PrimitiveTextConverter;
import jp.co.altenor.lib.lang.StringTool;
import jp.co.altenor.lib.util.MethodLog;

/**
 * 入力ダイアログを一つ表示します。追加された入力（整数・小数・列挙・文字列・真偽）からInputViewを作り、ポップオーバーで表示します。
 * 決定・キャンセルでは、表示しているActivity（OnFinishListener）のonFinishを呼び、trueが返れば閉じます。
 * ボタンの無い入力は、外側のタッチで確定します。
 * コントローラはダイアログのリソースに保持されるので、Activityが再生成されても入力中の値ごと引き継がれます。
 */
public class InputController implements PopoverController.PopoverCreater
{
	/**
	 * 入力の終了を受け取るリスナー。表示しているActivityが実装します。
	 */
	public interface OnFinishListener
	{
		/**
		 * @param controller 入力コントローラ
		 * @param isCanceled キャンセルの場合はtrue
		 * @return 閉じる場合はtrue、開いたままにする場合はfalse
		 */
		public boolean onFinish(InputController controller, boolean isCanceled);
	}

	/**
	 * 決定・キャンセルなどのボタンを作ります。InputViewに登録したボタンが働きます。
	 */
	public static abstract class InputButtonsController
	{
		public abstract View createButtonsView(Context context, InputView inputView);
	}

	/**
	 * Kind codes decide which Entry fields hold the value and how createLine and updateLine build
	 * and refresh the row.
	 */
	private static final int KIND_INTEGER = 0;
	private static final int KIND_FLOAT = 1;
	private static final int KIND_ENUM = 2;
	private static final int KIND_STRING = 3;
	private static final int KIND_BOOLEAN = 4;

	private String _title;
	private int _tag;
	/**
	 * The position in this list is the index returned by the add methods and taken by every
	 * AtIndex method.
	 */
	private ArrayList<Entry> _entries = new ArrayList<Entry>();
	private String _okButtonTitle;
	private String _cancelButtonTitle;
	private InputButtonsController _buttonsController;
	/**
	 * setTitle and resetValue treat a non-null view from this popover as the dialog being on
	 * screen.
	 */
	private PopoverController _popover = new PopoverController();

	protected InputController(String title)
	{
		_title = title;
	}

	/**
	 * 入力コントローラを作成
	 * @param res リソース
	 * @param titleResId タイトルの文字列リソースID
	 * @return InputController
	 */
	public static InputController create(Resources res, int titleResId)
	{
		// The title string is resolved once here; later changes go through setTitle.
		return new InputController(res.getString(titleResId));
	}

	// ---------- getter/setter
	/**
	 * タイトルの設定（表示中でもよい）
	 * @param title
	 */
	public void setTitle(String title)
	{
		_title = title;

		InputView view = (InputView)_popover.getView();
		if (view != null) {
			view.setTitle(title);
		}
	}

	public int getIntTag()
	{
		return _tag;
	}

	public void setIntTag(int tag)
	{
		_tag = tag;
	}

	/**
	 * 入力ごとのTagの設定
	 * @param index 入力の番号
	 * @param tag
	 */
	public void setIntTagAtIndex(int index, int tag)
	{
		// As with every AtIndex method, an index that no add method returned makes ArrayList.get
		// throw IndexOutOfBoundsException.
		_entries.get(index)._tag = tag;
	}

	/**
	 * 入力の行のレイアウトを指定します。レイアウトにはR.id.title、R.id.captionView、R.id.valueなど、その種類の既定の行と同じIDのViewを置きます。
	 * @param index 入力の番号
	 * @param layoutResId レイアウトリソースID
	 */
	public void setCustomLayoutId(int index, int layoutResId)
	{
		// Read only when createLine inflates the row, so it must be set before start to have any
		// effect.
		_entries.get(index)._layoutId = layoutResId;
	}

	/**
	 * 決定ボタンの文字列の設定。文字列の無いボタンは表示しません。
	 */
	public void setOKButtonTitle(Resources res, int resId)
	{
		_okButtonTitle = res.getString(resId);
	}

	/**
	 * キャンセルボタンの文字列の設定。文字列の無いボタンは表示しません。
	 */
	public void setCancelButtonTitle(Resources res, int resId)
	{
		_cancelButtonTitle = res.getString(resId);
	}

	/**
	 * ボタンを作るコントローラの設定。設定した場合は、決定・キャンセルボタンの文字列を使いません。
	 */
	public void setButtonsController(InputButtonsController controller)
	{
		_buttonsController = controller;
	}

	/**
	 * 表示しているActivityを取得
	 * @return FragmentActivity（表示していない場合はnull）
	 */
	protected FragmentActivity getActivity()
	{
		PopoverDialogFragment fragment = _popover.getFragment();
		return (fragment != null) ? fragment.getActivity() : null;
	}

	private boolean hasButtons()
	{
		// Any one of the three is enough, even when only one titled button would be shown.
		return (_buttonsController != null || _okButtonTitle != null || _cancelButtonTitle != null);
	}

	// ---------- 入力の追加
	/**
	 * 整数の入力を追加します。値は増減ボタンとスライダーで変え、min～maxの外には出られません。
	 * @param title タイトル（null:無し）
	 * @param caption 説明（null:無し）
	 * @param format converterが無い場合の表示書式（null:そのまま）
	 * @param value 値
	 * @param min 最小値
	 * @param max 最大値
	 * @param converter 値の表示文字列への変換（null可）
	 * @param sliderData スライダー（null:無し）
	 * @param stepData 増減ボタン（null:無し）
	 * @return 入力の番号。負の場合は追加していない
	 */
	public int addAutomaticIntegerInput(String title, String caption, String format, int value, int min, int max,
			PrimitiveTextConverter converter, InputSliderData sliderData, InputIntegerStepData stepData)
	{
		// Equal bounds are accepted; the slider is then hidden, because getSliderPositions returns
		// 0 for an empty range.
		if (min > max) {
			MethodLog.e("範囲(%d～%d)が不当", min, max);
			return -1;
		}

		Entry entry = new Entry(KIND_INTEGER, title, caption, R.layout.view_input_number_line);
		entry._format = format;
		entry._converter = converter;
		entry._sliderData = sliderData;
		entry._integerStepData = stepData;
		entry._min = min;
		entry._max = max;
		// Current and initial values start equal, which isValueChanged and resetValue depend on.
		entry._int = entry._initialInt = value;

		return addEntry(entry);
	}

	/**
	 * 小数の入力を追加します。値は増減ボタンとスライダーで変え、min～maxの外には出られません。
	 * @return 入力の番号。負の場合は追加していない
	 * @see #addAutomaticIntegerInput
	 */
	public int addAutomaticFloatInput(String title, String caption, String format, float value, float min, float max,
			PrimitiveTextConverter converter, InputSliderData sliderData, InputFloatStepData stepData)
	{
		if (min > max) {
			MethodLog.e("範囲(%f～%f)が不当", min, max);
			return -1;
		}

		Entry entry = new Entry(KIND_FLOAT, title, caption, R.layout.view_input_number_line);
		entry._format = format;
		entry._converter = converter;
		entry._sliderData = sliderData;
		entry._floatStepData = stepData;
		entry._floatMin = min;
		entry._floatMax = max;
		entry._float = entry._initialFloat = value;

		return addEntry(entry);
	}

	/**
	 * 選択肢から一つを選ぶ入力を追加します。値は選んだ番号です（getIntegerValueAtIndex）。
	 * @param items 選択肢
	 * @param selectedIndex 選択中の番号
	 * @param count 表示する選択肢の数
	 * @return 入力の番号。負の場合は追加していない
	 */
	public int addEnumInput(String title, String caption, String[] items, int selectedIndex, int count)
	{
		if (items == null) {
			return -1;
		}

		Entry entry = new Entry(KIND_ENUM, title, caption, R.layout.view_input_enum_line);
		entry._items = items;
		// Number of radio buttons shown, capped by the array length. With 5 items, count 3 gives 3
		// buttons and count 8 gives 5.
		entry._max = Math.min(count, items.length);
		// An index outside the shown buttons leaves no button checked, because updateLine then
		// clears the group.
		entry._int = entry._initialInt = selectedIndex;

		return addEntry(entry);
	}

	/**
	 * 文字列の入力を追加します。
	 * @param inputType EditTextのinputType（129:パスワード）
	 * @param caption 説明（null:無し）
	 * @param value 値（null:空）
	 * @param hint 空の時に表示する文字列（null:無し）
	 * @return 入力の番号
	 */
	public int addStringInput(int inputType, String caption, String value, String hint)
	{
		// Passes a null title, so the row's title view is hidden.
		Entry entry = new Entry(KIND_STRING, null, caption, R.layout.view_input_string_line);
		entry._inputType = inputType;
		entry._hint = hint;
		entry._text = entry._initialText = value;

		return addEntry(entry);
	}

	/**
	 * オン・オフの入力を追加します。
	 * @param label チェックボックスの文字列
	 * @param value 値
	 * @return 入力の番号
	 */
	public int addAutomaticBooleanInput(String title, String caption, String label, boolean value)
	{
		Entry entry = new Entry(KIND_BOOLEAN, title, caption, R.layout.view_input_boolean_line);
		// The checkbox label reuses the _hint field.
		entry._hint = label;
		entry._int = entry._initialInt = value ? 1 : 0;

		return addEntry(entry);
	}

	private int addEntry(Entry entry)
	{
		_entries.add(entry);
		return _entries.size() - 1;
	}

	// ---------- 値
	/**
	 * 整数の値を取得します。列挙では選んだ番号、小数では四捨五入した値です。
	 */
	public int getIntegerValueAtIndex(int index)
	{
		Entry entry = _entries.get(index);
		// Rounded with Math.round, so 2.5 gives 3 and -2.5 gives -2.
		return (entry._kind == KIND_FLOAT) ? Math.round(entry._float) : entry._int;
	}

	public float getFloatValueAtIndex(int index)
	{
		Entry entry = _entries.get(index);
		// Integer, enum and boolean values come back widened from _int; for example, a checked box
		// gives 1.0.
		return (entry._kind == KIND_FLOAT) ? entry._float : entry._int;
	}

	public boolean getBooleanValueAtIndex(int index)
	{
		return _entries.get(index)._int != 0;
	}

	public String getStringValueAtIndex(int index)
	{
		return _entries.get(index)._text;
	}

	/**
	 * いずれかの値が最初の値から変わっていればtrue
	 */
	public boolean isValueChanged()
	{
		for (Entry entry : _entries) {
			// All three fields are compared for every kind. The fields a kind does not use keep
			// equal current and initial values, so only the field in use decides.
			if (entry._int != entry._initialInt || entry._float != entry._initialFloat || !StringTool.equals(entry._text, entry._initialText)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 全ての値を最初の値に戻します（表示中でもよい）。
	 */
	public void resetValue()
	{
		for (Entry entry : _entries) {
			entry._int = entry._initialInt;
			entry._float = entry._initialFloat;
			entry._text = entry._initialText;

			// Rows exist only while the dialog is shown. updateLine(true) also moves each slider
			// to the restored value.
			if (_popover.getView() != null) {
				entry.updateLine(true);
			}
		}
	}

	// ---------- 表示
	/**
	 * 入力ダイアログを表示します。
	 * @param activity 表示するActivity。入力の終了はこのActivity（再生成後は新しいActivity）が受け取ります
	 * @return 表示した場合はtrue。入力が無い場合と、表示済みの場合はfalse
	 */
	public boolean start(FragmentActivity activity)
	{
		// A false result from startWithDialog also returns false, before the cancelable flag is
		// set.
		if (_entries.isEmpty() || !_popover.startWithDialog(activity, this, null)) {
			return false;
		}

		// ボタンのある入力は、ボタン以外では閉じない
		_popover.getFragment().setCancelable(!hasButtons());

		return true;
	}

	/**
	 * 入力を終えます。表示しているActivityのonFinishがtrueを返せば閉じます。
	 * @param isCanceled キャンセルの場合はtrue
	 */
	protected void finish(boolean isCanceled)
	{
		FragmentActivity activity = getActivity();
		boolean isClosed = true;

		// A null activity, or one without OnFinishListener, only logs a warning, and the dialog
		// still closes.
		if (activity instanceof OnFinishListener) {
			isClosed = ((OnFinishListener)activity).onFinish(this, isCanceled);
		} else {
			MethodLog.w("no listener for the input tag %d", _tag);
		}

		// A listener that returns false keeps the dialog open with its current values for more
		// input.
		if (isClosed) {
			_popover.hide();
		}
	}

	/**
	 * InputViewに登録されたその他のボタンが押された時に呼ばれます。
	 * @param button 押されたボタン
	 */
	protected void onOtherButtonClick(View button)
	{
	}

	/**
	 * InputViewが表示された時に呼ばれます。ボタンの無い入力では、外側のタッチで確定し、Backキーでキャンセルします。
	 */
	void viewAttached()
	{
		PopoverDialogFragment fragment = _popover.getFragment();
		Dialog dialog = (fragment != null) ? fragment.getDialog() : null;

		// Only dialogs without buttons get these handlers. With buttons, start made the dialog
		// non-cancelable, so input ends only through the buttons.
		if (dialog != null && !hasButtons()) {
			// The built-in cancel on outside touch is turned off, so the touch listener below
			// confirms instead of cancelling.
			dialog.setCanceledOnTouchOutside(false);
			dialog.getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					// Only the press is judged; moves and releases pass through.
					if (event.getAction() != MotionEvent.ACTION_DOWN) return false;
					// Touches inside the decor view's bounds go on to the dialog's own views. A
					// press outside them, e.g. at x -1, confirms.
					if (event.getX() >= 0 && event.getY() >= 0 && event.getX() <= v.getWidth() && event.getY() <= v.getHeight()) return false;
					finish(false);
					return true;
				}
			});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface d)
				{
					// Any other cancel of the dialog counts as confirming, not cancelling.
					finish(false);
				}
			});
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
			{
				@Override
				public boolean onKey(DialogInterface d, int keyCode, KeyEvent event)
				{
					if (keyCode != KeyEvent.KEYCODE_BACK) return false;
					// Both the press and the release of Back are consumed, so the dialog's default
					// cancel never runs; input ends as cancelled on the release.
					if (event.getAction() == KeyEvent.ACTION_UP) finish(true);
					return true;
				}
			});
		}
	}

	// ---------- PopoverController.PopoverCreater
	@Override
	public View createPopoverView(Context context, PopoverController controller)
	{
		// Each call inflates fresh rows, and each new row replaces the previous _line of its
		// entry.
		InputView inputView = InputView.create(context, this);
		inputView.setTitle(_title);

		LayoutInflater inflater = LayoutInflater.from(context);
		ViewGroup lines = inputView.getLinesFrame();
		for (Entry entry : _entries) {
			lines.addView(entry.createLine(inflater, lines));
		}

		ViewGroup buttonsFrame = inputView.getButtonsFrame();
		if (_buttonsController != null) {
			// A custom buttons controller takes precedence, and the OK and cancel titles are then
			// ignored.
			buttonsFrame.addView(_buttonsController.createButtonsView(context, inputView));
		} else if (hasButtons()) {
			LinearLayout buttons = new LinearLayout(context);
			buttonsFrame.addView(buttons);

			// Cancel is added first, so in the horizontal row it sits to the left of OK.
			if (_cancelButtonTitle != null) {
				inputView.registerCancelButton(addButton(buttons, _cancelButtonTitle));
			}
			if (_okButtonTitle != null) {
				inputView.registerOKButton(addButton(buttons, _okButtonTitle));
			}
		}

		return inputView;
	}

	private static Button addButton(LinearLayout buttons, String title)
	{
		Button button = new Button(buttons.getContext());
		button.setText(title);
		// Zero width with weight 1 splits the row evenly between the buttons.
		buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

		return button;
	}

	/**
	 * 入力一つ分の設定と値、その行のView。整数・列挙・真偽の値は_int、小数は_float、文字列は_textに持ちます。
	 */
	private static class Entry
	{
		private int _kind;
		private String _title;
		private String _caption;
		private int _layoutId;
		private int _tag;

		private String _format;
		private PrimitiveTextConverter _converter;
		private InputSliderData _sliderData;
		private InputIntegerStepData _integerStepData;
		private InputFloatStepData _floatStepData;
		private String[] _items;
		private int _inputType;
		private String _hint;						// 文字列の空欄に出す文字列。真偽ではチェックボックスの文字列

		/**
		 * _min and _max bound integers. For enums, _max is the number of shown items and _min
		 * stays 0.
		 */
		private int _min, _max, _int, _initialInt;
		private float _floatMin, _floatMax, _float, _initialFloat;
		private String _text, _initialText;

		/**
		 * Row built by the latest createLine; updateLine and the step and slider helpers find
		 * child views through it.
		 */
		private View _line;

		Entry(int kind, String title, String caption, int layoutId)
		{
			_kind = kind;
			_title = title;
			_caption = caption;
			_layoutId = layoutId;
		}

		/**
		 * A null text hides the view, and a layout without that id is skipped, so custom layouts
		 * may leave out title or caption.
		 */
		private static void setText(View line, int id, String text)
		{
			TextView textView = (TextView)line.findViewById(id);
			if (textView != null) {
				textView.setText(text);
				textView.setVisibility((text != null) ? View.VISIBLE : View.GONE);
			}
		}

		View createLine(LayoutInflater inflater, ViewGroup parent)
		{
			_line = inflater.inflate(_layoutId, parent, false);
			setText(_line, R.id.title, _title);
			setText(_line, R.id.captionView, _caption);

			switch (_kind) {
			case KIND_INTEGER:
			case KIND_FLOAT:
				setupNumberLine();
				break;

			case KIND_ENUM:
			{
				RadioGroup group = (RadioGroup)_line.findViewById(R.id.value);
				// _max never exceeds items.length, so _items[i] is always in range.
				for (int i = 0; i < _max; i++) {
					final int index = i;
					RadioButton button = new RadioButton(inflater.getContext());
					button.setText(_items[i]);
					button.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Only the field changes here; the radio group shows the check itself.
							_int = index;
						}
					});
					group.addView(button);
				}
				break;
			}

			case KIND_STRING:
			{
				EditText editText = (EditText)_line.findViewById(R.id.value);
				editText.setInputType(_inputType);
				editText.setHint(_hint);
				editText.setText(_text);
				editText.addTextChangedListener(new TextWatcher()
				{
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after)
					{
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count)
					{
					}

					@Override
					public void afterTextChanged(Editable s)
					{
						// Keeps _text in step with every edit, including those made through
						// setText.
						_text = s.toString();
					}
				});
				break;
			}

			case KIND_BOOLEAN:
			{
				CheckBox checkBox = (CheckBox)_line.findViewById(R.id.value);
				checkBox.setText(_hint);
				checkBox.setChecked(_int != 0);
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
						_int = isChecked ? 1 : 0;
					}
				});
				break;
			}
			}

			// Pushes the stored value into the new row; for example, it checks the preselected
			// radio button and places the slider.
			updateLine(true);

			return _line;
		}

		private void setupNumberLine()
		{
			// Level 0 drives the first minus and plus pair, level 1 the second pair.
			InputStepData stepData = (_kind == KIND_FLOAT) ? _floatStepData : _integerStepData;
			setupStepButton(R.id.minusButton, 0, false, stepData);
			setupStepButton(R.id.plusButton, 0, true, stepData);
			setupStepButton(R.id.minusButton2, 1, false, stepData);
			setupStepButton(R.id.plusButton2, 1, true, stepData);

			setText(_line, R.id.unit, (_sliderData != null) ? _sliderData.getUnit() : null);

			SeekBar slider = (SeekBar)_line.findViewById(R.id.slider);
			int positions = getSliderPositions();
			// Missing slider data or an empty range hides the slider, and no listener is attached.
			if (positions <= 0) {
				slider.setVisibility(View.GONE);
				return;
			}

			// Progress then runs from 0 to positions inclusive and maps linearly onto min to max.
			slider.setMax(positions);
			slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
					// setProgress called from updateLine reports fromUser false and is ignored, so
					// it cannot overwrite the value with a rounded slider position.
					if (fromUser) {
						setSliderProgress(progress);
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar)
				{
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar)
				{
				}
			});
		}

		private void setupStepButton(int id, final int level, final boolean isPlus, InputStepData stepData)
		{
			Button button = (Button)_line.findViewById(id);
			// Hidden buttons get no tag, and that is how updateLine skips them.
			if (stepData == null || level >= stepData.getCount()) {
				button.setVisibility(View.GONE);
				return;
			}

			button.setText(stepData.getButtonTextAtIndex(level, isPlus));
			// The tag holds the level and a sign of +1 or -1, so updateLine can check again
			// whether this button may step.
			button.setTag(new int[] { level, isPlus ? 1 : -1 });
			button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (step(level, isPlus)) {
						updateLine(true);
					}
				}
			});
		}

		private int getSliderPositions()
		{
			// Returning zero for an empty range keeps setSliderProgress and updateLine from
			// dividing by zero.
			boolean isEmpty = (_kind == KIND_FLOAT) ? (_floatMax <= _floatMin) : (_max <= _min);
			return (_sliderData != null && !isEmpty) ? _sliderData.getCount() : 0;
		}

		/**
		 * 増減ボタンで値を変えます。範囲の外に出る場合は受け付けません。
		 * @return 変えた場合はtrue
		 */
		private boolean step(int level, boolean isPlus)
		{
			if (!canStep(level, isPlus)) {
				return false;
			}

			if (_kind == KIND_FLOAT) {
				float step = _floatStepData.getStepAtIndex(level);
				// canStep lets a float result go up to a thousandth of a step past the range, so
				// the result is clamped onto min or max here.
				_float = Math.max(_floatMin, Math.min(_floatMax, _float + (isPlus ? step : -step)));
			} else {
				int step = _integerStepData.getStepAtIndex(level);
				// No clamp is needed, because canStep has already rejected any integer result
				// outside min to max.
				_int += (isPlus ? step : -step);
			}

			return true;
		}

		private void setSliderProgress(int progress)
		{
			int positions = getSliderPositions();
			if (_kind == KIND_FLOAT) {
				_float = (float)(_floatMin + (double)(_floatMax - _floatMin) * progress / positions);
			} else {
				// The product is computed as a long and divided with truncation. For example, min
				// 0, max 10, 4 positions and progress 1 give 10*1/4 = 2.
				_int = _min + (int)((long)(_max - _min) * progress / positions);
			}

			// false keeps the slider where the user dragged it instead of snapping it to the
			// truncated value.
			updateLine(false);
		}

		/**
		 * 値の表示を更新します。増減ボタンは、範囲の外に出る段を無効にします。
		 * @param isSliderUpdated スライダーの位置も更新する場合はtrue
		 */
		void updateLine(boolean isSliderUpdated)
		{
			switch (_kind) {
			case KIND_INTEGER:
			case KIND_FLOAT:
				break;

			case KIND_ENUM:
			{
				RadioGroup group = (RadioGroup)_line.findViewById(R.id.value);
				if (_int >= 0 && _int < group.getChildCount()) {
					((RadioButton)group.getChildAt(_int)).setChecked(true);
				} else {
					// Out-of-range indexes, such as -1, show no selection.
					group.clearCheck();
				}
				return;
			}

			case KIND_STRING:
			{
				EditText editText = (EditText)_line.findViewById(R.id.value);
				String text = _text;
				// setText runs only when the box differs from the field, and a null field counts
				// as equal to an empty box.
				if (!StringTool.equals(editText.getText().toString(), (text != null) ? text : "")) {
					editText.setText(text);
					// setText fires afterTextChanged, which would store "" for a null value.
					// Restoring the previous field keeps isValueChanged from seeing a change.
					_text = text;
				}
				return;
			}

			case KIND_BOOLEAN:
				((CheckBox)_line.findViewById(R.id.value)).setChecked(_int != 0);
				return;
			}

			String text;
			if (_kind == KIND_FLOAT) {
				// The converter wins over the format, and the format wins over plain
				// Float.toString.
				text = (_converter != null) ? _converter.convertFloat(_float) : ((_format != null) ? StringTool.format(_format, _float) : Float.toString(_float));
			} else {
				text = (_converter != null) ? _converter.convertInteger(_int) : ((_format != null) ? StringTool.format(_format, _int) : Integer.toString(_int));
			}
			((TextView)_line.findViewById(R.id.value)).setText(text);

			for (int id : new int[] { R.id.minusButton, R.id.plusButton, R.id.minusButton2, R.id.plusButton2 }) {
				View button = _line.findViewById(id);
				int[] levelSign = (int[])button.getTag();
				if (levelSign != null) {
					// A step that would leave the range disables its button, e.g. value 95 with
					// step 10 and max 100.
					button.setEnabled(canStep(levelSign[0], levelSign[1] > 0));
				}
			}

			int positions = getSliderPositions();
			// Example: value 30 in 0 to 100 with 10 positions gives progress 3.
			if (isSliderUpdated && positions > 0) {
				double ratio = (_kind == KIND_FLOAT) ? (_float - _floatMin) / (_floatMax - _floatMin) : (double)(_int - _min) / (_max - _min);
				((SeekBar)_line.findViewById(R.id.slider)).setProgress((int)Math.round(ratio * positions));
			}
		}

		/**
		 * 増減ボタンの段で、範囲の中に留まるかどうか
		 */
		private boolean canStep(int level, boolean isPlus)
		{
			if (_kind == KIND_FLOAT) {
				// 小数の誤差は、段の1/1000まで範囲内とみなす（stepで端にそろえる）
				float step = _floatStepData.getStepAtIndex(level);
				float value = _float + (isPlus ? step : -step);
				// With step 0.1 and max 1.0, a sum that rounding puts slightly above 1.0 is still
				// accepted up to 1.0001, and step then clamps it to 1.0.
				return (value >= _floatMin - step / 1000 && value <= _floatMax + step / 1000);
			} else {
				int step = _integerStepData.getStepAtIndex(level);
				int value = _int + (isPlus ? step : -step);
				// Only whole steps are allowed: 95 with step 10 and max 100 cannot move up to 100.
				return (value >= _min && value <= _max);
			}
		}
	}
}
