package standin;

import android.os.Environment;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * STAND-IN, not the app's code: the tablet's internal storage for Robolectric (tests and the
 * start). A device has it at /storage/emulated/0, which the app's storage code expects under
 * /storage/; Robolectric's own shadow puts it in a temporary folder. Registered in
 * src/test/resources/robolectric.properties, so that it holds before the app is created.
 */
@Implements(Environment.class)
public class InternalStorageStandIn extends ShadowEnvironment {
    @Implementation
    protected static File getExternalStorageDirectory() {
        return new File("/storage/emulated/0");
    }
}
