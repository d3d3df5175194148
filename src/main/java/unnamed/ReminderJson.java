/*
 * Reads and converts reminder JSON. It derives the occurrence id that ties alarms, timeouts and
 * receipts to one firing. It also turns a JSON array into a list of objects, and a JSON object
 * into plain nested maps and lists for channel replies. toMap and plain call each other, so
 * nesting of any depth is converted.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ReminderJson {
    /**
     * A fired reminder carries the occurrence id it was given; before that, the occurrence is the
     * id with its source time, so a new source time is a new occurrence.
     */
    public static String computeOccurrenceId(JSONObject reminder) {
        if (reminder.has("occurrenceId")) {
            return reminder.optString("occurrenceId");
        }
        // {"id":"tea","atEpochMs":5000} gives "tea@5000". Adding sourceAtEpochMs 4000 gives
        // "tea@4000" whatever atEpochMs holds. If both times are missing, the time part reads as
        // 0.
        return reminder.optString("id") + "@" + reminder.optLong("sourceAtEpochMs", reminder.optLong("atEpochMs"));
    }

    // Every element must be an object; anything else fails the whole list with a JSONException.
    public static ArrayList<JSONObject> toList(JSONArray array) {
        try {
            // Sized to the array up front, since every element is added or the call fails.
            ArrayList<JSONObject> list = new ArrayList<>(array.length());
            for (int index = 0; index < array.length(); index++) {
                list.add(array.getJSONObject(index));
            }
            return list;
        } catch (Throwable thrown) {
            // The JSONException leaves unchanged and unwrapped, even though this method declares
            // no checked exception.
            throw rethrow(thrown);
        }
    }

    // Channel replies carry plain maps and lists; JSON null becomes null.
    public static Map<String, Object> toMap(JSONObject json) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // opt returns the raw value, which plain then converts.
            map.put(key, plain(json.opt(key)));
        }
        return map;
    }

    private static Object plain(Object value) {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<>(array.length());
            for (int index = 0; index < array.length(); index++) {
                list.add(plain(array.opt(index)));
            }
            return list;
        }
        // Numbers, strings and booleans pass through unchanged; only the JSONObject.NULL sentinel
        // is replaced.
        return value == JSONObject.NULL ? null : value;
    }

    // Passes checked exceptions (e.g. JSONException) through without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original exception object is thrown as is. The caller's
        // throw statement is never reached.
        throw (T) thrown;
    }
}
