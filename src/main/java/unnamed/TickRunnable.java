/*
 * Runnable that the ringing service reposts once a second while it holds alarms. Each pass reloads
 * every ringing alarm's stored reminder. It stops the alarm when the store no longer shows that
 * same occurrence as fired.
 */
package unnamed;

import com.cyvivia.taskup.AlarmRingingService;

import java.util.ArrayList;

import kotlin.Pair;

import org.json.JSONObject;

public final class TickRunnable implements Runnable {
    // 0: the ringing service's once-a-second check of its alarms.
    public final int kind;
    public final Object target;

    public TickRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        AlarmRingingService service = (AlarmRingingService) target;
        // The key set is copied because removeAlarm changes the map during the loop.
        for (Object id : new ArrayList(service.alarms.keySet())) {
            Pair alarm = (Pair) service.alarms.get(id);
            JSONObject stored = ReminderBridge.loadReminder(service, (String) id);
            // An alarm whose stored occurrence was dismissed, snoozed or replaced elsewhere stops.
            if (stored == null || !AppUtil.areEqual(stored.optString("nativeStatus"), "fired")
                    || !AppUtil.areEqual(ReminderJson.computeOccurrenceId(stored), ReminderJson.computeOccurrenceId((JSONObject) alarm.getFirst()))) {
                // For example, an alarm held as tea@1000 stops if the store says snoozed, or holds
                // a different occurrence id under the fired status.
                service.removeAlarm((String) id);
            }
        }
        // Reposting only while alarms remain ends the loop by itself once the last one is gone.
        if (!service.alarms.isEmpty()) {
            service.handler.postDelayed(this, 1000);
        }
    }
}
