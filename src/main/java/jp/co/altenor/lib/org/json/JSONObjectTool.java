/*
 * Each put wraps JSONObject.put and turns a JSONException into false; the getters use the opt
 * methods, which return null instead of throwing when the key is missing or holds another type.
 */
package jp.co.altenor.lib.org.json;

import android.support.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONObjectの操作を例外無しで行う。失敗はfalseかnullで返す。
 */
public class JSONObjectTool {
    public static boolean put(JSONObject json, String key, int value) {
        try {
            json.put(key, value);
        } catch(JSONException e) {
            return false;
        }
        return true;
    }

    /**
     * NaNと無限大はJSONにできないのでfalseを返す。
     */
    public static boolean put(JSONObject json, String key, float value) {
        try {
            // Widened to double because put(String, double) is the overload that rejects NaN and
            // infinities with JSONException.
            json.put(key, (double)value);
        } catch(JSONException e) {
            return false;
        }
        return true;
    }

    public static boolean put(JSONObject json, String key, String value) {
        // With org.json a null value removes the key instead of failing.
        try {
            json.put(key, value);
        } catch(JSONException e) {
            return false;
        }
        return true;
    }

    public static boolean put(JSONObject json, String key, JSONObject value) {
        try {
            json.put(key, value);
        } catch(JSONException e) {
            return false;
        }
        return true;
    }

    /**
     * @return keyの値がJSONObjectでなければnull。
     */
    @Nullable
    public static JSONObject getJSONObject(JSONObject json, String key) {
        // optJSONObject also returns null when the key is absent.
        return json.optJSONObject(key);
    }

    /**
     * @return keyの値がJSONArrayでなければnull。
     */
    @Nullable
    public static JSONArray getJSONArray(JSONObject json, String key) {
        return json.optJSONArray(key);
    }
}
