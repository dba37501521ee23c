/*
 * Bridges objects to JSON text one property at a time using org.json. Deserializing parses the
 * top-level object and hands each property to a callback as a raw JSON fragment, while serializing
 * collects raw fragments from a callback and joins them into an object. The typed helpers convert
 * single values to and from such fragments; when the text holds the wrong type they return null or
 * an empty NullableBoolean.
 */
package fm.liveswitch;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/** JSON of objects whose properties are (de)serialized one by one as raw JSON values. */
public class JsonSerializer {
    /** Creates the object and hands it each top-level property with its raw JSON value. */
    public static <T> T deserializeObject(String json, IFunction0<T> creator, IAction3<T, String, String> deserializeProperty) {
        // Null input returns null without creating an object.
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            T result = creator.invoke();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = object.get(key);
                // Strings are quoted again so that every value arrives as JSON text: for
                // {"a":"x","b":[1,2]} the callback gets a with "x", quotes included, and b with
                // [1,2].
                deserializeProperty.invoke(result, key, value instanceof String ? JSONObject.quote((String) value) : JSONObject.wrap(value).toString());
            }
            return result;
        } catch (JSONException ex) {
            Log.error("Could not parse JSON.", ex);
            return null;
        }
    }

    /** The object's properties, each given as raw JSON by serializeProperties. */
    public static <T> String serializeObject(T value, IAction2<T, HashMap<String, String>> serializeProperties) {
        // A null object is written as the JSON literal null.
        if (value == null) {
            return "null";
        }
        HashMap<String, String> properties = new HashMap<String, String>();
        serializeProperties.invoke(value, properties);
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, String> property : properties.entrySet()) {
            // A comma goes before every property but the first, because the builder's length is 1
            // just after the brace. Values are appended as given, so each must already be valid
            // JSON, and their order follows HashMap iteration.
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append(JSONObject.quote(property.getKey())).append(':').append(property.getValue());
        }
        return sb.append('}').toString();
    }

    /**
     * Reads one JSON value of any kind; malformed text gives null.
     */
    private static Object parse(String json) {
        try {
            return new JSONTokener(json).nextValue();
        } catch (JSONException ex) {
            return null;
        }
    }

    public static String serializeString(String value) {
        return value == null ? "null" : JSONObject.quote(value);
    }

    public static String deserializeString(String json) {
        Object value = json == null ? null : parse(json);
        // Any other kind of value, including the literal null, gives null.
        return value instanceof String ? (String) value : null;
    }

    public static String serializeBoolean(NullableBoolean value) {
        return value == null || !value.getHasValue() ? "null" : (value.getValue() ? "true" : "false");
    }

    public static NullableBoolean deserializeBoolean(String json) {
        Object value = json == null ? null : parse(json);
        // Anything but true or false, null input included, gives an empty NullableBoolean.
        return value instanceof Boolean ? new NullableBoolean((Boolean) value) : new NullableBoolean();
    }

    public static String serializeStringArray(String[] values) {
        if (values == null) {
            return "null";
        }
        JSONArray array = new JSONArray();
        for (String value : values) {
            array.put(value);
        }
        return array.toString();
    }

    public static String[] deserializeStringArray(String json) {
        Object value = json == null ? null : parse(json);
        // Text that is not an array gives null, not an empty array.
        if (!(value instanceof JSONArray)) {
            return null;
        }
        JSONArray array = (JSONArray) value;
        String[] result = new String[array.length()];
        for (int i = 0; i < result.length; i++) {
            // JSON null elements stay null, and other elements go through optString, so
            // [1,"a",null] becomes the strings 1 and a followed by null.
            result[i] = array.isNull(i) ? null : array.optString(i);
        }
        return result;
    }
}
