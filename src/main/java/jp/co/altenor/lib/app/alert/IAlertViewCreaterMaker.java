/*
 * Single factory method supplying the fallback view creator for alerts.
 */
package jp.co.altenor.lib.app.alert;

/**
 * クリエイターを指定しないアラートが使う、デフォルトのIAlertViewCreaterを作成します。
 */
public interface IAlertViewCreaterMaker
{
	public IAlertViewCreater createAlertViewCreater();
}
