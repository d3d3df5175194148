/*
 * Small helpers shared by the reminder code: null-tolerant equality, boolean comparison and
 * hashing, JSON wrapping of plain values, and the widget refresh entry point.
 */
package unnamed;

import android.content.Context;

import com.cyvivia.taskup.TaskUpWidget;

import java.util.Objects;

import org.json.JSONObject;

public final class AppUtil {
    /**
     * Two nulls count as equal, and null against a value is unequal, so a missing occurrence id
     * never matches a present one.
     */
    public static boolean areEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }

    public static boolean sameFlag(boolean first, boolean second) {
        return first == second;
    }

    public static int flagHash(boolean flag) {
        // Gives 1231 for true and 1237 for false.
        return Boolean.hashCode(flag);
    }

    // Maps, collections and arrays become JSONObject and JSONArray; null becomes JSONObject.NULL.
    public static Object wrap(Object value) {
        return JSONObject.wrap(value);
    }

    // The one widget refresh: every placed TaskUpWidget is redrawn from the stored tasks.
    public static void updateWidgets(Context context) {
        TaskUpWidget.refresh(context);
    }
}
