package jp.co.altenor.bu01a.activities.base;

// Activityがライフサイクルを通しても保持する変数を置いときます。
public class InterMenuBaseActivityResource extends SetupBaseActivityResource
{
}
