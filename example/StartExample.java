/*
 * Runs the app's platform side with no Flutter engine. The test builds MainActivity, takes the
 * messenger peer that plays the Dart end, and prints every event arriving on taskup/events. It
 * then sends encoded method calls and prints each decoded reply. Listening comes first, so events
 * raised by the later calls reach the printer, and the snapshot is requested after the reminder is
 * scheduled.
 */
package unnamed;

import com.cyvivia.taskup.MainActivity;

import java.nio.ByteBuffer;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Plays the Flutter side once: launches MainActivity (Robolectric is Android here), calls
 * taskup/platform through the Dart end of the engine's messenger and prints the replies.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void run() {
        // The user has allowed exact alarms, so the reminder is really scheduled.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BinaryMessenger dart = activity.messenger.peer;
        // Events arrive as encoded envelopes, so each one is decoded before it is printed.
        dart.setMessageHandler("taskup/events", (message, reply) -> System.out.println("event: " + DefaultChannelCodec.INSTANCE.decodeEnvelope(message)));
        send(dart, "taskup/events", "listen", null);
        send(dart, "taskup/platform", "getCapabilities", null);
        HashMap<String, Object> reminder = new HashMap<>();
        reminder.put("id", "water-plants");
        reminder.put("revision", 1L);
        // 3_600_000 ms is one hour, so the reminder lies an hour ahead of now.
        reminder.put("atEpochMs", System.currentTimeMillis() + 3_600_000L);
        reminder.put("profileId", "guest");
        reminder.put("activationEpoch", 0L);
        reminder.put("serverRevision", 1L);
        reminder.put("title", "Water the plants");
        send(dart, "taskup/platform", "scheduleReminder", reminder);
        send(dart, "taskup/platform", "getReminderSnapshot", null);
    }

    /**
     * The reply arrives through the callback, and the answer is printed only when that callback
     * runs.
     */
    private static void send(BinaryMessenger dart, String channel, String method, Object arguments) {
        // The method name and its arguments travel together in one encoded buffer.
        ByteBuffer call = DefaultChannelCodec.INSTANCE.encodeMethodCall(new MethodCallMessage(arguments, method));
        dart.send(channel, call, reply -> {
            Object answer;
            try {
                // A null reply means no handler answered the method. Otherwise decodeEnvelope
                // returns the result, or throws EnvelopeException for an error envelope, which the
                // catch prints with its code.
                answer = reply == null ? "not implemented" : DefaultChannelCodec.INSTANCE.decodeEnvelope(reply);
            } catch (EnvelopeException e) {
                answer = "error " + e.code + ": " + e.getMessage();
            }
            System.out.println(method + " -> " + answer);
        });
    }
}
