/*
 * Exercises the activity's taskup/platform methods that reach Android: capability checks,
 * permission requests, settings screens, dictation, the home-screen widget and the launching
 * intent. Calls answered at once go through DartEnd.call. Calls whose reply waits on a permission
 * result or the recognizer go through send, whose list fills when the answer arrives, while answer
 * delivers the permission screen's result to the activity.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.SpeechRecognizer;
import android.widget.TextView;

import com.cyvivia.taskup.MainActivity;
import com.cyvivia.taskup.NotificationCapture;
import com.cyvivia.taskup.R;
import com.cyvivia.taskup.TaskUpWidget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    /**
     * JUnit builds a new instance per test, so each test starts with a freshly set-up activity;
     * launch replaces it when a test needs a particular intent.
     */
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity activity = controller.get();

    // A call whose answer may come later: the list takes the reply, or an error reply's code.
    List<Object> send(String method, Object... args) {
        ArrayList<Object> replies = new ArrayList<>();
        // The reply may come after send returns, so the caller reads the list later; an error
        // reply contributes only its code.
        activity.messenger.peer.send("taskup/platform", DefaultChannelCodec.INSTANCE.encodeMethodCall(new MethodCallMessage(ProfileTest.args(args), method)), buffer -> {
            try {
                replies.add(DefaultChannelCodec.INSTANCE.decodeEnvelope(buffer));
            } catch (EnvelopeException e) {
                replies.add(e.code);
            }
        });
        return replies;
    }

    // The permission screen answers as Android delivers it: a result for the activity's request.
    void answer(int... results) {
        // Takes the permission request the activity started and answers it, echoing its permission
        // names back with the given grant results (0 granted, -1 denied); passing no results at
        // all ends as a refusal too.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES",
                request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    void grant(String permission) {
        // Grants the permission on the application, so a later check passes without the request
        // screen.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(permission);
    }

    @Test
    public void capabilitiesAreReadFromTheDevice() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        ShadowSpeechRecognizer.setIsOnDeviceRecognitionAvailable(true);
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        shadowOf(notifications).setNotificationsEnabled(false);
        shadowOf(notifications).setNotificationListenerAccessGranted(new ComponentName(activity, NotificationCapture.class), true);
        Map capabilities = (Map) DartEnd.call(activity, "getCapabilities", null);
        assertEquals(true, capabilities.get("exactAlarm"));
        assertEquals(false, capabilities.get("notifications"));
        assertEquals(true, capabilities.get("notificationAccess"));
        assertEquals(true, capabilities.get("speechRecognition"));
    }

    @Test
    public void requestNotificationsAsksAndForwardsTheAnswer() {
        List<Object> denied = send("requestNotifications");
        assertEquals(7102, shadowOf(activity).getLastRequestedPermission().requestCode);
        answer(-1);
        List<Object> allowed = send("requestNotifications");
        answer(0);
        grant(Manifest.permission.POST_NOTIFICATIONS);
        // The third call, made after the grant, is answered at once with true, since DartEnd.call
        // only sees replies given before send returns.
        assertEquals(Arrays.asList(false, true, true), Arrays.asList(denied.get(0), allowed.get(0), DartEnd.call(activity, "requestNotifications", null)));
    }

    @Test
    public void openNotificationAccessOpensItsSettings() {
        assertNull(DartEnd.call(activity, "openNotificationAccess", null));
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void requestExactAlarmOpensSettingsOnlyWhenNotAllowed() {
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        // Not allowed: the call answers false and opens the exact-alarm settings for this package.
        assertEquals(false, DartEnd.call(activity, "requestExactAlarm", null));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // Once allowed, it answers true without starting any activity.
        assertEquals(true, DartEnd.call(activity, "requestExactAlarm", null));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    SpeechRecognizer recognizer() {
        // Runs pending main-looper work first, so the recognizer the plugin creates exists before
        // the latest one is taken.
        ShadowLooper.idleMainLooper();
        return ShadowSpeechRecognizer.getLatestSpeechRecognizer();
    }

    @Test
    public void dictationAnswersOnceWithTheText() {
        ShadowSpeechRecognizer.setIsOnDeviceRecognitionAvailable(true);
        grant(Manifest.permission.RECORD_AUDIO);
        List<Object> reply = send("startSpeechRecognition");
        // A second start while one is pending fails at once with busy and leaves the first
        // waiting.
        assertEquals(Arrays.asList("busy"), send("startSpeechRecognition"));
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("buy bread", "by bread")));
        shadowOf(recognizer()).triggerOnResults(results);
        // The first result already answered the call and the later error adds nothing, so the
        // reply holds only the top hypothesis.
        shadowOf(recognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertEquals(Arrays.asList("buy bread"), reply);
    }

    @Test
    public void dictationAsksForTheMicrophone() {
        ShadowSpeechRecognizer.setIsOnDeviceRecognitionAvailable(true);
        List<Object> denied = send("startSpeechRecognition");
        assertEquals(7101, shadowOf(activity).getLastRequestedPermission().requestCode);
        // No grant results, so the first request ends as permission_denied.
        answer();
        List<Object> failed = send("startSpeechRecognition");
        // Granted this time, so recognition starts; the no-match error then ends it as
        // recognition_failed.
        answer(0);
        shadowOf(recognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        List<Object> cancelled = send("startSpeechRecognition");
        // Destroying the activity while the third call waits answers it with cancelled.
        controller.destroy();
        assertEquals(Arrays.asList("permission_denied", "recognition_failed", "cancelled"), Arrays.asList(denied.get(0), failed.get(0), cancelled.get(0)));
    }

    @Test
    public void updateWidgetStoresAndShowsTheTasks() {
        int widget = shadowOf(AppWidgetManager.getInstance(activity)).createWidget(TaskUpWidget.class, R.layout.task_widget);
        // A task may be a map with a title or a plain string; both become lines of the widget's
        // text, joined by a newline.
        DartEnd.call(activity, "updateWidget", ProfileTest.args("profileId", "guest", "activationEpoch", 0L, "tasks", Arrays.asList(Map.of("title", "Buy bread"), "Call mom")));
        TextView tasks = shadowOf(AppWidgetManager.getInstance(activity)).getViewFor(widget).findViewById(R.id.widget_tasks);
        assertEquals("Buy bread\nCall mom", tasks.getText().toString());
    }

    MainActivity launch(Intent intent) {
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return activity;
    }

    @Test
    public void getPendingActionHandsTheSharedTextOnce() {
        launch(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "buy milk"));
        assertEquals(Map.of("type", "share", "action", "share_text", "text", "buy milk"), DartEnd.call(activity, "getPendingAction", null));
        // The pending share is handed out once; the second call gets null.
        assertNull(DartEnd.call(activity, "getPendingAction", null));
    }

    @Test
    public void getInitialInputReadsTheLaunchingIntentEveryTime() {
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("taskup://task/42")));
        // getPendingAction does not consume the initial input, which keeps coming back from the
        // launching intent.
        DartEnd.call(activity, "getPendingAction", null);
        assertEquals(Map.of("action", "open_task", "taskId", "42"), DartEnd.call(activity, "getInitialInput", null));
        assertEquals(Map.of("action", "open_task", "taskId", "42"), DartEnd.call(activity, "getInitialInput", null));
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/a")));
        assertEquals(Map.of("type", "link", "url", "https://example.org/a"), DartEnd.call(activity, "getInitialInput", null));
        launch(new Intent(Intent.ACTION_MAIN).putExtra("route", "add"));
        // A MAIN intent whose route extra is add maps to the add_task open action.
        assertEquals(Map.of("type", "open", "action", "add_task"), DartEnd.call(activity, "getInitialInput", null));
    }

    @Test
    public void refusals() {
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        List<Object> codes = new ArrayList<>();
        // An updateWidget call for profile ali with activation epoch 0 is refused with
        // invalid_request.
        codes.addAll(send("updateWidget", "profileId", "ali", "activationEpoch", 0L));
        ((SpeechRecognitionPlugin) activity.plugins.get(0)).onDetachedFromActivity();
        for (String method : new String[] {"activateProfile", "setNotificationSources", "requestNotifications", "openNotificationAccess", "requestExactAlarm", "startSpeechRecognition", "startSpeechRecognition"}) {
            // Each of these seven calls carries no arguments and is refused; with the updateWidget
            // refusal that makes eight invalid_request codes.
            codes.addAll(send(method));
        }
        // A refused call is answered once: a later detach has nothing left to settle.
        ((SpeechRecognitionPlugin) activity.plugins.get(0)).onDetachedFromActivity();
        assertEquals(Collections.nCopies(8, "invalid_request"), codes);
        grant(Manifest.permission.RECORD_AUDIO);
        ShadowSpeechRecognizer.setIsOnDeviceRecognitionAvailable(false);
        // With the microphone granted but no on-device recognition, the call fails with
        // unavailable.
        assertEquals(Arrays.asList("unavailable"), send("startSpeechRecognition"));
        // An unknown method is answered with null, not with an error.
        assertNull(DartEnd.call(activity, "noSuchMethod", null));
    }
}
