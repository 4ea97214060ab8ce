// Stand-in for the maker's platform SDK (Ivory) JSON helper: JSON text and objects to Bundles.
package com.torverel.ivorysdk.core;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public final class JSONHelper {
    private JSONHelper() {
    }

    /** With lenient set, blank text gives an empty object instead of an error. */
    public static JSONObject JsonStringToJson(String json, boolean lenient) throws JSONException {
        if (lenient && (json == null || json.trim().isEmpty())) return new JSONObject();
        return new JSONObject(json);
    }

    public static Bundle JsonStringToBundle(String json, boolean lenient) throws JSONException {
        return JsonToBundle(JsonStringToJson(json, lenient), lenient);
    }

    /**
     * Strings, booleans and numbers keep their type (whole numbers as long, others as double).
     * With lenient set, other values (objects, arrays, null) are kept as their text; without it
     * they are an error.
     */
    public static Bundle JsonToBundle(JSONObject json, boolean lenient) throws JSONException {
        Bundle bundle = new Bundle();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer || value instanceof Long) {
                bundle.putLong(key, ((Number) value).longValue());
            } else if (value instanceof Number) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else if (lenient) {
                bundle.putString(key, String.valueOf(value));
            } else {
                throw new JSONException("Unsupported value for " + key);
            }
        }
        return bundle;
    }
}
