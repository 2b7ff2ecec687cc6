/*
 * Draws the content of one graph cell for the style chosen by the main or sub vertical calculator.
 * Depending on the style, it draws program torque as rectangles and slanted strips, power-test
 * program pairs, a decimated line of measured values, or a heart-rate line. Environment, data and
 * program notifications set either a full redraw or an append draw. `resetPrev` clears the resume
 * state after `init`, `setup` and every redraw request, so the next `doDraw` starts over from the
 * cell start. Between append draws, the measured-value line and the heart-rate drawer keep their
 * last index, last time and column extremes in fields, so each append continues where the previous
 * draw stopped.
 */
package jp.co.altenor.bu01a.graph.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.CalcTool;
import jp.co.altenor.bu01a.data.list.CalorieDataList;
import jp.co.altenor.bu01a.data.list.HeartRateDataList;
import jp.co.altenor.bu01a.data.list.RevolutionDataList;
import jp.co.altenor.bu01a.data.list.TorqueDataList;
import jp.co.altenor.bu01a.data.program.data.ProgramData;
import jp.co.altenor.bu01a.data.program.list.ProgramDataList;
import jp.co.altenor.bu01a.data.program.list.assistant.PowerTestAssistantData;
import jp.co.altenor.bu01a.data.program.list.assistant.PowerTestProgramAssistantList;
import jp.co.altenor.bu01a.data.program.list.assistant.ProgramAssistantList;
import jp.co.altenor.bu01a.graph.GraphResources;
import jp.co.altenor.bu01a.graph.calc.GraphVerticalCalculator;
import jp.co.altenor.bu01a.graph.calc.h.GraphHorizontalCalculator;
import jp.co.altenor.bu01a.graph.env.GraphCellEnv;
import jp.co.altenor.bu01a.graph.env.GraphEnv;
import jp.co.altenor.bu01a.graph.env.layer.GraphLayerEnv;

/**
 * グラフの中身のレイヤー。
 */
public class GraphContentLayer extends GraphLayer
{
	//----------------------------------------------------------------------------------------------
	// フィールド
	
	private GraphVerticalCalculator _vCalc;	///< このレイヤーが担当する垂直方向のスケール計算。
	/**
	 * Copied from the calculator's gauge environment set in `setModifyEnvironments`; selects the
	 * drawing branch in `doDraw`, `doAppendDraw` and the paint lookups.
	 */
	private int	_style;						///< このレイヤー構築に使用したスタイル。
	/**
	 * Holds either -1 or the value of `_style`, so `_style == _progStyle` is the test used
	 * throughout for "the program list drives this style".
	 */
	private int _progStyle;					///< プログラムデータがあるスタイル。存在しない場合は-1。
	/**
	 * Derived from `_style` by `GraphEnv.convertRelatedStyleToDataTypeMask`; `tellAppendData` only
	 * reacts to bits that overlap it.
	 */
	private int _dataMask;					///< このレイヤーが再描画すべきデータ種別のマスク。
	/**
	 * Set by `doDrawHeartRateCommon` before each fetch and cleared by `receiveHeartRate` once it
	 * issues a `moveTo`, so a new path or a gap after a fatal connection state starts a fresh
	 * subpath.
	 */
	private boolean	_isResetPosition;		///< 更新開始位置の再指定が必要かどうか。
	/**
	 * Raised by `setNeedsAppendDraw` and cleared only through `resetNeedsAppendDraw`.
	 */
	private boolean _isNeedsAppendDraw;		///< 追加描画が必要の有無。

	private HeartRateDrawer _hrDrawer;		///< 心拍数描画器。

	/* 以下、トルク/回転数/カロリー/仕事量の推移の処理のための変数 */
	private int	_lastIndex;			///< 前回描画した最後のインデックス。未描画の場合は-1。
	/**
	 * Together with `_maxYPos`, tracks the rounded Y range already drawn in the current integer X
	 * column. Both persist across append draws so a resumed run keeps the same column bounds.
	 */
	private int _minYPos;			///< 同一X座標内の最小Y座標。
	private int _maxYPos;			///< 同一X座標内の最大Y座標。

	//----------------------------------------------------------------------------------------------
	// メソッド
	
	/**
	 * 新しいインスタンスを作成して返す。
	 * @param context			コンテキスト。
	 */
	public GraphContentLayer(Context context)
	{
		super(context);
	}

	//----------------------------------------------------------------------------------------------
	// 各種処理
	
	/**
	 * 初期化し、描画用の値をリセットする。
	 */
	@Override
	protected void init(GraphLayerEnv layerEnv, GraphResources graphResources)
	{
		super.init(layerEnv, graphResources);
	
		// Base initialisation comes first; the resume state is then cleared so the first draw
		// starts from the cell start.
		resetPrev();
	}
	
	//----------------------------------------------------------------------------------------------
	
