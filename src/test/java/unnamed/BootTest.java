/*
 * Drives the app's boot handling under Robolectric: each test schedules reminders through the
 * platform channel, then replays a boot broadcast with the user locked or unlocked and checks the
 * alarms that result. A locked boot can only read device-protected storage, so the tests also read
 * and write the taskup_boot preferences there directly. That shows what a locked boot restores,
 * and what is handed over to the receipts once the user unlocks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.ReminderTest.*;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.UserManager;

import com.cyvivia.taskup.AlarmRingingService;
import com.cyvivia.taskup.MainActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BootTest {
    /**
     * Sets the shadow UserManager's unlock state before sending, so the receiver always sees a
     * matching pair: unlocked with BOOT_COMPLETED, locked with LOCKED_BOOT_COMPLETED.
     */
    static void boot(Context context, boolean unlocked) {
        shadowOf(context.getSystemService(UserManager.class)).setUserUnlocked(unlocked);
        context.sendBroadcast(new Intent(unlocked ? Intent.ACTION_BOOT_COMPLETED : Intent.ACTION_LOCKED_BOOT_COMPLETED));
        idle();
    }

    static SharedPreferences bootCopy(Context context) {
        // Device-protected storage is readable before the user unlocks, which is why the
        // locked-boot path is checked through this copy; mode 0 is MODE_PRIVATE.
        return context.createDeviceProtectedStorageContext().getSharedPreferences("taskup_boot", 0);
    }

    @Test
    public void bootCompletedReschedulesEnabledReminders() {
        MainActivity activity = launch();
        long at = later(3_600_000);
        schedule(activity, "one", 1, at);
        schedule(activity, "two", 1, at + 60_000);
        DartEnd.call(activity, "cancelReminder", reminder("two", 2, at + 60_000));
        // ShadowAlarmManager's getNextScheduledAlarm removes the alarm it returns, here the
        // earliest one at `at`, so the single alarm counted after boot must have been set by the
        // boot itself, and the cancelled two must not return.
        alarms(activity).getNextScheduledAlarm();
        boot(activity, true);
        assertEquals(1, alarms(activity).getScheduledAlarms().size());
        assertEquals("one", shadowOf(alarms(activity).getNextScheduledAlarm().operation).getSavedIntent().getStringExtra("id"));
    }

    @Test
    public void lockedBootReschedulesFromTheBootCopy() {
        MainActivity activity = launch();
        long at = later(3_600_000);
        schedule(activity, "one", 1, at);
        // Takes the alarm off the queue again, so the trigger time asserted next comes from the
        // reminder the locked boot read back.
        alarms(activity).getNextScheduledAlarm();
        boot(activity, false);
        assertEquals(at, alarms(activity).getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void anAlarmFiredWhileLockedReachesTheReceiptsAfterUnlock() throws Exception {
        MainActivity activity = launch();
        List<Object> events = DartEnd.listen(activity);
        schedule(activity, "night", 1, later(60_000));
        boot(activity, false);
        Intent started = fire(activity);
        assertNotNull(started);
        assertTrue(bootCopy(activity).getString("reminders", "").contains("\"bootStatus\":\"fired\""));
        assertTrue(bootCopy(activity).getString("events", "").contains("\"status\":\"fired\""));
        start(started, null);
        assertTrue(AlarmRingingService.activeIds.contains("night"));
        // Only events sent from the unlock onward are compared below.
        events.clear();
        boot(activity, true);
        Map fired = receipts(activity).get(1);
        assertEquals(List.of("night", "fired"), List.of(fired.get("reminder_id"), fired.get("status")));
        assertEquals(fired.get("occurrence_id"), stored(activity, "night").get("occurrenceId"));
        assertEquals("fired", stored(activity, "night").get("nativeStatus"));
        assertEquals(List.of(Map.of("type", "reminder_receipt")), events);
        // After unlock the locked-boot events are in the receipts and the key is removed from the
        // boot copy, not just emptied.
        assertNull(bootCopy(activity).getString("events", null));
    }

    @Test
    public void malformedBootJsonSchedulesNothing() throws Exception {
        MainActivity activity = launch();
        // commit writes synchronously, so the boot that follows reads this truncated JSON; nothing
        // gets scheduled and no exception escapes the boot.
        bootCopy(activity).edit().putString("reminders", "[{\"id\":").commit();
        boot(activity, false);
        assertTrue(alarms(activity).getScheduledAlarms().isEmpty());
        // Valid JSON whose entry is a string rather than an object is refused as well.
        bootCopy(activity).edit().putString("reminders", "[\"one\"]").commit();
        boot(activity, false);
        assertTrue(alarms(activity).getScheduledAlarms().isEmpty());
        // One reminder that can't be scheduled doesn't stop the others.
        bootCopy(activity).edit().putString("reminders", "[{\"id\":\"bad\",\"enabled\":true},{\"id\":\"ok\",\"enabled\":true,\"revision\":1,\"atEpochMs\":" + later(60_000) + "}]").commit();
        boot(activity, false);
        assertEquals("ok", shadowOf(alarms(activity).getNextScheduledAlarm().operation).getSavedIntent().getStringExtra("id"));
    }
}
