/*
 * Keeps the first change-flow entry between ThatNameActivity's two steps.
 */
package jp.co.altenor.bu01a.activities.base;

public class ThatNameActivityResource extends BaseActivityResource
{
    public String _thatName;
}
