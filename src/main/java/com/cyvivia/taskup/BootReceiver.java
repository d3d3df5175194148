package com.cyvivia.taskup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.UserManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Result;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppUtil;
import unnamed.EmptyLists;
import unnamed.ReminderBridge;
import unnamed.ReminderJson;
import unnamed.ReminderStore;
import unnamed.ResultUtil;

/**
 * After a boot, reapplies saved reminder states and reschedules every enabled reminder.
 */
public final class BootReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            context.getClass();
            intent.getClass();
            UserManager userManager = context.getSystemService(UserManager.class);
            // When unlocked, the full store is used. Before unlock, only the device-protected
            // "taskup_boot" copy is read.
            if (userManager.isUserUnlocked()) {
                ReminderStore store = new ReminderStore(context, 1);
                Iterable stored = store.readBootReminders();
                ArrayList destination = new ArrayList();
                Iterator iterator = stored.iterator();
                while (iterator.hasNext()) {
                    Object next = iterator.next();
                    JSONObject element = (JSONObject) next;
                    // Only stored entries carrying bootStatus are applied as snapshots.
                    if (element.has("bootStatus")) destination.add(next);
                }
                Iterable snapshots = destination;
                for (JSONObject snapshot : (Iterable<JSONObject>) snapshots) {
                    String snapshotId = snapshot.optString("id");
                    snapshotId.getClass();
                    JSONObject current = store.findReminder(snapshotId);
                    // A snapshot is applied only if its revision still matches, so a reminder
                    // edited since then keeps its newer state.
                    if (current != null && current.optLong("revision") == snapshot.optLong("revision")) {
                        current = current.put("enabled", snapshot.optBoolean("enabled")).put("atEpochMs", snapshot.optLong("atEpochMs")).put("nativeStatus", snapshot.getString("bootStatus"));
                        if (snapshot.has("occurrenceId")) current = current.put("occurrenceId", snapshot.getString("occurrenceId"));
                        store.saveReminder(current);
                    }
                }
                store.mergeBootEvents();
                Iterable reminders = store.getReminders();
                ArrayList enabledDestination = new ArrayList();
                iterator = reminders.iterator();
                while (iterator.hasNext()) {
                    Object next = iterator.next();
                    JSONObject element = (JSONObject) next;
                    if (element.optBoolean("enabled")) enabledDestination.add(next);
                }
                Iterable enabledList = enabledDestination;
                for (JSONObject current : (Iterable<JSONObject>) enabledList) {
                    try {
                        // The scheduling result is discarded; only a thrown failure matters, and
                        // it is swallowed.
                        Result.constructor_impl(ReminderBridge.scheduleReminderDefault(context, current, 8));
                    } catch (Throwable t) {
                        // A reminder that cannot be rescheduled does not stop the others.
                    }
                }
            } else {
                SharedPreferences deviceProtected = context.createDeviceProtectedStorageContext().getSharedPreferences("taskup_boot", 0);
                Object parsed;
                try {
                    JSONArray array = new JSONArray(deviceProtected.getString("reminders", "[]"));
                    parsed = Result.constructor_impl(ReminderJson.toList(array));
                } catch (Throwable t) {
                    parsed = ResultUtil.fromError(t);
                }
                List reminders;
                // Missing or malformed JSON counts as an empty list, so nothing is scheduled
                // instead of the receiver failing.
                if (Result.isFailure_impl(parsed)) reminders = EmptyLists.INSTANCE; else reminders = (List) parsed;
                ArrayList enabledReminders = new ArrayList();
                Iterator iterator = reminders.iterator();
                while (iterator.hasNext()) {
                    Object next = iterator.next();
                    JSONObject rem = (JSONObject) next;
                    if (rem.optBoolean("enabled")) enabledReminders.add(next);
                }
                Iterator enabledIterator = enabledReminders.iterator();
                while (enabledIterator.hasNext()) {
                    JSONObject enabledReminder = (JSONObject) enabledIterator.next();
                    try {
                        Result.constructor_impl(ReminderBridge.scheduleReminderDefault(context, enabledReminder, 8));
                    } catch (Throwable t) {
                        // A reminder that cannot be rescheduled does not stop the others.
                    }
                }
            }
            // Widgets are refreshed on both the locked and unlocked paths.
            AppUtil.updateWidgets(context);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Passes checked exceptions (e.g. JSONException) through without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