	/**
	 * セル環境を設定し、描画用の値をリセットする。
	 */
	@Override
	public void setup(GraphCellEnv cellEnv)
	{
		super.setup(cellEnv);

		// A new cell environment changes the time and index range, so the previous resume index
		// and column bounds no longer apply.
		resetPrev();
	}
	
	/**
	 * アシストの値をリセットする。
	 */
	private void resetPrev()
	{
		// The heart-rate drawer is created lazily in `doDraw` or `doAppendDraw`, so it may not
		// exist yet.
		if (_hrDrawer != null)
			_hrDrawer.reset();

		// -1 tells `doDrawRevolution` to recompute its start index from the cell start time
		// instead of resuming.
		_lastIndex = -1;
		_minYPos = Integer.MIN_VALUE;
		_maxYPos = Integer.MIN_VALUE;
	}

	//----------------------------------------------------------------------------------------------
	
	/**
	 * 追加描画が必要かどうかを返す。
	 * @return					追加描画が必要な場合にtrue。
	 */
	@Override
	public boolean isNeedsAppendDraw()
	{
		return _isNeedsAppendDraw;
	}

	/**
	 * 追加描画が必要な状態にする。
	 */
	private void setNeedsAppendDraw()
	{
		// `invalidate` runs only on the false-to-true transition, so repeated data notifications
		// before the next draw do not invalidate again.
		if (_isNeedsAppendDraw == false)
			invalidate();

		_isNeedsAppendDraw = true;
	}

	/**
	 * 追加描画が必要な状態を終了させる。
	 */
	@Override
	protected void resetNeedsAppendDraw()
	{
		_isNeedsAppendDraw = false;
	}

	//----------------------------------------------------------------------------------------------

	/**
	 * 環境変更時に通知される。
	 */
	@Override
	public void tellModifyEnvironments(int notifiedDataTypeMask)
	{
		boolean isSub = getLayerEnv().isSub();

		// Bit 0x10 always triggers a refresh. Otherwise a sub layer reacts to bits 0x4 or 0x8
		// (mask 12) and a main layer to bits 0x1 or 0x2 (mask 3). Both branches lead to the same
		// call.
		if ((notifiedDataTypeMask & 0x10) != 0)
			setModifyEnvironments(isSub);
		else if ((notifiedDataTypeMask & ((isSub) ? 12 : 3)) != 0)
			setModifyEnvironments(isSub);
	}

	/**
	 * 描画種別変更時に実行される。
	 * 変数を設定し、再描画を要求する。
	 * @param isSub				サブグラフかどうか。
	 */
	private void setModifyEnvironments(boolean isSub)
	{
		GraphEnv graphEnv = getGraphEnv();
		
		// 変数を設定。
		_vCalc = (isSub) ? graphEnv.getSubCalculator() : graphEnv.getMainCalculator();
		// The style, data mask and program style are all recomputed here, so each of them follows
		// whichever calculator was just picked.
		_style = _vCalc.getGaugeEnvSet().getStyle();
		_dataMask = GraphEnv.convertRelatedStyleToDataTypeMask(_style);

		// プログラムデータがあるスタイルを設定。
		_progStyle = -1;
		
		ProgramDataList programDataList = graphEnv.getProgramDataList();

		// Without a program list `_progStyle` stays -1, and every style falls back to
		// measured-value drawing.
		if (programDataList != null)
		{
			int programType = -1;
			
			// Styles 0 and 1 correspond to program type 0 and style 3 to program type 1. Any other
			// style leaves `programType` at -1, so no program is drawn for it.
			switch(_style)
			{
			default:
				break;
				
			case 0:
			case 1:
				programType = 0;
				break;

			case 3:
				programType = 1;
				break;
			}

			// A program only replaces measured drawing when the list's own type matches; for
			// example, style 3 with a type-0 list keeps `_progStyle` at -1.
			if (programType != -1)
			{
				// プログラム種別がスタイルに対応する場合のみ。
				if (programDataList.getProgramType() == programType)
					_progStyle = _style;
			}
		}

		// 再描画が必要。
		setNeedsRedraw();
	}

	/**
	 * プログラムデータリスト更新時用の通知メソッド。
	 * 描画に関わるスタイルの場合だけ再描画要求。
	 */
	@Override
	public void tellUpdateProgramDataList()
	{
		// For a non-negative style, the two values match only when `setModifyEnvironments` found a
		// program list of the matching type, so program edits redraw only layers that draw the
		// program.
		if (_style == _progStyle)
			setNeedsRedraw();
	}

	//----------------------------------------------------------------------------------------------

	/**
	 * データ追加時に通知される。担当するデータ種別なら追加描画を要求する。
	 */
	@Override
	public void tellAppendData(int dataTypeMask)
	{
		// Data of types unrelated to the current style are ignored here, which keeps unrelated
		// layers from invalidating.
		if ((dataTypeMask & _dataMask) != 0)
			setNeedsAppendDraw();
	}

