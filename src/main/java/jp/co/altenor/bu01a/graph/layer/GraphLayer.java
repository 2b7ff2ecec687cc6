/*
 * Base for the views stacked over one graph cell. create picks a subclass from the layer
 * environment's kind, and init hands it the environment and resources. setup then binds a cell
 * environment; until one is set, onDraw draws nothing. Notifications from the graph view decide
 * whether to request a full redraw or leave appended drawing to the subclass. onDraw repaints a
 * cached bitmap only when a redraw or an append is pending, and on every pass copies that bitmap
 * to the screen.
 */
package jp.co.altenor.bu01a.graph.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import jp.co.altenor.bu01a.graph.GraphResources;
import jp.co.altenor.bu01a.graph.env.GraphCellEnv;
import jp.co.altenor.bu01a.graph.env.GraphEnv;
import jp.co.altenor.bu01a.graph.env.layer.GraphLayerEnv;

/**
 * グラフのレイヤーの基底クラス。セル一つの上に重ねて描く。
 * 描いた内容はオフスクリーンのビットマップに残し、全再描画(setNeedsRedraw)ではビットマップを消してdoDrawを、
 * 追加描画(isNeedsAppendDraw)では同じビットマップにdoAppendDrawを呼ぶ。全再描画の時に追加描画も必要なら続けて呼ぶ。
 * doDraw/doAppendDrawのキャンバスは上向きのY軸(下端が0)にしてある。
 */
public abstract class GraphLayer extends View
{
	//----------------------------------------------------------------------------------------------
	// フィールド

	private GraphLayerEnv _layerEnv;			///< レイヤーの環境。
	private GraphResources _graphResources;		///< 描画リソース。
	private GraphCellEnv _cellEnv;				///< 担当するセルの環境。
	/**
	 * Sized to the view, and recreated in onDraw whenever the width or height changes, which also
	 * forces a full redraw.
	 */
	private Bitmap _bitmap;						///< 描いた内容。
	private Canvas _bitmapCanvas;				///< _bitmap に描くキャンバス。
	/**
	 * Set by setNeedsRedraw and cleared in onDraw just before doDraw runs. A request made during
	 * doDraw therefore survives for the next pass.
	 */
	private boolean _isNeedsRedraw;				///< 全再描画が必要かどうか。

	//----------------------------------------------------------------------------------------------
	// メソッド

	/**
	 * 新しいインスタンスを作成して返す。
	 * @param context			コンテキスト。
	 */
	public GraphLayer(Context context)
	{
		super(context);
	}

	/**
	 * レイヤーの環境の種類に合うレイヤーを作成し、初期化して返す。
	 * @param context			コンテキスト。
	 * @param layerEnv			レイヤーの環境。
	 * @param graphResources	描画リソース。
	 * @return					レイヤー。
	 */
	public static GraphLayer create(Context context, GraphLayerEnv layerEnv, GraphResources graphResources)
	{
		GraphLayer layer;

		// Any kind without its own case gets a cursor layer.
		switch (layerEnv.getKind())
		{
		case GraphLayerEnv.KIND_BORDER:
			layer = new GraphBorderLayer(context);
			break;
		case GraphLayerEnv.KIND_CONTENT:
			layer = new GraphContentLayer(context);
			break;
		case GraphLayerEnv.KIND_STEP_RESULT:
			layer = new GraphStepResultLayer(context);
			break;
		case GraphLayerEnv.KIND_EVENT_FLAG:
			layer = new GraphEventFlagLayer(context);
			break;
		default:
			layer = new GraphCursorLayer(context);
			break;
		}

		// Runs after construction, so subclass constructors cannot yet use the layer environment
		// or the resources.
		layer.init(layerEnv, graphResources);
		return layer;
	}

	/**
	 * 初期化する。
	 * @param layerEnv			レイヤーの環境。
	 * @param graphResources	描画リソース。
	 */
	protected void init(GraphLayerEnv layerEnv, GraphResources graphResources)
	{
		_layerEnv = layerEnv;
		_graphResources = graphResources;
	}

	/**
	 * 担当するセルを設定し、全再描画を要求する。
	 * @param cellEnv			セル環境。
	 */
	public void setup(GraphCellEnv cellEnv)
	{
		_cellEnv = cellEnv;
		// A new cell moves every position, so the whole bitmap has to be drawn again.
		setNeedsRedraw();
	}

	public GraphLayerEnv getLayerEnv()			{ return _layerEnv; }
	public GraphEnv getGraphEnv()				{ return _layerEnv.getGraphEnv(); }
	public GraphCellEnv getCellEnv()			{ return _cellEnv; }
	public GraphResources getGraphResources()	{ return _graphResources; }

