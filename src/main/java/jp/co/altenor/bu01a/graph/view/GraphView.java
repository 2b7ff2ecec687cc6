/*
 * Lays out a graph in three parts: a vertical gauge on the left for the main calculator, one on
 * the right for the sub calculator, and between them a horizontal scroll of cells. Each cell is a
 * frame of stacked GraphLayer views above a horizontal gauge. setup must run before anything that
 * reads the graph environment; it wires the buttons, builds the cells and sends an
 * all-environments notification. Each tell method fans a change out to every layer in _layers and
 * repaints the gauges. Zoom and style changes go through tellModifyEnvironments, which also
 * refreshes the buttons. Vertical overflow is handled by a posted rescale.
 */
package jp.co.altenor.bu01a.graph.view;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.CalcTool;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.data.list.RevolutionDataList;
import jp.co.altenor.bu01a.graph.GraphResources;
import jp.co.altenor.bu01a.graph.GraphStyleSelector;
import jp.co.altenor.bu01a.graph.calc.GraphVerticalCalculator;
import jp.co.altenor.bu01a.graph.calc.h.GraphHorizontalCalculator;
import jp.co.altenor.bu01a.graph.datasource.GraphDataSource;
import jp.co.altenor.bu01a.graph.datasource.rowcolumn.IGraphRowColumnDataSource;
import jp.co.altenor.bu01a.graph.env.GraphCellEnv;
import jp.co.altenor.bu01a.graph.env.GraphEnv;
import jp.co.altenor.bu01a.graph.env.GraphHorizontalEnv;
import jp.co.altenor.bu01a.graph.env.gauge.GraphGaugeEnv;
import jp.co.altenor.bu01a.graph.env.layer.GraphLayerEnv;
import jp.co.altenor.bu01a.graph.layer.GraphLayer;
import jp.co.altenor.bu01a.graph.widget.StyledButton;

/**
 * グラフビュー。
 * 左部分に主グラフの縦の目盛り(段階ごとのリザルトを表示中はその列のタイトルも)、右部分に副グラフの縦の目盛りを書き、
 * その間を横にスクロールするセルの並びにする。セルごとにグラフ環境のレイヤーを重ね、下端に横の目盛りを書く。
 * スタイルのボタンでスタイルを選び、拡大・縮小のボタンで横と縦の拡大率を変える。
 * データの追加などの通知をレイヤーに伝え、値が縦軸からはみ出した時は縦の拡大率を上げる。
 */
public class GraphView extends ViewGroup
{
	//----------------------------------------------------------------------------------------------
	// 定数

	/** 記録済みのデータをレイヤーに伝える時のデータの種類のマスク(すべて)。 */
	private static final int DATA_TYPE_MASK_ALL = 0x3f;

	//----------------------------------------------------------------------------------------------
	// フィールド

	private GraphEnv _graphEnv;						///< グラフ環境。
	private GraphResources _graphResources;			///< 描画リソース。
	private StyledButton _mainStyleButton;			///< 主グラフのスタイルのボタン。
	private StyledButton _subStyleButton;			///< 副グラフのスタイルのボタン。
	private View _styleSwapButton;					///< 主と副のスタイルを入れ替えるボタン。
	private View _hZoomInButton;					///< 横の拡大ボタン。
	private View _hZoomOutButton;					///< 横の縮小ボタン。
	private View _vZoomInButton;					///< 縦の拡大ボタン。
	private View _vZoomOutButton;					///< 縦の縮小ボタン。
	private VerticalGaugeView _leftPart;			///< 左部分。
	private VerticalGaugeView _rightPart;			///< 右部分。
	private HorizontalScrollView _scrollView;		///< セルの並びのスクロール。
	private LinearLayout _cellsLayout;				///< セルの並び。
	/**
	 * Holds every layer of every cell in creation order. updateCells drops the layers of removed
	 * cells, so the tell methods only reach cells that still exist.
	 */
	private ArrayList<GraphLayer> _layers = new ArrayList<GraphLayer>();	///< 全セルのレイヤー。
	/**
	 * Starts at the vertical meter dimension and can be changed later through setLeftPartWidth.
	 */
	private int _leftPartWidth;						///< 左部分の幅(px)。
	/**
	 * Set to 0 by setup when there is no sub graph, which gives that width to the scroll view.
	 */
	private int _rightPartWidth;					///< 右部分の幅(px)。
	private int _bottomPartHeight;					///< 横の目盛りの高さ(px)。
	/**
	 * Read when cells are created, so layers made while this is false start hidden.
	 */
	private boolean _isStepResultShown = true;		///< 段階ごとのリザルトを表示するかどうか。

