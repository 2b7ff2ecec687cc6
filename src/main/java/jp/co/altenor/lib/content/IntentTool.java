/*
 * Stores a forward or backward direction flag in an Intent extra and reads it back, giving NIL
 * when the extra is absent. The key is one shared static, so the sending and the reading code must
 * see the same key when they run.
 */
package jp.co.altenor.lib.content;

import android.content.Intent;
import android.support.annotation.NonNull;

public class IntentTool {
    public static final int INTENT_DIRECTION_NIL = 0;
    public static final int INTENT_DIRECTION_FORWARD = 1;
    public static final int INTENT_DIRECTION_BACKWARD = 2;
    private static String _intentDirectionName = "IntentDirection";

    public static String getIntentDirectionName() {
        return _intentDirectionName;
    }

    public static void setIntentDirectionName(@NonNull String name) {
        // An empty name is ignored, so the key keeps its last non-empty value.
        if (name.isEmpty()) {
            return;
        }
        _intentDirectionName = name;
    }

    @SuppressWarnings("WrongConstant")
    public static int getIntentDirection(@NonNull Intent intent) {
        return intent.getIntExtra(_intentDirectionName, INTENT_DIRECTION_NIL);
    }

    public static void setIntentDirection(@NonNull Intent intent, boolean isForward) {
        intent.putExtra(_intentDirectionName, isForward ? INTENT_DIRECTION_FORWARD : INTENT_DIRECTION_BACKWARD);
    }
}