	/**
	 * 心拍数追加時に通知される。
	 */
	@Override
	public void tellAppendHeartRate(float currentTime)
	{
		// Only style 5 draws heart rate. Before the drawer exists, and after its reset sets the
		// last time to -1, any non-negative time requests an append draw.
		if (_style == 5)
		{
			// 心拍数スタイルの場合。
			if (_hrDrawer == null || _hrDrawer.isAppendDrawNeeded(currentTime) != false)
				setNeedsAppendDraw();
		}
	}

	//----------------------------------------------------------------------------------------------

	/**
	 * 再描画を要求し、描画用の値をリセットする。
	 */
	@Override
	public void setNeedsRedraw()
	{
		super.setNeedsRedraw();

		// Clearing the resume state after the base request makes the full draw rebuild the line
		// from the cell start instead of continuing from `_lastIndex`.
		resetPrev();
	}

	/**
	 * 描画要求時に呼ばれる。
	 * @param canvas			キャンバス。
	 */
	@Override
	protected void doDraw(Canvas canvas)
	{
		// Without a gauge environment set there is no vertical scale, so nothing is drawn.
		if (_vCalc.getGaugeEnvSet() == null)
			return;

		switch(_style)
		{
		default:
			break;

		case 0:
		case 1:
			// プログラムを描画する場合。
			if (_style == _progStyle)
			{
				GraphEnv graphEnv = getGraphEnv();
				// The program list taken from the assistant list decides the mode; in power-test
				// mode the assistant's power-test list supplies the pairs to draw.
				ProgramAssistantList programAssistantList = graphEnv.getProgramAssistantList();
				ProgramDataList programDataList = programAssistantList.getProgramDataList();

				// MODE_POWER_TEST draws the power-test program. Other modes draw the stepped/slanted
				// program.
				if (programDataList.getModeDelegate().getMode() == AppDefine.MODE_POWER_TEST)
					doDrawPowerTestProgram(canvas, programAssistantList.getPowerTestAssitantList());
				else
					doDrawSlantProgram(canvas, programDataList, getGraphResources().getStyledFillPaint(_style), 0.0f);
			}
			else
			{
				// For styles 0 and 1 without a matching program, the measured torque line is drawn
				// instead.
				doDrawRevolution(canvas);
			}
			break;
			
		case 3:
			// プログラムを描画する場合。
			if (_style == _progStyle)
			{
				doDrawSlantProgram(
					canvas
					, getGraphEnv().getProgramDataList()
					, getGraphResources().getStyledFillPaint(_style)
					, 0.0f
				);
			}
			else
			{
				doDrawRevolution(canvas);
			}
			break;
			
		case 2:
		case 4:
		case 6:
			doDrawRevolution(canvas);
			break;

		case 5:
			// Style 5 creates its drawer on first use; a full draw resets the drawer's state
			// before fetching.
			if (_hrDrawer == null)
				_hrDrawer = new HeartRateDrawer();

			_hrDrawer.doDrawHeartRate(canvas);
			break;
		}
	}

	//----------------------------------------------------------------------------------------------

	/**
	 * 追加描画要求時に呼ばれる。
	 * @param canvas			キャンバス。
	 */
	@Override
	protected void doAppendDraw(Canvas canvas)
	{
		if (_vCalc.getGaugeEnvSet() == null)
			return;

		switch(_style)
		{
		default:
			break;

		case 0:
		case 1:
			// For styles 0 and 1 the append path always extends the measured line through
			// `doDrawRevolution`, whether or not the full draw showed a program.
			doDrawRevolution(canvas);
			break;
			
		case 3:
			// For style 3 with a program the content does not depend on appended data, so no
			// append drawing happens.
			if (_style != _progStyle)
				doDrawRevolution(canvas);
			break;
				
		case 2:
		case 4:
		case 6:
			doDrawRevolution(canvas);
			break;

		case 5:
			if (_hrDrawer == null)
				_hrDrawer = new HeartRateDrawer();

			_hrDrawer.doAppendDrawHeartRate(canvas);
			break;
		}
	}

	//----------------------------------------------------------------------------------------------

	/**
	 * スタイルに応じたトルクの値を取得する。
	 * @param torque			トルクの値(キロポンド)。
	 * @param style				ゲージスタイル。
	 * @return					変換されたトルクの値。
	 */
	private float getConvertedTorque(float torque, int style)
	{
		// Only style 1 converts from kilopond to newton metres; every other style passes the
		// kilopond value through unchanged.
		return (style == 1) ? CalcTool.convertKpToNm(torque) : torque;
	}

