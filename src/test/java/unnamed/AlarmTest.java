/*
 * Robolectric tests of the reminder alarm path, using the statically imported launch, schedule,
 * fire and start helpers. Reminders are scheduled and then fired, and AlarmRingingService rings
 * them. The tests then exercise its notification actions and the respondToReminder channel call.
 * After each step they check the stored nativeStatus, the service's active ids and alarms, the
 * scheduled AlarmManager entries and the receipts. The local helpers reach a ringing alarm's
 * notification action, press it, and build a respondToReminder command against the stored current
 * occurrence.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.ReminderTest.*;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;

import com.cyvivia.taskup.AlarmRingingService;
import com.cyvivia.taskup.MainActivity;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    /**
     * Finds the alarm's notification through the notification id kept as the second half of its
     * alarms entry. Index 0 is Dismiss and 1 is Snooze, as the presses below show.
     */
    static Notification.Action action(AlarmRingingService service, String id, int index) {
        int notificationId = (Integer) ((Pair) service.alarms.get(id)).getSecond();
        return shadowOf(service.getSystemService(NotificationManager.class)).getNotification(notificationId).actions[index];
    }

    static void press(Notification.Action action) throws Exception {
        // Sends the PendingIntent as a tap would, then idles so that its effects are in place
        // before the next assertion.
        action.actionIntent.send();
        idle();
    }

    /**
     * The command targets the stored serverRevision and occurrenceId. It expires a minute ahead
     * and snoozes ten minutes ahead, and one chosen field is set last to steer the case.
     */
    static Map respond(MainActivity activity, String id, String commandId, String action, String field, Object value) {
        Map stored = stored(activity, id);
        long revision = ((Number) stored.get("serverRevision")).longValue();
        Map<String, Object> command = reminder(id, revision, 0);
        command.putAll(Map.of("commandId", commandId, "action", action, "occurrenceId", stored.get("occurrenceId"), "actionBaseRevision", revision));
        command.putAll(Map.of("expiresAtEpochMs", later(60_000), "snoozedUntilEpochMs", later(600_000)));
        // Set last, so the chosen field overrides the defaults. Passing "id" with the reminder's
        // own id changes nothing, and the tests use that when no override is wanted.
        command.put(field, value);
        return (Map) DartEnd.call(activity, "respondToReminder", command);
    }

    @Test
    public void aFiredAlarmRingsInTheService() throws Exception {
        MainActivity activity = launch();
        // Registering media info for the default alarm tone lets the shadow player play it.
        // lateStaleTimedOutAndRejectedAlarms skips this, and there player stays null.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)), new ShadowMediaPlayer.MediaInfo());
        schedule(activity, "tea", 1, later(60_000));
        // A null service means a fresh one is built; passing a running one, as in the next test,
        // delivers a second start to the same service.
        AlarmRingingService service = start(fire(activity), null);
        Map stored = stored(activity, "tea");
        assertEquals("fired", stored.get("nativeStatus"));
        assertEquals(Set.of("tea"), AlarmRingingService.activeIds);
        // The Snooze intent carries the stored occurrence id, which ties the press to this firing.
        assertEquals(stored.get("occurrenceId"), shadowOf(action(service, "tea", 1).actionIntent).getSavedIntent().getStringExtra("occurrenceId"));
        // The service runs in the foreground under notification id 7301.
        assertEquals(7301, shadowOf(service).getLastForegroundNotificationId());
        assertTrue(service.player.isPlaying());
    }

    @Test
    public void dismissAndSnoozeFromTheNotification() throws Exception {
        MainActivity activity = launch();
        // "Aa" and "BB" share a hash code, so their notification ids first collide.
        schedule(activity, "Aa", 1, later(60_000));
        schedule(activity, "BB", 1, later(60_000));
        AlarmRingingService service = start(fire(activity), null);
        // The second fire goes to the same service, which then holds both alarms.
        start(fire(activity), service);
        // The two alarms' notification ids differ despite the hash collision, so each action
        // reaches its own alarm.
        assertNotEquals(((Pair) service.alarms.get("Aa")).getSecond(), ((Pair) service.alarms.get("BB")).getSecond());

        press(action(service, "Aa", 0));
        assertEquals("dismissed", stored(activity, "Aa").get("nativeStatus"));
        assertEquals(Set.of("BB"), AlarmRingingService.activeIds);
        // Dismissing Aa leaves BB ringing, so the service keeps running.
        assertTrue(!shadowOf(service).isStoppedBySelf());

        // A copy of BB's Dismiss intent is kept to replay after BB has moved on to a new
        // occurrence.
        Intent oldDismiss = new Intent(shadowOf(action(service, "BB", 0).actionIntent).getSavedIntent());
        press(action(service, "BB", 1));
        assertEquals("snoozed", stored(activity, "BB").get("nativeStatus"));
        // 300_000 ms is five minutes. The snooze is rescheduled that far ahead, within a 10 s
        // tolerance.
        assertTrue(Math.abs(later(300_000) - alarms(activity).peekNextScheduledAlarm().triggerAtTime) < 10_000);
        // With no alarms left, the service stops itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The snoozed alarm rings again, as a new occurrence that the old Dismiss no longer reaches.
        assertTrue(start(fire(activity), null).alarms.containsKey("BB"));
        // The replay carries the old occurrence id, so BB stays active.
        activity.sendBroadcast(oldDismiss);
        idle();
        assertEquals(Set.of("BB"), AlarmRingingService.activeIds);
    }

    @Test
    public void respondToReminderSnoozesAndDismisses() throws Exception {
        MainActivity activity = launch();
        schedule(activity, "nap", 1, later(60_000));
        AlarmRingingService service = start(fire(activity), null);
        long until = later(600_000);
        // The first answer to a command reports its status, id and commandId.
        assertEquals(Map.of("status", "snoozed", "id", "nap", "commandId", "c1"), respond(activity, "nap", "c1", "snooze", "snoozedUntilEpochMs", until));
        // Snoozing removes the ringing alarm from the service.
        assertTrue(service.alarms.isEmpty());
        // The next scheduled alarm is exactly the requested snooze time.
        assertEquals(until, alarms(activity).peekNextScheduledAlarm().triggerAtTime);
        // A repeated command only reports the state; the snoozed reminder can still be dismissed.
        assertEquals(Map.of("status", "snoozed"), respond(activity, "nap", "c1", "snooze", "snoozedUntilEpochMs", until));
        // c2 is a new command id, so it is acted on rather than merely reported.
        assertEquals("dismissed", respond(activity, "nap", "c2", "dismiss", "id", "nap").get("status"));
        // Dismissing leaves nothing scheduled.
        assertTrue(alarms(activity).getScheduledAlarms().isEmpty());
        assertEquals("dismissed", stored(activity, "nap").get("nativeStatus"));
    }

    @Test
    public void lateStaleTimedOutAndRejectedAlarms() throws Exception {
        MainActivity activity = launch();
        long at = later(60_000);
        // Its time moved more than 15 minutes back: the fire is missed and doesn't ring.
        schedule(activity, "late", 1, at);
        // The pending fire intent for the one-minute time is kept to send after the reschedule.
        Intent lateFire = new Intent(shadowOf(alarms(activity).getNextScheduledAlarm().operation).getSavedIntent());
        // The new time is 16 minutes in the past: at minus 17 minutes, where at is one minute
        // ahead. The kept fire therefore arrives 16 minutes late, past the limit.
        schedule(activity, "late", 1, at - 17 * 60_000);
        activity.sendBroadcast(lateFire);
        idle();
        // A missed fire starts no ringing service.
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
        // Besides being marked missed, the reminder is disabled.
        assertEquals(List.of("missed", false), List.of(stored(activity, "late").get("nativeStatus"), stored(activity, "late").get("enabled")));
        // A fire carrying the revision from before an edit is ignored.
        schedule(activity, "old", 1, at);
        Intent oldFire = new Intent(shadowOf(alarms(activity).peekNextScheduledAlarm().operation).getSavedIntent());
        // Same time, but revision 2, so the kept revision-1 fire is stale.
        schedule(activity, "old", 2, at);
        activity.sendBroadcast(oldFire);
        idle();
        // The stale fire changes nothing, and the revision-2 schedule stands.
        assertEquals("scheduled", stored(activity, "old").get("nativeStatus"));

        AlarmRingingService service = start(fire(activity), null);
        // The tone can't be played here; the alarm rings all the same.
        assertTrue(service.player == null && AlarmRingingService.activeIds.contains("old"));
        // Each expected status maps to the command that should get it. An expiry of later(0) gives
        // action_expired, and an occurrence id built from the id and time differs from the one the
        // fired reminder carries. A snooze made while exact alarms are disallowed gives
        // permission_required.
        Map<String, Object[]> rejected = Map.of(
            "action_expired", new Object[] {"c1", "dismiss", "expiresAtEpochMs", later(0)},
            "stale_occurrence", new Object[] {"c2", "dismiss", "occurrenceId", "old@" + at},
            "permission_required", new Object[] {"c3", "snooze", "id", "old"});
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        // Map.of iteration order is unspecified, which is why the receipts are compared sorted
        // below.
        for (Map.Entry<String, Object[]> rejection : rejected.entrySet()) {
            Object[] command = rejection.getValue();
            assertEquals(rejection.getKey(), respond(activity, "old", (String) command[0], (String) command[1], (String) command[2], command[3]).get("status"));
            // Repeated, it only reports the state.
            assertEquals(Map.of("status", "fired"), respond(activity, "old", (String) command[0], (String) command[1], (String) command[2], command[3]));
        }
        // Five minutes on the ringing stops by itself; a late answer finds nothing ringing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // The five-minute timeout removed the last alarm, so the service stopped itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
        // An answer after the timeout finds no ringing alarm.
        assertEquals("not_active", respond(activity, "old", "c4", "dismiss", "id", "old").get("status"));
        // A timed-out ringing leaves the stored reminder as failed.
        assertEquals("failed", stored(activity, "old").get("nativeStatus"));
        // Only command receipts carry command_id. The three rejections and the late answer give
        // four, and the repeated commands added none.
        assertEquals(List.of("action_expired", "not_active", "permission_required", "stale_occurrence"),
            receipts(activity).stream().filter(r -> r.containsKey("command_id")).map(r -> r.get("reason")).sorted().toList());
        // A reminder edited between its fire and the service's start: the start is refused, after the foreground Android requires.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        schedule(activity, "edited", 1, later(60_000));
        Intent edited = fire(activity);
        schedule(activity, "edited", 2, later(120_000));
        // The fire still holds revision 1 while the store now holds revision 2.
        AlarmRingingService refused = start(edited, null);
        // The refused start holds no alarm and stops itself.
        assertTrue(refused.alarms.isEmpty() && shadowOf(refused).isStoppedBySelf());
        assertEquals(7301, shadowOf(refused).getLastForegroundNotificationId());
    }
}
