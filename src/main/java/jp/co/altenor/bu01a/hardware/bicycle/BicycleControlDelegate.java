/*
 * Hooks a controller calls: controlOnRecord each run-loop pass, stop when replaced,
 * didAttachController when set; all default to doing nothing.
 */
package jp.co.altenor.bu01a.hardware.bicycle;

/*############################################################################*/
public abstract class BicycleControlDelegate
	{
	public void controlOnRecord( BicycleController dev ) { }

	public void stop( BicycleController dev ) { }
	public void didAttachController( BicycleController dev ) { }
	}
