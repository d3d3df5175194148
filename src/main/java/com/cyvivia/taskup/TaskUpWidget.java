/*
 * Draws every placed home-screen widget from a JSON list of tasks kept in the taskup_native
 * preferences. Both onUpdate and outside callers go through refresh. refresh builds one
 * RemoteViews with the tasks one per line and pushes it to all widget ids at once. When the user
 * is still locked, or the list is empty or can't be parsed, the widget shows the empty-state
 * string instead.
 */
package com.cyvivia.taskup;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.os.UserManager;
import android.widget.RemoteViews;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home-screen widget listing the tasks that the Flutter side stored as widget_tasks.
 */
public final class TaskUpWidget extends AppWidgetProvider {
    @Override
    public final void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
        refresh(context);
    }

    public static void refresh(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // These are the ids of all placed instances of this provider, so a single update call
        // redraws every one of them.
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, TaskUpWidget.class));
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.task_widget);
        StringBuilder text = new StringBuilder();
        int count = 0;
        // The stored tasks can be read only once the user has unlocked.
        if (context.getSystemService(UserManager.class).isUserUnlocked()) {
            try {
                JSONArray tasks = new JSONArray(context.getSharedPreferences("taskup_native", 0).getString("widget_tasks", "[]"));
                // count is both the loop index and the number of lines written, and it equals the
                // array length once the loop ends.
                for (; count < tasks.length(); count++) {
                    Object task = tasks.get(count);
                    // An object entry contributes its title, or nothing if the title is missing;
                    // any other entry contributes its string form. A newline goes only between
                    // entries, so [{"title":"Tea"},"Walk"] gives "Tea\nWalk".
                    text.append(count > 0 ? "\n" : "").append(task instanceof JSONObject ? ((JSONObject) task).optString("title") : String.valueOf(task));
                }
            } catch (JSONException e) {
                // Resetting count discards any partial text, so a parse failure shows the empty
                // message rather than half a list.
                count = 0;
            }
        }
        // A count of 0 covers all three cases: a locked user, an empty list and a parse failure.
        views.setTextViewText(R.id.widget_tasks, count > 0 ? text : context.getString(R.string.widget_empty));
        manager.updateAppWidget(ids, views);
    }
}
