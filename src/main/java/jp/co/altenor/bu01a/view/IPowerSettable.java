package jp.co.altenor.bu01a.view;

/**
 * パワーを表示できるビューです。
 *
 */
public interface IPowerSettable
{
	/**
	 * パワーをセットします。
	 *
	 * @param power パワー（W）
	 */
	void setPower(float power);
}
