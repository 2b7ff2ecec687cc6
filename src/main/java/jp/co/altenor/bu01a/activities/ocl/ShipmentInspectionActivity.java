/*
 * Shows the shipment-inspection screen with its layout and the shared bars, and reports admin
 * mode.
 */
package jp.co.altenor.bu01a.activities.ocl;

import android.os.Bundle;

import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.BaseActivity;

/**
 * <p>出荷検査画面に相当するクラスです。OCLメニューから、バイクと接続してから開かれます。
 */
final public class ShipmentInspectionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Setup layout.
		setContentView(R.layout.activity_ocl_shipment_inspection);
		
		// Setup title.
		setupBars();
	}

	/**
	 * Returns true unconditionally for this screen.
	 */
	@Override
	public boolean isAdmin() {
		// Admin mode.
		return true;
	}
}