	/**
	 * 斜線付き(斜線に挟まれた長方形の形)で塗りつぶす。
	 * @param canvas			キャンバス。
	 * @param programDataList	プログラムデータリスト。
	 * @param paint				ペイントオブジェクト。
	 * @param initialTorque		最初の位置の基準値になるトルク(キロポンド)。
	 *
	 */
	private void doDrawSlantProgram(Canvas canvas, ProgramDataList programDataList, final Paint paint, float initialTorque)
	{
		// The cell's start and end indices are used as program step indices here, and each step
		// spans the X range from its own index to the next one.
		final GraphCellEnv cellEnv = getCellEnv();
		final GraphHorizontalCalculator hCalc = cellEnv.getHorizontalCalculator();

		int startIndex = cellEnv.getStartIndex();
		int endIndex = cellEnv.getEndIndex();

		// A negative start or end index means the cell has nothing to show.
		if (startIndex < 0 || endIndex < 0)
			return;

		float leftPos = hCalc.calculatePositionAtDataIndex(cellEnv, startIndex);
		float leftYPos = 0.0f;

		// 斜線が含まれる場合は、直前のデータの値を始点にする。
		if (programDataList.isSlantContained())
		{
			// Step 0 has no predecessor, so the caller's `initialTorque` gives the left height. At
			// the only call sites this is 0.0f, so the first strip rises from zero.
			float torque = (startIndex == 0) ? initialTorque : programDataList.getProgramDataAtIndex(startIndex - 1).getKPTorque();
			leftYPos = _vCalc.calculatePositionWithValue(getConvertedTorque(torque, _style));	// 値をY座標に変換。
		}

		// All slanted strips collect into one path that is drawn once after the loop.
		Path slantPath = null;	/**< 斜線部分のパス。 */

		while(startIndex <= endIndex)
		{
			// Using index + 1 as the right edge makes adjacent steps share a border. Assigning
			// `leftPos = rightPos` at the end of the loop carries that edge forward.
			float rightPos = hCalc.calculatePositionAtDataIndex(cellEnv, startIndex + 1);
			ProgramData programData = programDataList.getProgramDataAtIndex(startIndex);
			float rightYPos = _vCalc.calculatePositionWithValue(getConvertedTorque(programData.getKPTorque(), _style));

			// A step that is not slanted, or whose height equals the previous height, becomes a
			// plain rectangle from y 0 to its own height. A zero height draws nothing.
			if (programData.isSlantEnabled() == false || rightYPos == leftYPos)
			{
				if (rightYPos != 0.0f)
					canvas.drawRect(leftPos, 0.0f, rightPos, rightYPos, paint);
			}
			else
			{
				// A slanted step adds a quadrilateral. For example, a previous height of 40 and a
				// current height of 80 give (left,0) to (left,40) to (right,80) to (right,0). The
				// step is skipped only when both heights are zero.
				if (rightYPos != 0.0f || leftYPos != 0.0f)
				{
					if (slantPath == null)
						slantPath = new Path();
	
					slantPath.moveTo(leftPos, 0.0f);
					slantPath.lineTo(leftPos, leftYPos);
					slantPath.lineTo(rightPos, rightYPos);
					slantPath.lineTo(rightPos, 0.0f);
					slantPath.lineTo(leftPos, 0.0f);
				}
			}

			leftPos = rightPos;
			leftYPos = rightYPos;

			startIndex++;
		}

		// The path stays null when no slanted step was found, so `drawPath` is only reached with
		// content.
		if (slantPath != null)
			canvas.drawPath(slantPath, paint);
	}

