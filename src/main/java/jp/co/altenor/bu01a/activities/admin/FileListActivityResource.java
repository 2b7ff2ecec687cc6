/*
 * Holds FileListActivity's LabelInputHelper in its per-activity resource, creating it on first
 * request and returning that same instance afterwards.
 */
package jp.co.altenor.bu01a.activities.admin;

import jp.co.altenor.bu01a.activities.base.BaseActivityResource;
import jp.co.altenor.bu01a.input.LabelInputHelper;

public class FileListActivityResource extends BaseActivityResource {

    private LabelInputHelper _labelInputHelper;

    public LabelInputHelper getLabelInputHelper() {
        if(_labelInputHelper == null) {
            _labelInputHelper = new LabelInputHelper();
        }

        return _labelInputHelper;
    }
}
