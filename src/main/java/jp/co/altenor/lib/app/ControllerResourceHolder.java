/*
 * Keeps one resource per controller in a SparseArray keyed by an int identifier, and writes that
 * identifier into the saved-state Bundle under the holder's key. On recreation, prepareResource
 * reads the identifier back and returns the resource still held; otherwise it asks the controller
 * to create one and numbers it. The controller is notified in both cases. Resources stay held
 * until releaseResource is called.
 */
package jp.co.altenor.lib.app;

import android.os.Bundle;
import android.util.SparseArray;

/**
 * コントローラ（ActivityやDialogFragment）ごとのリソースを、識別子で保持します。
 * 識別子は保存状態のBundleに残るので、再生成されたコントローラには同じリソースが渡されます。
 */
public class ControllerResourceHolder
{
	/**
	 * 保持されるリソース。保持中の識別子を持ちます。
	 */
	public interface IdentifierListener
	{
		public int getIdentifier(ControllerResourceHolder holder);
		public void setIdentifier(ControllerResourceHolder holder, int value);
	}

	/**
	 * リソースを受け取るコントローラ。
	 */
	public interface Controller
	{
		public IdentifierListener createResource(ControllerResourceHolder holder);
		/**
		 * @param isCreated 新たに作成されたリソースの場合はtrue、再生成で引き継いだ場合はfalse
		 */
		public void resourcePrepared(ControllerResourceHolder holder, IdentifierListener resource, boolean isCreated);
	}

	/**
	 * Replaced on each call to createDefaultControllerResourceHolder; null until the first call.
	 */
	private static ControllerResourceHolder _defaultHolder;

	private String _key;
	private SparseArray<IdentifierListener> _resources;
	// 0は「無し」を表すので、識別子は1から
	private int _lastId;

	private ControllerResourceHolder(String name, int capacity)
	{
		_key = name;
		_resources = new SparseArray<IdentifierListener>(capacity);
	}

	/**
	 * デフォルトのホルダーを作成します。
	 * @param name 保存状態のキー
	 * @param capacity 初期容量
	 * @return ホルダー
	 */
	public static ControllerResourceHolder createDefaultControllerResourceHolder(String name, int capacity)
	{
		_defaultHolder = new ControllerResourceHolder(name, capacity);
		return _defaultHolder;
	}

	public static ControllerResourceHolder getDefaultControllerResourceHolder()
	{
		return _defaultHolder;
	}

	/**
	 * 保存状態に識別子があれば保持中のリソースを、無ければ新たに作成したリソースをコントローラに渡します。
	 * @param controller コントローラ
	 * @param savedInstanceState 保存状態（null可）
	 * @return リソース
	 */
	public IdentifierListener prepareResource(Controller controller, Bundle savedInstanceState)
	{
		IdentifierListener resource = null;
		if(savedInstanceState != null)
		{
			// A missing key reads as 0, and no resource is ever stored under 0, so the lookup
			// yields null and a new resource is created.
			resource = _resources.get(savedInstanceState.getInt(_key, 0));
		}

		// A stale identifier, whether released or unknown to this holder, also misses and leads to
		// creation.
		boolean isCreated = (resource == null);
		if(isCreated)
		{
			resource = controller.createResource(this);
			// Incremented before use, so the first resource gets identifier 1, the next 2.
			_lastId++;
			resource.setIdentifier(this, _lastId);
			_resources.put(_lastId, resource);
		}

		controller.resourcePrepared(this, resource, isCreated);

		return resource;
	}

	/**
	 * リソースの識別子を保存状態に書きます。
	 */
	public void saveResource(IdentifierListener resource, Bundle outState)
	{
		// Stores whatever identifier the resource reports for this holder.
		outState.putInt(_key, resource.getIdentifier(this));
	}

	/**
	 * コントローラが破棄されるときに、リソースを手放します。
	 */
	public void releaseResource(IdentifierListener resource)
	{
		// A later prepareResource with the saved identifier will then create a new resource.
		_resources.remove(resource.getIdentifier(this));
	}
}