	/**
	 * パワーテストプログラムを再現する。
	 * @param canvas			キャンバス。
	 * @param list				パワーテストプログラムアシストリスト。
	 */
	private void doDrawPowerTestProgram(Canvas canvas, PowerTestProgramAssistantList list)
	{
		final GraphCellEnv cellEnv = getCellEnv();
		final GraphHorizontalCalculator hCalc = cellEnv.getHorizontalCalculator();
		final int startIndex = cellEnv.getStartIndex();
		final int endIndex = cellEnv.getEndIndex();

		if (startIndex < 0 || endIndex < 0)
			return;

		final GraphResources graphResources = getGraphResources();

		// `leftPos` is advanced in the loop header, so it is refreshed for odd indices as well
		// even though those are skipped.
		float leftPos = hCalc.calculatePositionAtDataIndex(cellEnv, startIndex);

		// Java integer division truncates toward zero. For example, start 6 with certain index 2
		// gives pair 2, and start 1 with certain index 2 gives 0.
		int pairIndex = (startIndex - list.getCertainDataIndex()) / 2;	// 偶数/奇数の関係。

		// Only even indices draw, each covering its own column and the following odd one.
		// `pairIndex` rises by one per drawn pair.
		for(int index = startIndex; index <= endIndex; index++, leftPos = hCalc.calculatePositionAtDataIndex(cellEnv, index))
		{
			// インデックスが偶数の時だけ描画させるようにする。その分ペア番号をインクリメントする。
			if ((index & 1) != 0)
				continue;

			float rightPos = hCalc.calculatePositionAtDataIndex(cellEnv, index + 1);
			PowerTestAssistantData pairAssistData = list.getAssistantDataAtIndex(index);

			// Pairs at or before the certain index (`pairIndex` ≤ 0) use the assistant's plain
			// torque with the normal style paint.
			if (pairIndex > 0)
			{
				int torqueAddCount = pairAssistData.getData().getPowerTestProgramData().getTorqueAddCount();
				// The colour is set directly on the returned paint object, so each branch below
				// assigns its own colour before drawing.
				Paint paint = graphResources.getModifingStyledFillPaint(_style);

				// ペア番号1の場合は段ごとに色を変えた複数段の長方形。それ以外は最終段のみを半透明で描く。
				if (pairIndex == 1)
				{
					float prevPosY = 0.0f;

					// Pair 1 stacks one rectangle per torque addition, each from the previous top
					// to the next expected torque. Stage 0 is opaque blue (0xff0000ff), stage 1 is
					// green and stage 2 is red.
					for(int index2 = 0; index2 < torqueAddCount; index2++)
					{
						// 段ごとに色を変える。
						paint.setColor(0xff000000 | (0xff << (index2 * 8)));

						float rightPosY = _vCalc.calculatePositionWithValue(getConvertedTorque(pairAssistData.getExpectedTorqueAtIndex(index2), _style));
						canvas.drawRect(leftPos, prevPosY, rightPos, rightPosY, paint);
						prevPosY = rightPosY;
					}
				}
				else
				{
					// ペア番号が大きいほど薄くする。
					int alpha = 0xc0 - pairIndex * 0x20;

					// The alpha falls by 0x20 per pair: pair 2 gives 0x80, pair 3 gives 0x60 and
					// pair 4 gives 0x40. From pair 5 on it is clamped at 0x40.
					if (alpha < 0x20 * 2)
						alpha = 0x20 * 2;	// 0.25f。

					// The RGB is white and only the alpha varies, so later pairs draw as fading
					// white bars up to their last expected torque.
					paint.setColor(alpha << 24 | 0xffffff);
	
					canvas.drawRect(leftPos, 0.0f, rightPos, _vCalc.calculatePositionWithValue(getConvertedTorque(pairAssistData.getExpectedTorqueAtIndex(torqueAddCount - 1), _style)), paint);
				}
			}
			else	// pairIndex <= 0。
			{
				canvas.drawRect(leftPos, 0.0f, rightPos, _vCalc.calculatePositionWithValue(getConvertedTorque(pairAssistData.getTorque(), _style)), graphResources.getStyledFillPaint(_style));
			}

			pairIndex++;
		}
	}

	//----------------------------------------------------------------------------------------------