	/** ボタンのクリック。 */
	private OnClickListener _onClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// The style selector needs a FragmentActivity. When none is found up the context
			// chain, the click is ignored.
			if (view == _mainStyleButton || view == _subStyleButton)
			{
				FragmentActivity activity = findActivity();

				if (activity != null)
					GraphStyleSelector.start(activity, GraphView.this, view == _subStyleButton);
			}
			else if (view == _styleSwapButton)
			{
				// The main style is saved first so it is not lost when the main slot is
				// overwritten with the sub style.
				int mainStyle = _graphEnv.getStyle(false);

				_graphEnv.setStyle(false, _graphEnv.getStyle(true));
				_graphEnv.setStyle(true, mainStyle);
				tellModifyEnvironments(GraphEnv.ENVIRONMENT_MASK_MAIN_STYLE | GraphEnv.ENVIRONMENT_MASK_SUB_STYLE);
			}
			else if (view == _hZoomInButton || view == _hZoomOutButton)
			{
				// Zoom in steps the gauge index down by one and zoom out steps it up by one.
				// changeHorizontalScale checks the bounds.
				changeHorizontalScale((view == _hZoomInButton) ? -1 : 1);
			}
			else if (view == _vZoomInButton || view == _vZoomOutButton)
			{
				changeVerticalScale((view == _vZoomInButton) ? -1 : 1);
			}
		}
	};

	/** 縦の拡大率の変更が必要になった時、描画の後で拡大率を上げる。 */
	private GraphEnv.OnVerticalScaleChangeListener _onVerticalScaleChangeListener = new GraphEnv.OnVerticalScaleChangeListener()
	{
		@Override
		public void onVerticalScaleChangeNeeded(GraphEnv graphEnv)
		{
			// Posting defers the rescale to the message queue instead of changing scales inside
			// the caller. Each request posts its own run.
			post(_rescaleRunnable);
		}
	};

	/** はみ出した垂直方向の計算の拡大率を上げる。 */
	private Runnable _rescaleRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// The non-short-circuit | calls rescale for both calculators, so main and sub can each
			// step up once per run. A result of 0 means neither changed.
			int envMask = rescale(_graphEnv.getMainCalculator(), GraphEnv.ENVIRONMENT_MASK_MAIN_SCALE)
				| rescale(_graphEnv.getSubCalculator(), GraphEnv.ENVIRONMENT_MASK_SUB_SCALE);

			// Cleared whether or not a scale was raised.
			_graphEnv.setVerticalScaleChangeNeeded(false);

			// Skipping a zero mask avoids telling every layer to redraw when nothing could be
			// raised.
			if (envMask != 0)
				tellModifyEnvironments(envMask);
		}
	};

	//----------------------------------------------------------------------------------------------
	// 生成

	public GraphView(Context context)
	{
		super(context);
		init(context);
	}

	public GraphView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	private void init(Context context)
	{
		Resources res = context.getResources();

		// The right part starts as wide as the left. setup zeroes it when there is no sub graph.
		_leftPartWidth = res.getDimensionPixelSize(R.dimen.graphVMeterWidth);
		_rightPartWidth = _leftPartWidth;
		_bottomPartHeight = res.getDimensionPixelSize(R.dimen.graphHMeterHeight);

		_leftPart = new VerticalGaugeView(context, false);
		_rightPart = new VerticalGaugeView(context, true);
		_scrollView = new HorizontalScrollView(context);
		_cellsLayout = new LinearLayout(context);
		// Cells are laid out as wide as their content and as tall as the scroll view, so the
		// widths set in updateCells decide how far it scrolls.
		_scrollView.addView(_cellsLayout, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

		addView(_leftPart);
		addView(_rightPart);
		addView(_scrollView);
	}

	/**
	 * グラフ環境とボタンを設定し、セルとレイヤーを作る。ボタンは無い場合はnull。
	 * @param graphEnv			グラフ環境。
	 * @param mainStyleButton	主グラフのスタイルのボタン。
	 * @param subStyleButton	副グラフのスタイルのボタン。
	 * @param styleSwapButton	主と副のスタイルを入れ替えるボタン。
	 * @param hZoomInButton		横の拡大ボタン。
	 * @param hZoomOutButton	横の縮小ボタン。
	 * @param vZoomInButton		縦の拡大ボタン。
	 * @param vZoomOutButton	縦の縮小ボタン。
	 */
	public void setup(GraphEnv graphEnv, StyledButton mainStyleButton, StyledButton subStyleButton, View styleSwapButton,
		View hZoomInButton, View hZoomOutButton, View vZoomInButton, View vZoomOutButton)
	{
		_graphEnv = graphEnv;
		// The resources are rebuilt from the environment's theme on each setup. Every layer and
		// gauge created afterwards shares them.
		_graphResources = new GraphResources(getContext(), graphEnv.getTheme());
		graphEnv.setOnVerticalScaleChangeListener(_onVerticalScaleChangeListener);
		setBackgroundColor(_graphResources.getBackgroundColor());

		if (graphEnv.getSubCount() == 0)
			_rightPartWidth = 0;

		// registerButton returns its argument unchanged, so an absent button stays null after the
		// cast.
		_mainStyleButton = (StyledButton)registerButton(mainStyleButton);
		_subStyleButton = (StyledButton)registerButton(subStyleButton);
		_styleSwapButton = registerButton(styleSwapButton);
		_hZoomInButton = registerButton(hZoomInButton);
		_hZoomOutButton = registerButton(hZoomOutButton);
		_vZoomInButton = registerButton(vZoomInButton);
		_vZoomOutButton = registerButton(vZoomOutButton);

		if (_subStyleButton != null && graphEnv.getSubCount() == 0)
			_subStyleButton.setVisibility(View.GONE);

		// Clearing both keeps _layers in step with the views before updateCells rebuilds every
		// cell from index 0.
		_cellsLayout.removeAllViews();
		_layers.clear();
		updateCells();
		// The ALL mask makes every layer, gauge and button match the new environment.
		tellModifyEnvironments(GraphEnv.ENVIRONMENT_MASK_ALL);
	}

	private View registerButton(View view)
	{
		if (view != null)
			view.setOnClickListener(_onClickListener);

		return view;
	}

	private FragmentActivity findActivity()
	{
		Context context = getContext();

		// Unwraps ContextWrapper layers until a FragmentActivity turns up. A context that is
		// neither ends the search with null.
		while (context instanceof ContextWrapper && !(context instanceof FragmentActivity))
			context = ((ContextWrapper)context).getBaseContext();

		return (context instanceof FragmentActivity) ? (FragmentActivity)context : null;
	}

	public GraphEnv getGraphEnv()		{ return _graphEnv; }

	//----------------------------------------------------------------------------------------------
	// セル

	/**
	 * セルの数と幅を、横軸全体のセル数と現在のセルの幅に合わせる。
	 */
	private void updateCells()
	{
		GraphHorizontalEnv horizontalEnv = _graphEnv.getHorizontalEnv();
		int count = horizontalEnv.getCellCount(_graphEnv);
		int width = Math.round(horizontalEnv.getCellWidth());

		// New cells are appended with the next index, so existing cells and their layers are kept
		// when the count grows.
		while (_cellsLayout.getChildCount() < count)
			_cellsLayout.addView(createCell(_cellsLayout.getChildCount()));

		while (_cellsLayout.getChildCount() > count)
		{
			// Each cell's first child is its layer frame, as built in createCell. Its layers are
			// dropped from _layers before the view goes, so notifications stop reaching them.
			ViewGroup layerFrame = (ViewGroup)((ViewGroup)_cellsLayout.getChildAt(count)).getChildAt(0);

			for (int i = 0; i < layerFrame.getChildCount(); i++)
				_layers.remove(layerFrame.getChildAt(i));

			// Always removes at index count, the first surplus cell. Going from 5 cells to 3
			// removes index 3 twice.
			_cellsLayout.removeViewAt(count);
		}

		// Widths are reset on every cell, new ones included, because the cell width can change
		// while the count stays the same.
		for (int i = 0; i < count; i++)
			_cellsLayout.getChildAt(i).getLayoutParams().width = width;

		// Editing the width field of the existing layout params does not relayout by itself, so
		// this request is what applies the new widths.
		_cellsLayout.requestLayout();
	}

	/**
	 * セルを作る。レイヤーを重ねた枠と、横の目盛りを縦に並べる。
	 * @param cellIndex			セルのインデックス。
	 * @return					セル。
	 */
	private View createCell(int cellIndex)
	{
		Context context = getContext();
		// One cell environment is shared by every layer of this cell and by its horizontal gauge.
		GraphCellEnv cellEnv = new GraphCellEnv(_graphEnv, cellIndex);
		LinearLayout cell = new LinearLayout(context);
		FrameLayout layerFrame = new FrameLayout(context);

		for (int i = 0; i < _graphEnv.getLayerEnvCount(); i++)
		{
			GraphLayerEnv layerEnv = _graphEnv.getLayerEnvAtIndex(i);
			GraphLayer layer = GraphLayer.create(context, layerEnv, _graphResources);

			layer.setup(cellEnv);
			// Sent right after setup, so a layer that reacts to environment changes starts from
			// the current state.
			layer.tellModifyEnvironments(GraphEnv.ENVIRONMENT_MASK_ALL);

			if (layerEnv.getKind() == GraphLayerEnv.KIND_STEP_RESULT && !_isStepResultShown)
				layer.setVisibility(View.INVISIBLE);

			// Layers are added in the order of the environment's list, so later ones draw over
			// earlier ones in the frame.
			layerFrame.addView(layer, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			_layers.add(layer);
		}

		cell.setOrientation(LinearLayout.VERTICAL);
		// A weight of 1 with zero height gives the layer frame all the height the gauge below does
		// not take.
		cell.addView(layerFrame, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		cell.addView(new HorizontalGaugeView(context, cellEnv), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, _bottomPartHeight));
		// Rounded the same way as in updateCells, so both set the same width.
		cell.setLayoutParams(new LinearLayout.LayoutParams(Math.round(_graphEnv.getHorizontalEnv().getCellWidth()), LayoutParams.MATCH_PARENT));

		return cell;
	}

	//----------------------------------------------------------------------------------------------
	// スタイルと拡大率

	/**
	 * 値セットのスタイルと拡大率を反映する。
	 */
	public void reflectValues()
	{
		if (_graphEnv == null)
			return;

		// Runs before updateCells, so the cell count and width are read after the environment has
		// taken the values.
		_graphEnv.reflectValues();
		updateCells();
		tellModifyEnvironments(GraphEnv.ENVIRONMENT_MASK_ALL);
	}

	/**
	 * スタイルを変える。
	 * @param isSub				副グラフの場合にtrue。
	 * @param style				スタイル。
	 */
	public void changeStyle(boolean isSub, int style)
	{
		_graphEnv.setStyle(isSub, style);
		tellModifyEnvironments((isSub) ? GraphEnv.ENVIRONMENT_MASK_SUB_STYLE : GraphEnv.ENVIRONMENT_MASK_MAIN_STYLE);
	}

	private void changeHorizontalScale(int delta)
	{
		// Valid indexes run from 0 to MAX_GRAPH_H_SCALE inclusive, and a step outside is ignored.
		// Zooming in at index 0 gives -1 and does nothing.
		int index = _graphEnv.getHorizontalEnv().getGaugeEnvIndex() + delta;

		if (index < 0 || index > AppDefine.MAX_GRAPH_H_SCALE)
			return;

		_graphEnv.setHorizontalScale(index);
		// A horizontal scale change can alter the cell count and width, so the cells are matched
		// first and then every layer is told ALL.
		updateCells();
		tellModifyEnvironments(GraphEnv.ENVIRONMENT_MASK_ALL);
	}

	private void changeVerticalScale(int delta)
	{
		GraphVerticalCalculator mainCalc = _graphEnv.getMainCalculator();
		GraphVerticalCalculator subCalc = _graphEnv.getSubCalculator();

		// Both calculators get the same delta. reflectButtons keeps a vertical zoom button enabled
		// while either calculator's index can still move that way.
		_graphEnv.setVerticalScale(mainCalc, mainCalc.getGaugeEnvIndex() + delta);

		if (subCalc != null)
			_graphEnv.setVerticalScale(subCalc, subCalc.getGaugeEnvIndex() + delta);

		tellModifyEnvironments(GraphEnv.ENVIRONMENT_MASK_MAIN_SCALE | GraphEnv.ENVIRONMENT_MASK_SUB_SCALE);
	}

	/**
	 * はみ出した垂直方向の計算の拡大率を一つ上げる。
	 * @return					上げた場合はenvMask、それ以外は0。
	 */
	private int rescale(GraphVerticalCalculator vCalc, int envMask)
	{
		// Raises only an overflowed calculator that is still below MAX_GRAPH_V_SCALE, and only by
		// one step per call. A null calculator returns 0.
		if (vCalc == null || !vCalc.isOverflowed() || vCalc.getGaugeEnvIndex() >= AppDefine.MAX_GRAPH_V_SCALE)
			return 0;

		_graphEnv.setVerticalScale(vCalc, vCalc.getGaugeEnvIndex() + 1);
		return envMask;
	}

	/**
	 * ボタンの表示をスタイルと拡大率に合わせる。
	 */
	private void reflectButtons()
	{
		GraphVerticalCalculator mainCalc = _graphEnv.getMainCalculator();
		GraphVerticalCalculator subCalc = _graphEnv.getSubCalculator();
		int hIndex = _graphEnv.getHorizontalEnv().getGaugeEnvIndex();
		// vMin and vMax span both calculators. With main at 0 and sub at 2, vMax is 2 and vMin is
		// 0, so both vertical zoom buttons stay enabled.
		int vMin = mainCalc.getGaugeEnvIndex();
		int vMax = vMin;

		if (subCalc != null)
		{
			vMin = Math.min(vMin, subCalc.getGaugeEnvIndex());
			vMax = Math.max(vMax, subCalc.getGaugeEnvIndex());
		}

		if (_mainStyleButton != null)
			_mainStyleButton.setStyle(_graphEnv.getStyle(false));

		// With no sub calculator, the sub button is left as it is.
		if (_subStyleButton != null && subCalc != null)
			_subStyleButton.setStyle(_graphEnv.getStyle(true));

		setEnabled(_hZoomInButton, hIndex > 0);
		setEnabled(_hZoomOutButton, hIndex < AppDefine.MAX_GRAPH_H_SCALE);
		setEnabled(_vZoomInButton, vMax > 0);
		setEnabled(_vZoomOutButton, vMin < AppDefine.MAX_GRAPH_V_SCALE);
	}

	private static void setEnabled(View view, boolean isEnabled)
	{
		if (view != null)
			view.setEnabled(isEnabled);
	}

	//----------------------------------------------------------------------------------------------
	// 通知

	/**
	 * 環境の変更をレイヤーに伝え、目盛りとボタンを描き直す。
	 * @param envMask			変更のマスク(GraphEnv.ENVIRONMENT_MASK_*)。
	 */
	public void tellModifyEnvironments(int envMask)
	{
		for (GraphLayer layer : _layers)
			layer.tellModifyEnvironments(envMask);

		// 描き直したレイヤーに、記録済みのデータを描かせる。トルクはDataAggregaterと同じく、記録するモードだけ
		// (トルクをプログラムから取るモードは記録せず、トルクのスタイルはプログラムを描く)。
		RevolutionDataList rpmDataList = _graphEnv.getRevolutionDataList();

		// Skipped with no revolution list or an empty one, so layers are not asked to append
		// before anything is recorded.
		if (rpmDataList != null && rpmDataList.getCount() > 0)
		{
			for (GraphLayer layer : _layers)
				layer.tellAppendData((_graphEnv.getTorqueDataList() != null) ? DATA_TYPE_MASK_ALL : DATA_TYPE_MASK_ALL & ~AppDefine.DATA_TYPE_MASK_TORQUE);
		}

		// The gauges are views separate from the layers and need their own invalidate.
		// reflectButtons then matches the buttons to the new styles and indexes.
		invalidateGauges();
		reflectButtons();
	}

	/**
	 * プログラムデータリストの変更をレイヤーに伝える。セルの数もプログラムに合わせる。
	 */
	public void tellUpdateProgramDataList()
	{
		// Cells are matched first, so cells created here also receive the update below.
		updateCells();

		for (GraphLayer layer : _layers)
			layer.tellUpdateProgramDataList();

		invalidateGauges();
	}

	/**
	 * プログラムデータリストの変更をレイヤーに伝える。tellUpdateProgramDataList と同じ。
	 */
	public void tellChangeProgramDataList()
	{
		tellUpdateProgramDataList();
	}

	/**
	 * プログラムデータに対応するデータ(段階ごとのリザルトなど)の変更をレイヤーに伝える。
	 * @param startPos			変更の始まるプログラムデータのインデックス。
	 * @param endPos			変更の終わりの位置。
	 * @param updateMask		更新のマスク(GraphStepResultLayerEnv.getUpdateMask)。
	 */
	public void tellChangeProgramData(int startPos, int endPos, int updateMask)
	{
		for (GraphLayer layer : _layers)
			layer.tellChangeProgramData(startPos, endPos, updateMask);
	}

	/**
	 * データの追加をレイヤーに伝え、記録中の時間が見えるようにスクロールする。
	 * @param dataTypeMask		追加されたデータの種類のマスク(AppDefine.DATA_TYPE_MASK_*)。
	 */
	public void tellAppendData(int dataTypeMask)
	{
		for (GraphLayer layer : _layers)
			layer.tellAppendData(dataTypeMask);

		// Runs after every layer has been told, so scrolling happens once per append.
		followCurrentTime();
	}

	/**
	 * 心拍数の追加をレイヤーに伝える。
	 * @param currentTime		追加された心拍数の時間(秒)。
	 */
	public void tellAppendHeartRate(float currentTime)
	{
		for (GraphLayer layer : _layers)
			layer.tellAppendHeartRate(currentTime);
	}

	private void followCurrentTime()
	{
		RevolutionDataList rpmDataList = _graphEnv.getRevolutionDataList();
		// The scroll view's width is 0 before its first layout, and no scroll is attempted then.
		int visibleWidth = _scrollView.getWidth();

		if (rpmDataList == null || visibleWidth <= 0)
			return;

		GraphHorizontalEnv horizontalEnv = _graphEnv.getHorizontalEnv();
		float unit = horizontalEnv.getCalculator().convertTimeToUnit(_graphEnv, CalcTool.convertMillisToSecond(rpmDataList.getTotalTime()));
		// Turns the time into units, then into pixels from the first cell as units divided by
		// units per cell, times pixels per cell. 150 units with 60 units per 240 px cell gives 600
		// px.
		int xPos = Math.round(unit / horizontalEnv.getCellUnit() * horizontalEnv.getCellWidth());

		// Scrolls only when the time lies past the visible right edge, and then puts it at that
		// edge. With scrollX 100, width 500 and xPos 700, it scrolls to 200. A time to the left of
		// the view never scrolls back.
		if (xPos > _scrollView.getScrollX() + visibleWidth)
			_scrollView.scrollTo(xPos - visibleWidth, 0);
	}

	private void invalidateGauges()
	{
		_leftPart.invalidate();
		_rightPart.invalidate();

		for (int i = 0; i < _cellsLayout.getChildCount(); i++)
			((ViewGroup)_cellsLayout.getChildAt(i)).getChildAt(1).invalidate();
	}

	//----------------------------------------------------------------------------------------------
	// 段階ごとのリザルト

	/**
	 * 左部分の幅を設定する。
	 * @param width				幅(px)。
	 */
	public void setLeftPartWidth(int width)
	{
		_leftPartWidth = width;
		// Only layout is requested. onMeasure and onLayout read the new width for the left part
		// and the scroll view.
		requestLayout();
	}

	/**
	 * 段階ごとのリザルトを表示するかどうかを設定する。
	 * @param isShown			表示する場合にtrue。
	 */
	public void setStepResultShown(boolean isShown)
	{
		// Stored for cells created later, then applied to the step-result layers that already
		// exist.
		_isStepResultShown = isShown;

		for (GraphLayer layer : _layers)
		{
			if (layer.getLayerEnv().getKind() == GraphLayerEnv.KIND_STEP_RESULT)
				layer.setVisibility((isShown) ? View.VISIBLE : View.INVISIBLE);
		}

		// Only the left part changes, because it shows the column titles only while step results
		// are shown.
		_leftPart.invalidate();
	}

	public boolean isStepResultShown()	{ return _isStepResultShown; }

	/**
	 * 段階ごとのリザルトのレイヤーが描く行列データソースを返す。
	 * @return					行列データソース。レイヤーかソースが無い場合はnull。
	 */
	private IGraphRowColumnDataSource getStepResultSource()
	{
		// As soon as any layer environment has the step-result kind, returns the data source's
		// row-column view. Without such a layer, there are no titles to draw.
		for (int i = 0; i < _graphEnv.getLayerEnvCount(); i++)
		{
			if (_graphEnv.getLayerEnvAtIndex(i).getKind() == GraphLayerEnv.KIND_STEP_RESULT)
			{
				GraphDataSource dataSource = _graphEnv.getDataSource();

				return (dataSource != null) ? dataSource.getRowColumnDataSource() : null;
			}
		}

		return null;
	}

	//----------------------------------------------------------------------------------------------
	// レイアウト

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Only the side parts lose the bottom gauge height. The scroll view gets the full height
		// because each cell holds its own horizontal gauge.
		int graphHeight = Math.max(0, height - _bottomPartHeight);

		measureExactly(_leftPart, _leftPartWidth, graphHeight);
		measureExactly(_rightPart, _rightPartWidth, graphHeight);
		// The scroll view takes the width left between both side parts, never less than 0.
		measureExactly(_scrollView, Math.max(0, width - _leftPartWidth - _rightPartWidth), height);
		setMeasuredDimension(width, height);
	}

	private static void measureExactly(View view, int width, int height)
	{
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		int width = right - left;
		int height = bottom - top;
		int graphHeight = Math.max(0, height - _bottomPartHeight);

		_leftPart.layout(0, 0, _leftPartWidth, graphHeight);
		_rightPart.layout(width - _rightPartWidth, 0, width, graphHeight);
		// Mirrors onMeasure: the side parts stop above the bottom gauge row, and the scroll view
		// fills the middle to the bottom.
		_scrollView.layout(_leftPartWidth, 0, width - _rightPartWidth, height);

		if (_graphEnv != null)
		{
			// The vertical calculators get the graph height on every layout, so values map to
			// pixels within the area above the bottom gauge. Before setup there is no environment
			// to update.
			_graphEnv.getMainCalculator().setHeight(graphHeight);

			if (_graphEnv.getSubCalculator() != null)
				_graphEnv.getSubCalculator().setHeight(graphHeight);
		}
	}

	//----------------------------------------------------------------------------------------------
	// 内部クラス

	/**
	 * 縦の目盛り。主グラフは右寄せ、副グラフは左寄せで、スタイルの色で書く。
	 * 主グラフでは、段階ごとのリザルトを表示中はその列のタイトルを上から書き、そこに重なる目盛りは書かない。
	 */
	private class VerticalGaugeView extends View
	{
		private boolean _isSub;		///< 副グラフかどうか。
		private Paint _paint;		///< 文字のペイント。

		public VerticalGaugeView(Context context, boolean isSub)
		{
			super(context);
			_isSub = isSub;
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			if (_graphEnv == null)
				return;

			if (_paint == null)
				_paint = new Paint(_graphResources.getTextPaint());

			float textSize = _paint.getTextSize();
			float padding = textSize / 3;
			float top = 0.0f;
			// Titles appear only on the main side and only while step results are shown.
			IGraphRowColumnDataSource source = (_isSub || !_isStepResultShown) ? null : getStepResultSource();

			// 段階ごとのリザルトの列のタイトル。
			if (source != null)
			{
				float rowHeight = getResources().getDimension(R.dimen.graphStepResultRowHeight);

				// Reset on each pass because the same paint is recoloured for the gauge values
				// below.
				_paint.setColor(_graphResources.getTextPaint().getColor());
				_paint.setTextAlign(Paint.Align.LEFT);

				for (int column = 0; column < source.getColumnCount(); column++)
				{
					String title = source.getColumnTitleAtIndex(column);

					if (title == null)
						continue;

					String[] lines = title.split("\n");
					// Centres a multi-line title on its row by starting half the extra lines'
					// height above the row middle, with padding pushing the baseline down. Row 1
					// of 20 px, two lines, 12 px text and padding 4 give 30 - 6 + 4 = 28, then 40.
					float yPos = (column + 0.5f) * rowHeight - (lines.length - 1) * textSize / 2 + padding;

					for (String line : lines)
					{
						canvas.drawText(line, padding, yPos, _paint);
						yPos += textSize;
					}
				}

				// Everything above this y belongs to the title block.
				top = source.getColumnCount() * rowHeight;
			}

			GraphVerticalCalculator vCalc = (_isSub) ? _graphEnv.getSubCalculator() : _graphEnv.getMainCalculator();
			GraphGaugeEnv gaugeEnv = (vCalc != null) ? vCalc.getGaugeEnv() : null;

			if (gaugeEnv == null)
				return;

			// The colour comes from the style of the calculator's gauge set, so each side matches
			// its graph.
			_paint.setColor(_graphResources.getStyledColor(vCalc.getGaugeEnvSet().getStyle()));
			_paint.setTextAlign((_isSub) ? Paint.Align.LEFT : Paint.Align.RIGHT);

			// Main labels hug the right edge next to the cells, and sub labels hug the left edge.
			float xPos = (_isSub) ? padding : getWidth() - padding;

			for (float value = gaugeEnv.getGaugeMin(); value <= gaugeEnv.getGaugeMax(); value += gaugeEnv.getStep())
			{
				// The calculator's position counts up from the bottom, so it is flipped into a
				// top-down y for this view's canvas.
				float yPos = getHeight() - vCalc.calculatePositionWithValue(value);

				// Skips labels within one text size below the title block, or within the first
				// text height when there are no titles.
				if (yPos < top + textSize)
					continue;

				// Whole values print without decimals and others with one decimal place: 5.0
				// prints 5 and 2.5 prints 2.5.
				String text = (value == (int)value) ? Integer.toString((int)value) : String.format("%.1f", value);

				// 下端の目盛りは見える位置まで上げる。
				canvas.drawText(text, xPos, Math.min(getHeight() - padding, yPos + padding), _paint);
			}
		}
	}

	/**
	 * セルの横の目盛り。目盛りの位置に、時間形式に従った文字を書く。
	 */
	private class HorizontalGaugeView extends View
	{
		private GraphCellEnv _cellEnv;	///< セル環境。
		private Paint _paint;			///< 文字のペイント。

		public HorizontalGaugeView(Context context, GraphCellEnv cellEnv)
		{
			super(context);
			_cellEnv = cellEnv;
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			if (_paint == null)
				_paint = new Paint(_graphResources.getTextPaint());

			GraphHorizontalEnv horizontalEnv = _graphEnv.getHorizontalEnv();
			GraphHorizontalCalculator hCalc = _cellEnv.getHorizontalCalculator();
			float step = horizontalEnv.getGaugeStep();
			// A baseline at half of the height plus the text size roughly centres the text in the
			// gauge row.
			float yPos = (getHeight() + _paint.getTextSize()) / 2;

			float startUnit = _cellEnv.getStartUnit();
			float endUnit = _cellEnv.getEndUnit();
			// The parent is the cell, a direct child of _cellsLayout, so its index shows whether
			// this is the last cell.
			boolean isLastCell = (_cellsLayout.indexOfChild((View)getParent()) == _cellsLayout.getChildCount() - 1);

			// セルの境の目盛りは両側のセルが半分ずつ書く。横軸の両端の目盛りは内側に寄せる。
			for (float unit = (float)Math.ceil(startUnit / step) * step; unit <= endUnit; unit += step)
			{
				// These are exact float comparisons. Only a tick landing exactly on unit 0, or on
				// this cell's end unit in the last cell, changes alignment; every other tick is
				// centred.
				if (unit == 0.0f)
					_paint.setTextAlign(Paint.Align.LEFT);
				else if (unit == endUnit && isLastCell)
					_paint.setTextAlign(Paint.Align.RIGHT);
				else
					_paint.setTextAlign(Paint.Align.CENTER);

				canvas.drawText(horizontalEnv.createGaugeText(unit), hCalc.calculatePositionAtUnit(_cellEnv, unit), yPos, _paint);
			}
		}
	}
}
