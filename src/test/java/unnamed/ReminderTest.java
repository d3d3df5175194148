/*
 * Checks the native reminder scheduler through the channel the Dart side uses. Scheduling sets an
 * exact alarm-clock alarm, stores the reminder with a native status, mirrors it into
 * device-protected boot storage and records a receipt that is also sent as an event. Cancels,
 * stale or foreign-profile requests and invalid ids are judged by the stored revision and the
 * receipt count. A fired alarm starts the ringing service, and a later sync of the same reminder
 * either leaves it ringing or, when its time changes, stops it and schedules the new time.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cyvivia.taskup.AlarmReceiver;
import com.cyvivia.taskup.AlarmRingingService;
import com.cyvivia.taskup.MainActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    static MainActivity launch() {
        // Exact alarms must be allowed before the activity is built. The tests expect scheduled
        // status unless they turn the permission off themselves.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static long later(long ms) {
        return System.currentTimeMillis() + ms;
    }

    static Map<String, Object> reminder(String id, long revision, long atEpochMs) {
        // serverRevision always equals revision, so one number per request decides staleness. The
        // immutable Map.of is copied into a HashMap so callers can change fields such as
        // profileId.
        HashMap<String, Object> reminder = new HashMap<>(Map.of("id", id, "revision", revision, "serverRevision", revision, "atEpochMs", atEpochMs));
        reminder.putAll(Map.of("profileId", "guest", "activationEpoch", 0L, "title", "Tea"));
        return reminder;
    }

    static Map schedule(MainActivity activity, String id, long revision, long atEpochMs) {
        return (Map) DartEnd.call(activity, "scheduleReminder", reminder(id, revision, atEpochMs));
    }

    static ShadowAlarmManager alarms(Context context) {
        return shadowOf(context.getSystemService(AlarmManager.class));
    }

    static Map stored(MainActivity activity, String id) {
        // Searches the snapshot in order and returns null when no reminder has the id. A missing
        // reminder therefore shows up as a NullPointerException where the caller reads a field.
        for (Object reminder : (List) DartEnd.call(activity, "getReminderSnapshot", null)) {
            if (id.equals(((Map) reminder).get("id"))) return (Map) reminder;
        }
        return null;
    }

    static List<Map> receipts(MainActivity activity) {
        return (List<Map>) DartEnd.call(activity, "getReminderReceipts", null);
    }

    static void idle() {
        // Runs the queued main-looper tasks so that work posted while handling the alarm finishes
        // before the test looks for a started service.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Android delivers the next alarm; gives the service start it caused, if any.
    static Intent fire(Context context) throws Exception {
        // Takes the earliest alarm in the shadow and sends its pending intent as delivery would at
        // trigger time. This throws if no alarm is set.
        alarms(context).getNextScheduledAlarm().operation.send();
        idle();
        // Robolectric answers null here when the broadcast started no service.
        return shadowOf((Application) context.getApplicationContext()).getNextStartedService();
    }

    // A running service takes the start itself, as Android hands it to the live instance.
    static AlarmRingingService start(Intent started, AlarmRingingService running) {
        // The first start builds the service, runs onCreate and then onStartCommand with start id
        // 1. A later start goes to the same object with id 2, so the test inspects one instance's
        // state.
        if (running == null) return Robolectric.buildService(AlarmRingingService.class, started).create().startCommand(0, 1).get();
        running.onStartCommand(started, 0, 2);
        return running;
    }

    @Test
    public void scheduleReminderSetsAnExactAlarmAndRecordsAReceipt() {
        MainActivity activity = launch();
        // Collects what the Dart side receives as events. Exactly one reminder_receipt event is
        // expected after the schedule.
        List<Object> events = DartEnd.listen(activity);
        long at = later(3_600_000);
        assertEquals(Map.of("id", "walk", "revision", 1L, "status", "scheduled"), schedule(activity, "walk", 1, at));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms(activity).getNextScheduledAlarm();
        // The alarm is an alarm-clock alarm whose trigger time is the requested time exactly, with
        // no rounding.
        assertEquals(at, alarm.getAlarmClockInfo().getTriggerTime());
        Intent fire = shadowOf(alarm.operation).getSavedIntent();
        // The pending intent targets AlarmReceiver with the fire action and carries the reminder
        // id as an extra.
        assertEquals(List.of("com.cyvivia.taskup.FIRE", AlarmReceiver.class.getName(), "walk"), List.of(fire.getAction(), fire.getComponent().getClassName(), fire.getStringExtra("id")));
        assertEquals("scheduled", stored(activity, "walk").get("nativeStatus"));
        // Device-protected storage can be read before the user unlocks the device. The check
        // matches a fragment in which atEpochMs directly follows id, so it depends on the field
        // order in the stored JSON.
        String boot = activity.createDeviceProtectedStorageContext().getSharedPreferences("taskup_boot", 0).getString("reminders", "");
        assertTrue(boot, boot.contains("\"id\":\"walk\",\"atEpochMs\":" + at));
        assertEquals("scheduled", receipts(activity).get(0).get("status"));
        assertEquals(List.of(Map.of("type", "reminder_receipt")), events);
    }

    @Test
    public void cancelReminderCancelsTheAlarmAndRecordsOneReceipt() {
        MainActivity activity = launch();
        long at = later(3_600_000);
        schedule(activity, "walk", 1, at);
        // Cancelling at revision 2 answers with that revision and leaves no alarm.
        assertEquals(Map.of("id", "walk", "revision", 2L, "status", "cancelled"), DartEnd.call(activity, "cancelReminder", reminder("walk", 2, at)));
        assertTrue(alarms(activity).getScheduledAlarms().isEmpty());
        Map stored = stored(activity, "walk");
        // The stored reminder is disabled and its revision is compared as the Integer 2, so the
        // snapshot holds ints here.
        assertEquals(List.of("cancelled", false, 2), List.of(stored.get("nativeStatus"), stored.get("enabled"), stored.get("revision")));
        // Again at the same server revision: nothing new is recorded.
        DartEnd.call(activity, "cancelReminder", reminder("walk", 2, at));
        // Receipts come back in the order they were recorded, so the repeated cancel shows as no
        // third entry.
        assertEquals(List.of("scheduled", "cancelled"), receipts(activity).stream().map(r -> r.get("status")).toList());
    }

    @Test
    public void staleInactiveAndInvalidRequestsAreRefused() {
        MainActivity activity = launch();
        long at = later(3_600_000);
        // The reminder is stored at revision 2. Revision 1 is stale, while the revision 3 request
        // for another profile passes the revision check and is refused for its profile.
        schedule(activity, "walk", 2, at);
        Map<String, Object> otherProfile = reminder("walk", 3, at);
        otherProfile.put("profileId", "work");
        // Each row holds a method, its arguments and the exact refusal message. Both the empty id
        // and the 129-character id are refused.
        Object[][] refused = {
            {"scheduleReminder", reminder("walk", 1, at), "Stale reminder revision"},
            {"cancelReminder", reminder("walk", 1, at), "Stale reminder revision"},
            {"scheduleReminder", otherProfile, "Inactive account"},
            {"cancelReminder", otherProfile, "Inactive account"},
            {"scheduleReminder", reminder("", 1, at), "Invalid reminder identifier"},
            {"scheduleReminder", reminder("x".repeat(129), 1, at), "Invalid reminder identifier"}};
        for (Object[] request : refused) {
            try {
                DartEnd.call(activity, (String) request[0], request[1]);
                // fail throws an AssertionError, which the catch does not take. A request that is
                // accepted therefore fails the test, naming the message that was expected.
                fail(request[2].toString());
            } catch (EnvelopeException refusal) {
                assertEquals(request[2], refusal.getMessage());
            }
        }
        // None of the refused requests changed the stored revision or added a receipt beyond the
        // first schedule's.
        assertEquals(2, stored(activity, "walk").get("revision"));
        assertEquals(1, receipts(activity).size());
    }

    @Test
    public void pastTimesAreMissedAndNoPermissionSetsNoAlarm() {
        MainActivity activity = launch();
        // A time of now has already passed by the time it is handled, so it is reported missed.
        assertEquals("missed", schedule(activity, "past", 1, later(0)).get("status"));
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        assertEquals("permission_required", schedule(activity, "later", 1, later(60_000)).get("status"));
        // The empty list also shows that the missed reminder set no alarm.
        assertTrue(alarms(activity).getScheduledAlarms().isEmpty());
        assertEquals("permission_required", stored(activity, "later").get("nativeStatus"));
    }

    @Test
    public void aSourceUpdateKeepsTheRingingOccurrenceUntilItsTimeChanges() throws Exception {
        MainActivity activity = launch();
        long at = later(60_000);
        schedule(activity, "sync", 1, at);
        AlarmRingingService service = start(fire(activity), null);
        // Receipts are counted after the alarm has fired, so only receipts from the resync would
        // change the count.
        int receipts = receipts(activity).size();
        // The same occurrence synced again keeps ringing, and nothing new is recorded.
        assertEquals("fired", schedule(activity, "sync", 1, at).get("status"));
        // activeIds is read on the class, not on the service instance.
        assertTrue(AlarmRingingService.activeIds.contains("sync"));
        assertEquals(receipts, receipts(activity).size());
        // A new time is a new occurrence: the ringing stops and the new time is scheduled.
        assertEquals("scheduled", schedule(activity, "sync", 2, at + 3_600_000).get("status"));
        // The running instance has dropped its ringing occurrence.
        assertTrue(service.alarms.isEmpty());
        assertEquals(at + 3_600_000, alarms(activity).getNextScheduledAlarm().triggerAtTime);
    }
}
