package jp.co.altenor.bu01a.view;

/**
 * 負荷を表示できるビューです。
 *
 */
public interface ITorqueSettable
{
	/**
	 * 負荷をセットします。
	 *
	 * @param torque 負荷（kp）
	 */
	void setTorque(float torque);
}
