/*
 * Returns true unconditionally, matching the JSONObjectTool helpers' signature.
 */
package jp.co.altenor.lib.org.json;

import org.json.JSONArray;

/**
 * JSONArrayの操作を例外無しで行う。
 */
public class JSONArrayTool {
    public static boolean put(JSONArray array, int value) {
        array.put(value);
        return true;
    }
}
