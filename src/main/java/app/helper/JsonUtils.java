/*
 * Wraps org.json so that lookups never throw and never return null: parse turns null or malformed
 * text into an empty object, the getters give "", an empty object or an empty array, and put
 * ignores a null object or key. The other-named methods only forward to parse, getString,
 * getArray, getObjectAt or put, so behaviour changes belong in those five.
 */
package app.helper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-safe JSON helpers. Callers chain on the results, so none of them returns null: a missing or
 * unreadable value gives an empty object, an empty array or "".
 */
public abstract class JsonUtils {

    public static JSONObject parse(String json) {
        if (json == null) {
            return new JSONObject();
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            Logger.logDebugObjects("JsonUtils", "parse failed: ", json);
            return new JSONObject();
        }
    }

    public static JSONObject parseJson(String json) {
        return parse(json);
    }

    public static JSONObject parseJsonSafe(String json) {
        return parse(json);
    }

    public static JSONObject parseOrEmpty(String json) {
        return parse(json);
    }

    public static JSONObject toJsonObject(String json) {
        return parse(json);
    }

    public static boolean isEmpty(JSONObject obj) {
        return obj == null || obj.length() == 0;
    }

    public static String getString(JSONObject obj, String key) {
        // isNull is true both for a missing key and for an explicit JSON null, so both read as "".
        if (obj == null || key == null || obj.isNull(key)) {
            return "";
        }
        // Values that are not strings are converted to text, so a number 5 reads as "5".
        return obj.optString(key, "");
    }

    public static String getStringValue(JSONObject obj, String key) {
        return getString(obj, key);
    }

    public static JSONObject getObject(JSONObject obj, String key) {
        JSONObject value = obj == null || key == null ? null : obj.optJSONObject(key);
        // The empty object is new and not stored in obj, so writes to it are lost; a value of
        // another type, such as a string, also gives an empty object.
        return value == null ? new JSONObject() : value;
    }

    public static JSONArray getArray(JSONObject obj, String key) {
        JSONArray value = obj == null || key == null ? null : obj.optJSONArray(key);
        return value == null ? new JSONArray() : value;
    }

    public static JSONArray getJsonArray(JSONObject obj, String key) {
        return getArray(obj, key);
    }

    public static JSONObject getObjectAt(JSONArray array, int index) {
        // A negative or out-of-range index, or an element that is not an object, gives a new empty
        // object.
        JSONObject value = array == null ? null : array.optJSONObject(index);
        return value == null ? new JSONObject() : value;
    }

    public static JSONObject getJsonObject(JSONArray array, int index) {
        return getObjectAt(array, index);
    }

    public static void put(JSONObject obj, String key, String value) {
        if (obj == null || key == null) {
            return;
        }
        try {
            // A null value removes the key, as JSONObject.put does with null.
            obj.put(key, value);
        } catch (JSONException e) {
            Logger.logDebugObjects("JsonUtils", "put failed: ", key);
        }
    }

    public static void putString(JSONObject obj, String key, String value) {
        put(obj, key, value);
    }
}