	//----------------------------------------------------------------------------------------------
	// 通知

	/**
	 * 追加描画が必要かどうかを返す。
	 * @return					追加描画が必要な場合にtrue。
	 */
	public boolean isNeedsAppendDraw()
	{
		// With this default, a layer draws only on full redraws. A subclass that returns true here
		// must clear the condition in resetNeedsAppendDraw, or every later onDraw will append
		// again.
		return false;
	}

	/**
	 * 追加描画が必要な状態を終了させる。
	 */
	protected void resetNeedsAppendDraw()
	{
	}

	/**
	 * 環境変更時に通知される。既定では全再描画を要求する。
	 * @param envMask			変更のマスク(GraphEnv.ENVIRONMENT_MASK_*)。
	 */
	public void tellModifyEnvironments(int envMask)
	{
		setNeedsRedraw();
	}

	/**
	 * プログラムデータリスト更新時に通知される。既定では全再描画を要求する(セルの時間が変わるため)。
	 */
	public void tellUpdateProgramDataList()
	{
		setNeedsRedraw();
	}

	/**
	 * プログラムデータに対応するデータの変更時に通知される。
	 * @param startPos			変更の始まるプログラムデータのインデックス。
	 * @param endPos			変更の終わりの位置。
	 * @param updateMask		更新のマスク。
	 */
	public void tellChangeProgramData(int startPos, int endPos, int updateMask)
	{
	}

	/**
	 * データ追加時に通知される。
	 * @param dataTypeMask		追加されたデータの種類のマスク(AppDefine.DATA_TYPE_MASK_*)。
	 */
	public void tellAppendData(int dataTypeMask)
	{
	}

	/**
	 * 心拍数追加時に通知される。
	 * @param currentTime		追加された心拍数の時間(秒)。
	 */
	public void tellAppendHeartRate(float currentTime)
	{
	}

	//----------------------------------------------------------------------------------------------
	// 描画

	/**
	 * 全再描画を要求する。
	 */
	public void setNeedsRedraw()
	{
		_isNeedsRedraw = true;
		// invalidate only schedules onDraw. The flag is what makes that pass repaint the bitmap
		// instead of just copying it.
		invalidate();
	}

	/**
	 * 全再描画する。
	 * @param canvas			キャンバス(上向きのY軸)。
	 */
	protected abstract void doDraw(Canvas canvas);

	/**
	 * 追加描画する。
	 * @param canvas			キャンバス(上向きのY軸)。
	 */
	protected void doAppendDraw(Canvas canvas)
	{
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int width = getWidth();
		int height = getHeight();

		// With no cell environment or a zero size there is nothing to draw into. The redraw flag
		// stays set, so the first usable pass still redraws.
		if (_cellEnv == null || width <= 0 || height <= 0)
			return;

		// 大きさが変わったらビットマップを作り直して全再描画。
		if (_bitmap == null || _bitmap.getWidth() != width || _bitmap.getHeight() != height)
		{
			// ARGB_8888 keeps an alpha channel, so undrawn pixels stay transparent and the layers
			// below in the same frame show through.
			_bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			_bitmapCanvas = new Canvas(_bitmap);
			// Raising the flag here is what matters, because this same pass reads it just below.
			setNeedsRedraw();
		}

		// Copied into a local so the field can be cleared before doDraw runs.
		boolean isRedraw = _isNeedsRedraw;

		if (isRedraw || isNeedsAppendDraw())
		{
			_isNeedsRedraw = false;

			_bitmapCanvas.save();
			// Moving the origin to the bottom edge and flipping y gives subclasses their upward
			// axis. With height 200, a y of 50 lands 150 px from the top of the bitmap.
			_bitmapCanvas.translate(0.0f, height);
			_bitmapCanvas.scale(1.0f, -1.0f);

			if (isRedraw)
			{
				// Clears to fully transparent before a full redraw. Appended drawing skips this
				// and adds onto what is already there.
				_bitmap.eraseColor(0);
				doDraw(_bitmapCanvas);
			}

			// When both are pending, the append runs after doDraw on the same freshly drawn
			// bitmap, so appended content lands on top of the redraw.
			if (isNeedsAppendDraw())
			{
				doAppendDraw(_bitmapCanvas);
				resetNeedsAppendDraw();
			}

			_bitmapCanvas.restore();
		}

		// Runs on every onDraw, even when nothing was repainted, so unchanged content is shown
		// from the cache.
		canvas.drawBitmap(_bitmap, 0.0f, 0.0f, null);
	}
}