	/**
	 * 回転数等描画用。
	 * @param canvas			キャンバス。
	 */
	private void doDrawRevolution(Canvas canvas)
	{
		final GraphCellEnv cellEnv = getCellEnv();
		final GraphEnv graphEnv = cellEnv.getGraphEnv();
		final RevolutionDataList rpmDataList = graphEnv.getRevolutionDataList();
		final int pedalingTime = rpmDataList.getTotalTime();
		// The cell start is first held in milliseconds. It is compared with the total recorded
		// time before being turned into a sample index.
		int startIndex = CalcTool.convertSecondToMillis(cellEnv.getStartTime());

		// When the recording ends before the cell starts, there is no sample to draw.
		if (pedalingTime < startIndex)
			return;	// この時点でアウト。

		final int unitTime = rpmDataList.getUnitTime();

		// When resuming, drawing starts again at the last index that produced a segment, so the
		// new path's `moveTo` lands on the old line's end. A fresh draw starts one sample early.
		// For example, 10 s with a 1000 ms unit gives index 9.
		if (_lastIndex >= 0)
			startIndex = _lastIndex;	// グラフを再構築しないなら繋ぎっぱなし計算。
		else
			startIndex = startIndex / unitTime - 1;	// 余分にずらして書き始めるから。

		if (startIndex < 0)
			startIndex = 0;

		int endTime = CalcTool.convertSecondToMillis(cellEnv.getEndTime());

		if (endTime > pedalingTime)
			endTime = pedalingTime;

		// Sample i stands for time (i + 1) × unitTime. For example, an end of 30000 ms with a 1000
		// ms unit gives index 29, clamped to the last stored sample.
		int endIndex = endTime / unitTime - 1;

		if (endIndex < 0)
			endIndex = 0;
		else
		{
			int dataCount = rpmDataList.getCount();
			
			if (endIndex >= dataCount)
				endIndex = dataCount - 1;
		}

		// Equal start and end indices, including a resume with no new samples, leave nothing to
		// connect.
		if (startIndex == endIndex)
			return;	// 描画する範囲が無い。

		// The vertical scale is picked from the layer side again here. Only the lists needed by
		// that style are fetched; the rest stay null.
		final GraphVerticalCalculator vCalc = getLayerEnv().isSub() ? graphEnv.getSubCalculator() : graphEnv.getMainCalculator();
		final int style = vCalc.getGaugeEnvSet().getStyle();

		final TorqueDataList torqueDataList;
		final ProgramAssistantList assistantList;
		final CalorieDataList calorieDataList;
		
		switch(style)
		{
		default:
			torqueDataList = null;
			assistantList = null;
			calorieDataList = null;
			break;
	
		case 0:
		case 1:
			torqueDataList = graphEnv.getTorqueDataList();
			assistantList = null;
			calorieDataList = null;
			break;
			
		case 3:
			torqueDataList = graphEnv.getTorqueDataList();
			assistantList = graphEnv.getProgramAssistantList();
			calorieDataList = null;
			break;
			
		case 4:
		case 6:
			torqueDataList = null;
			assistantList = null;
			calorieDataList = graphEnv.getCalorieDataList();
			break;
		}

		final GraphHorizontalCalculator hCalc = cellEnv.getHorizontalCalculator();
		final int intCanvasHeight = canvas.getHeight();
		float xPos = 0;
		float yPos = 0;
		Path path = null;	// パスが未定の場合。
		int index = startIndex;
		int intXPos;
		int intYPos;
		int lastIntXPos = Integer.MIN_VALUE;	// 絶対に発生しないであろう値を入れておく。
		// Index 9 with a 1000 ms unit gives 10000 ms, the time the sample belongs to. `startTime`
		// keeps it for closing the fill.
		int currentTime = index * unitTime + unitTime;	// 正しい時刻が欲しいのでこの時点で1unitTime加算。
		int startTime = currentTime;
		float time;
		float value;
		boolean isNecessaryModify = false;
		boolean isDrawLine = false;

		while(index <= endIndex)
		{
			time = CalcTool.convertMillisToSecond(currentTime);
			xPos = hCalc.calculatePositionAtTime(cellEnv, time);
			// Rounding maps samples into integer pixel columns. Moving into a new column always
			// adds a point and restarts the min/max bounds.
			intXPos = Math.round(xPos);

			// X座標が変わった場合は必ず線を引く。
			if (lastIntXPos != intXPos)
			{
				isDrawLine = true;
				lastIntXPos = intXPos;
			}
			else
				isDrawLine = false;

			switch(style)
			{
			default:
				value = 0.0f;
				break;

			case 2:
				value = rpmDataList.getRpmAtIndex(index);
				break;
			
			case 0:
				value = torqueDataList.getFloatTorqueAtIndex(index);
				break;
				
			case 1:
				value = CalcTool.convertKpToNm(torqueDataList.getFloatTorqueAtIndex(index));
				break;
				
			// Power is computed from a kilopond torque and the rpm at the same millisecond. `time`
			// is reused to hold that torque, and a negative torque leaves the value at 0.
			case 3:
				value = 0.0f;

				if (assistantList != null)
				{
					// プログラムがある場合はプログラムのトルクを使う。
					time = assistantList.searchTorqueAtTime(time);
					if (time < 0.0f)
						break;

					value = CalcTool.createPowerWithKpRpm(time, rpmDataList.getRpmAtIndex(rpmDataList.getIndexAtMillis(currentTime)));
				}
				else
				{
					// プログラムが無い場合は計測したトルクを使う。
					time = torqueDataList.getFloatTorqueAtIndex(torqueDataList.getIndexAtMillis(currentTime));
					if (time < 0.0f)
						break;

					value = CalcTool.createPowerWithKpRpm(time, rpmDataList.getRpmAtIndex(rpmDataList.getIndexAtMillis(currentTime)));
				}

				break;
			
			case 4:
				value = calorieDataList.getKilloCalorieAtMillis(currentTime);
				break;
				
			case 6:
				value = CalcTool.convertCalorieToJoule(calorieDataList.getKilloCalorieAtMillis(currentTime));
				break;
			}

			// Values that map at or beyond the canvas height are still drawn, but flag a vertical
			// scale change.
			yPos = vCalc.calculatePositionWithValue(value);
			intYPos = Math.round(yPos);

			if (intYPos >= intCanvasHeight)
				isNecessaryModify = true;

			// 同一X座標内では最小/最大を更新した場合のみ線を引く。
			if (isDrawLine)
			{
				// Within one column only a new minimum or maximum Y adds a point. A run of equal
				// values in a column therefore costs one point, while spikes stay visible.
				_minYPos = intYPos;
				_maxYPos = intYPos;
			}
			else
			{
				if (intYPos < _minYPos)
				{
					_minYPos = intYPos;
					isDrawLine = true;
				}
				else if (intYPos > _maxYPos)
				{
					_maxYPos = intYPos;
					isDrawLine = true;
				}
			}
		
			if (isDrawLine)
			{
				if (path == null)
				{
					path = new Path();
					path.moveTo(xPos, yPos);
				}
				else
				{
					path.lineTo(xPos, yPos);
					// Only a `lineTo` records the resume index, so a lone starting point is never
					// taken as drawn progress.
					_lastIndex = index;
				}
			}

			index++;
			currentTime += unitTime;
		}

		// On a resume where no later index added a segment, `_lastIndex` still equals `startIndex`
		// and nothing is stroked.
		if (path != null && startIndex != _lastIndex)
		{
			final GraphResources graphResources = getGraphResources();
			
			if (graphResources.getTheme().isLineOutline())
			{
				// A copy is closed for the fill, so the stroked line itself stays open. The copy
				// runs down to y 0 at the end sample's X and back to y 0 at the start sample's X.
				Path p = new Path(path);

				// 塗りつぶし用にパスを閉じる。
				currentTime = (endIndex * unitTime + unitTime);
				time = CalcTool.convertMillisToSecond(currentTime);
				xPos = hCalc.calculatePositionAtTime(cellEnv, time);
				p.lineTo(xPos, 0.0f);
				time = CalcTool.convertMillisToSecond(startTime);
				xPos = hCalc.calculatePositionAtTime(cellEnv, time);
				p.lineTo(xPos, 0.0f);

				Paint fillPaint = graphResources.getStyledFillPaint(_style);
				// The RGB is kept and the alpha is forced to 0x40 on the style fill paint, so the
				// area under the line is a faint tint.
				fillPaint.setColor((fillPaint.getColor() & 0xffffff) | 0x40000000);
				canvas.drawPath(p, fillPaint);
			}

			// The stroke is drawn after the optional fill, so it stays on top; any overflow then
			// requests a new vertical scale.
			canvas.drawPath(path, graphResources.getStyledStrokePaint(_style));
		}

		// キャンバスからはみ出した場合は垂直スケールの変更を要求する。
		if (isNecessaryModify)
			graphEnv.setVerticalScaleChangeNeeded(true);
	}

