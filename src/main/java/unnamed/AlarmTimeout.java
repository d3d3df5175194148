/*
 * Runnable created for one ringing occurrence. When it runs, it removes the alarm from the service
 * only if the alarm still held under that id is the same occurrence.
 */
package unnamed;

import com.cyvivia.taskup.AlarmRingingService;

import kotlin.Pair;

import org.json.JSONObject;

/**
 * Stops one occurrence's ringing when its five minutes are up; a later occurrence of the same
 * reminder is left ringing.
 */
public final class AlarmTimeout implements Runnable {
    public final AlarmRingingService service;
    public final String id;
    /**
     * Captured when the runnable is created, then compared with the live alarm's occurrence when
     * it runs.
     */
    public final String occurrenceId;
    public final int kind;

    public AlarmTimeout(AlarmRingingService service, String id, String occurrenceId, int kind) {
        this.service = service;
        this.id = id;
        this.occurrenceId = occurrenceId;
        this.kind = kind;
    }

    @Override
    public void run() {
        Pair alarm = (Pair) service.alarms.get(id);
        // Suppose the runnable was made for tea@1000 and the held alarm now reports tea@1300:
        // there is no match, so the newer ringing continues. A null alarm means it was already
        // removed.
        if (alarm != null && AppUtil.areEqual(ReminderJson.computeOccurrenceId((JSONObject) alarm.getFirst()), occurrenceId)) {
            service.removeAlarm(id);
        }
    }
}
