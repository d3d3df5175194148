/*
 * Checks how posted notifications become inbox candidates: each test feeds StatusBarNotifications
 * straight into a created NotificationCapture service, then reads the inbox, the sources and the
 * event stream back through the activity's platform channel. The capture keeps only posts from the
 * sources selected through the activity, which launch sets before every test, so what a test finds
 * depends on that call.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.cyvivia.taskup.MainActivity;
import com.cyvivia.taskup.NotificationCapture;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class InboxTest {
    MainActivity activity;
    NotificationCapture capture;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        capture = Robolectric.buildService(NotificationCapture.class).create().get();
        // Selects com.chat and com.mail; posts from any other package are dropped.
        DartEnd.call(activity, "setNotificationSources", ProfileTest.args("packages", Arrays.asList("com.chat", "com.mail")));
    }

    /**
     * flags is ORed into the built notification's own flags, so a test can mark it as a group
     * summary or ongoing.
     */
    void post(String pkg, int id, String title, String text, int flags) {
        Notification notification = new Notification.Builder(activity, "any").setContentTitle(title).setContentText(text).build();
        notification.flags |= flags;
        // Tag, uid, pid and override group key are left empty or zero, so the package and id set
        // the notification's key and reposting the same id updates a single entry.
        capture.onNotificationPosted(new StatusBarNotification(pkg, pkg, id, null, 0, 0, notification, Process.myUserHandle(), null, 1000L));
    }

    List<Map> inbox() {
        return (List<Map>) DartEnd.call(activity, "getNotificationInbox", null);
    }

    @Test
    public void aPostedNotificationReachesTheInboxAndTheStream() {
        List<Object> events = DartEnd.listen(activity);
        post("com.chat", 1, "Ali", "Meet at 5", 0);
        Map entry = inbox().get(0);
        assertEquals("com.chat", entry.get("package"));
        assertEquals("com.chat", entry.get("appName"));
        assertEquals("Ali", entry.get("title"));
        assertEquals("Meet at 5", entry.get("text"));
        assertEquals(64, ((String) entry.get("id")).length());
        assertEquals(Arrays.asList(Map.of("type", "notification_candidate")), events);
    }

    @Test
    public void skippedNotificationsAndUpdatesOfOneKey() {
        // Each of these is dropped: a group summary, an ongoing notification, an unselected
        // package, the app's own package, blank text, and one-time-code messages in English and
        // Arabic.
        post("com.chat", 1, "summary", "x", Notification.FLAG_GROUP_SUMMARY);
        post("com.chat", 2, "ongoing", "x", Notification.FLAG_ONGOING_EVENT);
        post("com.other", 3, "other app", "x", 0);
        post(activity.getPackageName(), 4, "own", "x", 0);
        post("com.chat", 5, "blank", "  ", 0);
        post("com.chat", 6, "Bank", "Your OTP is 482913", 0);
        post("com.chat", 7, "Bank", "رمز التحقق 4829", 0);
        assertTrue(inbox().isEmpty());
        // Reposting id 8 updates its entry rather than adding a second, and the newer text wins.
        post("com.chat", 8, "Ali", "first", 0);
        post("com.chat", 8, "Ali", "edited", 0);
        assertEquals(1, inbox().size());
        assertEquals("edited", inbox().get(0).get("text"));
    }

    @Test
    public void sourcesAreSetAndReadAndARemovedSourceLeavesTheInbox() {
        // Only com.chat gets a launcher activity, and only it is listed among the sources, even
        // though com.mail is selected too.
        ComponentName main = new ComponentName("com.chat", "com.chat.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
        post("com.chat", 1, "Ali", "hello", 0);
        post("com.mail", 1, "Sara", "report", 0);
        List<Map> sources = (List<Map>) DartEnd.call(activity, "getNotificationSources", null);
        assertEquals(1, sources.size());
        assertEquals("com.chat", sources.get(0).get("package"));
        assertEquals(true, sources.get(0).get("selected"));
        // Narrowing the selection to com.mail unselects com.chat and drops its candidate from the
        // inbox, leaving com.mail's.
        DartEnd.call(activity, "setNotificationSources", ProfileTest.args("packages", Arrays.asList("com.mail")));
        assertEquals(false, ((List<Map>) DartEnd.call(activity, "getNotificationSources", null)).get(0).get("selected"));
        assertEquals(1, inbox().size());
        assertEquals("com.mail", inbox().get(0).get("package"));
    }

    @Test
    public void deleteRemovesOneCandidate() {
        post("com.chat", 1, "Ali", "hello", 0);
        post("com.chat", 2, "Ali", "again", 0);
        // The first post sits at index 0, so deleting it by its id leaves "again".
        DartEnd.call(activity, "deleteNotificationCandidate", ProfileTest.args("id", inbox().get(0).get("id")));
        assertEquals(1, inbox().size());
        assertEquals("again", inbox().get(0).get("text"));
    }

    @Test
    public void listenThenCancelAndCancelWithNoStream() {
        // Exact alarms are allowed, so scheduling the reminder puts its receipt event on the
        // stream.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        List<Object> events = DartEnd.listen(activity);
        DartEnd.call(activity, "scheduleReminder", ProfileTest.args("id", "tea", "revision", 1L, "atEpochMs", System.currentTimeMillis() + 60_000L, "profileId", "guest", "activationEpoch", 0L));
        assertEquals(Arrays.asList(Map.of("type", "reminder_receipt")), events);
        // Cancelling the stream answers with null; after it, a posted notification adds no event.
        assertEquals(null, DartEnd.call(activity.messenger, "taskup/events", "cancel", null));
        post("com.chat", 1, "Ali", "hello", 0);
        assertEquals(1, events.size());
        try {
            DartEnd.call(activity.messenger, "taskup/events", "cancel", null);
            // Reached only if the second cancel did not fail; AssertionError is not an
            // EnvelopeException, so the catch below lets it through.
            throw new AssertionError("cancelled twice");
        } catch (EnvelopeException e) {
            assertEquals("No active stream to cancel", e.getMessage());
        }
    }
}
