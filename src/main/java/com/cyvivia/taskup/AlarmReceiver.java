package com.cyvivia.taskup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

import org.json.JSONObject;

import unnamed.AlarmHelper;
import unnamed.ArrayUtil;
import unnamed.AppUtil;
import unnamed.ReminderBridge;
import unnamed.ReminderJson;

/**
 * Handles both a scheduled alarm firing and the Dismiss/Snooze actions from the ringing
 * notification, for a single reminder id.
 */
public final class AlarmReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            context.getClass();
            intent.getClass();
            String id = intent.getStringExtra("id");
            if (id == null) return;
            long revision = intent.getLongExtra("revision", -1L);
            JSONObject reminder = ReminderBridge.loadReminder(context, id);
            if (reminder == null) return;
            // Dismiss/Snooze intents must carry the current occurrence id, and act only while the
            // alarm is ringing or snoozed. A plain fire must match the stored revision, so an
            // alarm scheduled before an edit is ignored.
            if (ArrayUtil.arrayToList(new String[]{"com.cyvivia.taskup.DISMISS", "com.cyvivia.taskup.SNOOZE"}).contains(intent.getAction())) {
                if (!AppUtil.areEqual(intent.getStringExtra("occurrenceId"), ReminderJson.computeOccurrenceId(reminder))) return;
                if (!AlarmRingingService.activeIds.contains(id) && !AppUtil.areEqual(reminder.optString("nativeStatus"), "snoozed")) return;
            } else if (reminder.optLong("revision") != revision) return;
            String action = intent.getAction();
            if (action != null) {
                switch (action.hashCode()) {
                    case 916052914:
                        if (action.equals("com.cyvivia.taskup.DISMISS")) {
                            ReminderBridge.cancelAlarm(context, id);
                            ReminderBridge.persistStatus(context, reminder.put("enabled", false), "dismissed", null);
                            AlarmHelper.stopRinging(context, id);
                            return;
                        }
                        break;
                    case -2030363746:
                        if (action.equals("com.cyvivia.taskup.SNOOZE")) {
                            // A snooze pressed more than 15 minutes after the alarm time is
                            // ignored.
                            if (System.currentTimeMillis() - reminder.optLong("atEpochMs") > 15 * 60_000) return;
                            if (!ReminderBridge.canScheduleExactAlarms(context)) return;
                            // The new time is now plus 5 minutes (300000 ms), e.g. snoozing at
                            // 10:00 rings again at 10:05.
                            JSONObject snoozed = reminder.put("atEpochMs", System.currentTimeMillis() + 5 * 60_000).put("enabled", true);
                            snoozed.put("nativeStatus", "snoozed");
                            // The status is persisted only if scheduling reports "scheduled".
                            if (!AppUtil.areEqual(ReminderBridge.scheduleReminder(context, snoozed, false, false).get("status"), "scheduled")) return;
                            ReminderBridge.persistStatus(context, snoozed, "snoozed", null);
                            AlarmHelper.stopRinging(context, id);
                            return;
                        }
                        break;
                }
            }
            if (reminder.optBoolean("enabled", false)) {
                // A fire arriving more than 15 minutes late is recorded as missed and does not
                // ring.
                if (System.currentTimeMillis() - reminder.optLong("atEpochMs") > 15 * 60_000) {
                    ReminderBridge.persistStatus(context, reminder.put("enabled", false), "missed", null);
                    return;
                }
                // Each firing gets a fresh occurrence id, so action intents carrying an earlier
                // occurrence id stop matching.
                reminder.put("occurrenceId", UUID.randomUUID().toString());
                // The reminder must be stored as "fired" before the service starts, because the
                // service ignores any reminder with another status.
                ReminderBridge.persistStatus(context, reminder.put("enabled", false), "fired", null);
                context.startForegroundService(new Intent(context, AlarmRingingService.class).putExtra("id", id).putExtra("occurrenceId", ReminderJson.computeOccurrenceId(reminder)).putExtra("profileId", reminder.optString("profileId")).putExtra("activationEpoch", reminder.optLong("activationEpoch")));
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Passes checked exceptions (e.g. JSONException) through without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