	//----------------------------------------------------------------------------------------------
	// 内部クラス
	
	/**
	 * 心拍数描画に用いるプライベートクラス。
	 */
	private class HeartRateDrawer implements HeartRateDataList.HeartRateReceiver
	{
		//------------------------------------------------------------------------------------------
		// フィールド

		private float _lastXPos;						///< 取得を続ける右端のX座標。
		private float _lastTime;						///< 直近の時間(valueでは無い)。
		private float _prevXPos;						///< 直近の一つ前のX座標(valueでは無い)。
		private float _prevYPos;						///< 直近の一つ前のY座標(valueでは無い)。
		/**
		 * Set when any received point maps at or beyond the canvas height; reported to the graph
		 * environment only after the path is drawn.
		 */
		private boolean _isAutomaticVerticalScaleChangeNeeded;	///< 垂直方向の自動変化が必要な場合にtrue。
		private int _canvasHeight;							///< 描画対象キャンバスの高さ。
		private Path _path;									///< パス。

		//------------------------------------------------------------------------------------------
		// メソッド

		/**
		 * コンストラクタ。
		 */
		public HeartRateDrawer()
		{
			reset();
		}

		//------------------------------------------------------------------------------------------
		// 各種処理

		/**
		 * リセットする。
		 */
		public void reset()
		{
			// A negative `_prevXPos` means "no previous point": the next valid point is stored
			// without drawing a segment.
			_prevXPos = -10;
			_prevYPos = 0;

			// -1 makes `isAppendDrawNeeded` true for any time of -1 or later until a point is
			// received.
			_lastTime = -1.0f;
		}

		/**
		 * 追加描画が必要な場合にtrue。
		 * @param heartTime		心拍数の時間。
		 * @return				追加描画が必要な場合にtrue。
		 */
		public boolean isAppendDrawNeeded(float heartTime)
		{
			// The comparison is inclusive, so a heart rate at exactly the last drawn time still
			// triggers an append draw.
			return(_lastTime <= heartTime);
		}
	
		/**
		 * 心拍数の描画を行う(全再描画)。
		 * @param canvas		キャンバス。
		 */
		public void doDrawHeartRate(Canvas canvas)
		{
			// Resetting before the full draw discards any previous point, so the new path cannot
			// join an old line.
			reset();
			doDrawHeartRateCommon(canvas, getCellEnv().getStartTime(), true);
		}
		
