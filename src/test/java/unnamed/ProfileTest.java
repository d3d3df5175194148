/*
 * Drives the activity's reminder and profile channel methods the way the Dart side calls them, to
 * check what switching profile does to reminders. Each test starts a fresh activity with exact
 * alarms allowed and schedules reminders under the guest profile at epoch 0. It then reads back
 * the stored snapshot, the receipts and the alarms held by the shadow alarm manager. Activation
 * takes a profile id, an activation epoch and, optionally, the ids of guest reminders to carry
 * over. A request without an epoch is refused as invalid.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;

import com.cyvivia.taskup.MainActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    MainActivity activity;

    @Before
    public void launch() {
        // This must run before the activity is built. Without it the shadow refuses exact alarms,
        // scheduling reports permission_required, and the alarm counts below would be zero.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Turns alternating keys and values into a map, so ("id", "x", "revision", 1L) gives {id=x,
     * revision=1}. An odd count reads past the end and throws, and a key that is not a String
     * fails the cast.
     */
    static HashMap<String, Object> args(Object... pairs) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    void schedule(String id) {
        // The reminder is set an hour ahead so it is never past and always gets an alarm. Guest at
        // epoch 0 is the state of a fresh activity. The title repeats the id.
        DartEnd.call(activity, "scheduleReminder", args("id", id, "revision", 1L, "atEpochMs", System.currentTimeMillis() + 3_600_000L,
                "profileId", "guest", "activationEpoch", 0L, "title", id));
    }

    List<Map> snapshot() {
        // Unchecked cast: the snapshot reply is taken to be one map per stored reminder.
        return (List<Map>) DartEnd.call(activity, "getReminderSnapshot", null);
    }

    @Test
    public void leavingGuestCarriesAndReschedulesTheNamedReminders() {
        schedule("keep");
        schedule("drop");
        assertEquals(2, shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
        // Activating ali at epoch 7 while carrying only keep leaves one reminder and one alarm:
        // keep is restamped to ali and epoch 7 and rescheduled, and drop is gone. The call itself
        // answers null.
        assertEquals(null, DartEnd.call(activity, "activateProfile", args("profileId", "ali", "activationEpoch", 7L, "transferReminderIds", Arrays.asList("keep"))));
        List<Map> reminders = snapshot();
        assertEquals(1, reminders.size());
        assertEquals("keep", reminders.get(0).get("id"));
        assertEquals("ali", reminders.get(0).get("profileId"));
        assertEquals(7L, ((Number) reminders.get(0).get("activationEpoch")).longValue());
        assertEquals("scheduled", reminders.get(0).get("nativeStatus"));
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        // The intent saved in the remaining alarm's pending intent carries the id of the reminder
        // it fires for.
        assertEquals("keep", shadowOf(alarms.get(0).operation).getSavedIntent().getStringExtra("id"));
        // A new epoch of the same profile restamps the reminders.
        DartEnd.call(activity, "activateProfile", args("profileId", "ali", "activationEpoch", 8L));
        assertEquals(8L, ((Number) snapshot().get(0).get("activationEpoch")).longValue());
    }

    @Test
    public void snapshotAndReceiptsAfterAScheduleThenAcknowledge() {
        schedule("tea");
        assertEquals("tea", snapshot().get(0).get("title"));
        List<Map> receipts = (List<Map>) DartEnd.call(activity, "getReminderReceipts", null);
        assertEquals(1, receipts.size());
        assertEquals("scheduled", receipts.get(0).get("status"));
        assertEquals("tea", receipts.get(0).get("reminder_id"));
        DartEnd.call(activity, "acknowledgeReminderReceipts", args("ids", Arrays.asList(receipts.get(0).get("receipt_id"), "unknown")));
        assertTrue(((List) DartEnd.call(activity, "getReminderReceipts", null)).isEmpty());
    }

    @Test
    public void aMissingActivationEpochIsAnInvalidRequest() {
        try {
            // Only the epoch is missing. The AssertionError is not an EnvelopeException, so the
            // catch does not take it, and it fails the test if the call returns normally.
            DartEnd.call(activity, "activateProfile", args("profileId", "ali"));
            throw new AssertionError("accepted");
        } catch (EnvelopeException e) {
            assertEquals("invalid_request", e.code);
        }
    }
}