		/**
		 * 心拍数の追加描画を行う。
		 * @param canvas		キャンバス。
		 */
		public void doAppendDrawHeartRate(Canvas canvas)
		{
			// An append draw fetches from the last received time and keeps `_prevXPos` and
			// `_prevYPos`, so the first new segment starts at the old line's end.
			doDrawHeartRateCommon(canvas, _lastTime, false);
		}
		
		//------------------------------------------------------------------------------------------
		
		/**
		 * 心拍数描画の共通処理。
		 * @param canvas			キャンバス。
		 * @param startTime			取得開始時間。
		 * @param isFullDraw		全体描画の場合にtrue、追加描画の場合にfalse。
		 */
		private void doDrawHeartRateCommon(Canvas canvas, float startTime, boolean isFullDraw)
		{
			GraphCellEnv cellEnv = getCellEnv();
			GraphEnv graphEnv = cellEnv.getGraphEnv();
			HeartRateDataList hrDataList = graphEnv.getHeartRateDataList();

			if (hrDataList == null)
				return;

			// A full draw fetches from one unit time before the cell start; an append draw fetches
			// from the last received time. Each point arrives through `receiveHeartRate`.
			final int intStartTime = CalcTool.convertSecondToMillis(startTime);
			final int intEndTime = CalcTool.convertSecondToMillis(cellEnv.getEndTime());

			GraphResources graphResources = getGraphResources();
			Paint paint = graphResources.getStyledStrokePaint(_style);
			// The fetch continues until a point lies past the right edge plus half the stroke
			// width, so the stroke can reach the visible border.
			_lastXPos = getWidth() + paint.getStrokeWidth() / 2;
			_path = null;
			_isResetPosition = true;
			_isAutomaticVerticalScaleChangeNeeded = false;
			_canvasHeight = canvas.getHeight();

			// 全体描画の場合は1単位時間前から取得する。
			hrDataList.getHeartRates((isFullDraw) ? (intStartTime - hrDataList.getUnitTime()) : intStartTime, intEndTime, this);

			// The path stays null when no two valid points fell in different columns, so there is
			// nothing to draw.
			if (_path != null)
			{
				canvas.drawPath(_path, paint);
				_path = null;

				if (_isAutomaticVerticalScaleChangeNeeded)
					graphEnv.setVerticalScaleChangeNeeded(true);
			}
		}

		/**
		 * 心拍数データリストから1つ取得された際にHeartRateDataList経由で呼ばれるコールバック関数。
		 * @param list				心拍数データリスト。
		 * @param timeInMillis		データのタイムスタンプ(ミリ秒単位)。
		 * @param value				データ値。心拍数。
		 * @param connectionType	データの状態。
		 * @return					取得処理を続ける場合にtrue。
		 */
		@Override
		public boolean receiveHeartRate(HeartRateDataList list, int timeInMillis, float value, int connectionType)
		{
			GraphHorizontalCalculator hCalc = getCellEnv().getHorizontalCalculator();

			// Recorded for every received point, even fatal-state ones, so the next append draw
			// resumes after them.
			_lastTime = CalcTool.convertMillisToSecond(timeInMillis);
			float xPos = hCalc.calculatePositionAtTime(getCellEnv(), _lastTime);
			float yPos;

			// Truncation to int keeps at most one point per pixel column; later points in the same
			// column are ignored.
			if ((int)_prevXPos != (int)xPos)
			{
				// A fatal connection state breaks the line: the previous point is cleared and the
				// next subpath begins with a `moveTo`.
				if (AppDefine.isHeartRateStateFatal(connectionType))
				{
					_isResetPosition = true;
					_prevXPos = -10;
				}
				else
				{
					yPos = _vCalc.calculatePositionWithValue(value);

					// A point that follows a cleared previous point only becomes the new previous
					// point; the segment starts from the following column.
					if (_prevXPos >= 0.0f)
					{
						if (_path == null)
							_path = new Path();

						// `moveTo` is issued at the stored previous point, not the current one, so
						// the first segment of each subpath connects the two.
						if (_isResetPosition)
						{
							_path.moveTo(_prevXPos, _prevYPos);
							_isResetPosition = false;
						}

						_path.lineTo(xPos, yPos);
					}

					if (yPos >= _canvasHeight)
						_isAutomaticVerticalScaleChangeNeeded = true;

					_prevXPos = xPos;
					_prevYPos = yPos;
				}
			}
			else if (_prevXPos < 0.0f)
			{
				// This seeds the first point when the previous X is negative yet truncates to the
				// same column. For example, -0.4 and -0.2 both give column 0.
				_prevXPos = xPos;
				_prevYPos = _vCalc.calculatePositionWithValue(value);
			}

			// The point that passes the limit has already been added to the path, and `false` then
			// stops the fetch.
			return (xPos <= _lastXPos);	// 取得処理を続けるか否かを戻す。
		}
	}	/// HeartRateDrawer。
}
