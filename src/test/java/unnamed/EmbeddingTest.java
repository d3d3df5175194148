/*
 * Checks the embedding pieces the app carries, driven directly: the JSON method codec and its
 * refusals, the workmanager Dart API's replies, the accessibility and deferred-component channels,
 * and the engine loader's defaults. It also checks key handling, where a launched activity's
 * focused view asks the Dart end over flutter/keydata and flutter/keyevent and, when neither reply
 * claims the key, hands it on to the text field.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.os.Looper;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.cyvivia.taskup.MainActivity;

import io.flutter.embedding.engine.FlutterJNI;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kotlin.Result;
import kotlin.Unit;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EmbeddingTest {
    /**
     * VARIANT_1 serves as the JSON codec here: calls and envelopes travel as JSON text in the
     * buffer, which is why StringCodec output can be fed to it.
     */
    private static final ReminderBridge JSON = ReminderBridge.VARIANT_1;

    @Test
    public void jsonCodecCarriesCallsAndEnvelopes() {
        MethodCallMessage call = JSON.decodeMethodCall(JSON.encodeMethodCall(new MethodCallMessage(Collections.singletonMap("id", "a"), "cancel")));
        // Arguments decode to a JSON object whose toString is compact JSON, so the map comes back
        // printing as {"id":"a"}.
        assertEquals("cancel {\"id\":\"a\"}", call.method + " " + call.arguments);
        assertNull(JSON.decodeMethodCall(JSON.encodeMethodCall(new MethodCallMessage((Object) null, "ping"))).arguments);
        // A list result decodes to a JSON array printing as [1,"x"]; a null result decodes back to
        // null.
        assertEquals("[1,\"x\"]", JSON.decodeEnvelope(JSON.encodeSuccessEnvelope(Arrays.asList(1, "x"))).toString());
        assertNull(JSON.decodeEnvelope(JSON.encodeSuccessEnvelope(null)));
        EnvelopeException error = assertThrows(EnvelopeException.class, () -> JSON.decodeEnvelope(JSON.encodeErrorEnvelope("busy", "later", 2)));
        assertEquals(Arrays.asList("busy", "later", 2), Arrays.asList(error.code, error.getMessage(), error.details));
    }

    @Test
    public void jsonCodecRejectsBadJsonCallsAndEnvelopes() {
        // Truncated input, and a complete object followed by more text, are both rejected as
        // Invalid JSON for calls and envelopes alike.
        for (String bad : new String[] {"{\"method\":", "{\"method\":\"a\"} {}"}) {
            rejects("Invalid JSON", () -> JSON.decodeMethodCall(StringCodec.encode(bad)));
            rejects("Invalid JSON", () -> JSON.decodeEnvelope(StringCodec.encode(bad)));
        }
        // A call with no method key is reported as Invalid JSON, while a method that is present
        // but not a string, or a null buffer, is an Invalid method call.
        rejects("Invalid JSON", () -> JSON.decodeMethodCall(StringCodec.encode("{\"args\":1}")));
        rejects("Invalid method call", () -> JSON.decodeMethodCall(StringCodec.encode("{\"method\":1}")));
        rejects("Invalid method call", () -> JSON.decodeMethodCall(null));
        // A numeric code, a numeric message, and an object in place of a list are each refused as
        // Invalid envelope, as is the form the stacktrace encoder writes.
        for (String bad : new String[] {"[1,\"m\",null]", "[\"c\",2,null]", "{}"}) {
            rejects("Invalid envelope", () -> JSON.decodeEnvelope(StringCodec.encode(bad)));
        }
        rejects("Invalid envelope", () -> JSON.decodeEnvelope(JSON.encodeErrorEnvelopeWithStacktrace("failed", "trace")));
    }

    private static void rejects(String message, ThrowingRunnable call) {
        assertTrue(assertThrows(IllegalArgumentException.class, call).getMessage().startsWith(message));
    }

    @Test
    public void taskStoppedReachesDartAndItsReplyTheCaller() {
        BinaryMessenger messenger = new BinaryMessenger();
        WorkmanagerFlutterApi api = new WorkmanagerFlutterApi(messenger);
        ArrayList<Object> received = new ArrayList<>(), results = new ArrayList<>();
        // Sent before any handler is registered on the peer, so this first result is a
        // channel-error failure.
        api.onTaskStopped("job", 3, result -> results.add(((Result) result).value));
        // Each pass registers a handler replying with the given list: [null] gives a success
        // carrying Unit, while three entries are read as the code, message and details of a
        // ChannelError.
        for (List<?> reply : Arrays.asList(Collections.singletonList(null), Arrays.asList("busy", "later", "retry"))) {
            messenger.peer.setMessageHandler("dev.flutter.pigeon.workmanager_platform_interface.WorkmanagerFlutterApi.onTaskStopped", (message, sender) -> {
                received.add(StandardChannelCodec.INSTANCE.decodeMessage(message));
                sender.reply(StandardChannelCodec.INSTANCE.encodeMessage(reply));
            });
            api.onTaskStopped("job", 3, result -> results.add(((Result) result).value));
        }
        // Only two calls reached a handler; the int 3 passed in arrives at the Dart end as the
        // Long 3L.
        assertEquals(Arrays.asList(Arrays.asList("job", 3L), Arrays.asList("job", 3L)), received);
        assertEquals("channel-error", ((ChannelError) ((Result.Failure) results.get(0)).exception).code);
        assertSame(Unit.INSTANCE, results.get(1));
        ChannelError error = (ChannelError) ((Result.Failure) results.get(2)).exception;
        assertEquals(Arrays.asList("busy", "later", "retry"), Arrays.asList(error.code, error.getMessage(), error.details));
    }

    @Test
    public void accessibilityMessagesReachTheHandlerAndActionsTheEngine() {
        BinaryMessenger messenger = new BinaryMessenger();
        FlutterJNI jni = new FlutterJNI();
        ReminderStore accessibility = new ReminderStore(messenger, jni);
        Object message = Collections.singletonMap("type", "announce");
        Object[] reply = {"<none>"};
        messenger.peer.send("flutter/accessibility", StandardChannelCodec.INSTANCE.encodeMessage(message), buffer -> reply[0] = buffer);
        assertNull(reply[0]);
        Map<?, ?> handlers = ReflectionHelpers.getField(messenger, "handlers");
        // The messenger's private handlers map is read by reflection; the entry's second field is
        // the ChannelBinding that kept the decoded message.
        assertEquals(message, ((ChannelBinding) ((MethodCallMessage) handlers.get("flutter/accessibility")).second).lastMessage);
        accessibility.dispatchSemanticsAction(4, SemanticsAction.TAP);
        // The engine records each dispatched action as node id, action and arguments; with no
        // arguments the third slot is null.
        assertArrayEquals(new Object[] {4, SemanticsAction.TAP, null}, jni.semanticsActions.get(0));
    }

    @Test
    public void deferredComponentCallsGetNoAnswerAndKind15Null() {
        BinaryMessenger messenger = new BinaryMessenger();
        ReminderStore engine = ReminderStore.getEngineInstance();
        new ReminderBridge(messenger);
        assertSame(engine, ReminderStore.getEngineInstance());
        // With no handler on flutter/deferredcomponent the call gets no reply at all; once a
        // ReminderBridge built with 15 handles the channel, it answers with a null result.
        assertEquals("<none>", DartEnd.call(messenger, "flutter/deferredcomponent", "installDeferredComponent", null));
        new MethodChannel(messenger, "flutter/deferredcomponent").setMethodCallHandler(new ReminderBridge(15));
        assertNull(DartEnd.call(messenger, "flutter/deferredcomponent", "installDeferredComponent", null));
    }

    @Test
    public void engineLoaderDefaultsBundlesAndPlugins() {
        ReminderStore loader = new ReminderStore(null, null, "/data/app");
        assertEquals(Arrays.asList("libapp.so", "flutter_assets", "/data/app"), Arrays.asList(loader.secondary, loader.tertiary, loader.primary));
        assertEquals("v", ReminderStore.toBundle(Collections.singletonMap("k", "v")).getString("k"));
        assertEquals("unnamed.SpeechRecognitionPlugin", ReminderBridge.findPlugin("unnamed.SpeechRecognitionPlugin").key);
        assertNull(ReminderBridge.findPlugin("unnamed.Missing"));
    }

    // A launched activity's view, which has the window's focus; its focused single-line field holds the text, caret at the end.
    private static HostView field(String text) throws Exception {
        // setup runs the activity through resume and makes its window visible, so the window has a
        // focused view to take.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        HostView view = (HostView) activity.getWindow().getCurrentFocus();
        assertNotNull(view);
        // The input method serves the field, as when it has focus.
        ReflectionHelpers.setField(view.textInput.inputMethodManager, "mServedInputConnection", ReflectionHelpers.callConstructor(Class.forName("android.view.inputmethod.RemoteInputConnectionImpl"),
                from(Looper.class, Looper.getMainLooper()), from(InputConnection.class, null), from(InputMethodManager.class, null), from(View.class, null)));
        EditorInfo info = new EditorInfo();
        info.imeOptions = EditorInfo.IME_ACTION_DONE;
        view.textInput.inputConnection = new TextInputConnection(new SpannableStringBuilder(text), info);
        // Caret at text.length(): for "hello" that is 5, where the Shift+Left step starts.
        Selection.setSelection(view.textInput.inputConnection.editable, text.length());
        return view;
    }

    private static void answer(HostView view, int keyData, String keyEvent) {
        // keyData is the single byte the flutter/keydata handler answers with, and keyEvent is the
        // text answered on flutter/keyevent; each call replaces the earlier handlers, so it sets
        // the answers for the presses that follow.
        view.getBinaryMessenger().peer.setMessageHandler("flutter/keydata", (message, reply) -> reply.reply(ByteBuffer.wrap(new byte[] {(byte) keyData})));
        view.getBinaryMessenger().peer.setMessageHandler("flutter/keyevent", (message, reply) -> reply.reply(StringCodec.encode(keyEvent)));
    }

    // As Android hands a key over from the window: to the activity.
    private static boolean press(HostView view, int keyCode, int metaState) {
        return ((MainActivity) view.getContext()).dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, metaState));
    }

    @Test
    public void keysNoResponderHandlesEditTheFocusedField() throws Exception {
        HostView view = field("hello");
        answer(view, 0, "{\"handled\":false}");
        SpannableStringBuilder text = view.textInput.inputConnection.editable;
        // With both replies unhandled the key reaches the field: Shift+Left keeps the anchor at 5
        // and moves the other end to 4, so start reads 5 and end 4; typing x then replaces the
        // selected o.
        assertTrue(press(view, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.META_SHIFT_ON));
        assertEquals(Arrays.asList(5, 4), Arrays.asList(Selection.getSelectionStart(text), Selection.getSelectionEnd(text)));
        press(view, KeyEvent.KEYCODE_X, 0);
        assertEquals("hellx", text.toString());
        press(view, KeyEvent.KEYCODE_DPAD_UP, 0);
        assertEquals(0, Selection.getSelectionStart(text));
        press(view, KeyEvent.KEYCODE_ENTER, 0);
        assertEquals(EditorInfo.IME_ACTION_DONE, view.textInput.inputConnection.lastEditorAction);
    }

    @Test
    public void keyRepliesDecideTheRedispatchAndARedispatchedKeyPassesOn() throws Exception {
        HostView view = field("ab");
        SpannableStringBuilder text = view.textInput.inputConnection.editable;
        answer(view, 0, "{\"handled\":true}");
        // A keyevent reply with handled true stops the key, and so does keyData 1 even with
        // handled false, so the text stays "ab" after both presses.
        press(view, KeyEvent.KEYCODE_X, 0);
        answer(view, 1, "{\"handled\":false}");
        press(view, KeyEvent.KEYCODE_X, 0);
        assertEquals("ab", text.toString());
        // A handled value that is not a boolean, or a reply that is not JSON, counts as unhandled:
        // x and then y reach the field, giving "abxy".
        answer(view, 0, "{\"handled\":\"maybe\"}");
        press(view, KeyEvent.KEYCODE_X, 0);
        answer(view, 0, "oops");
        press(view, KeyEvent.KEYCODE_Y, 0);
        assertEquals("abxy", text.toString());
        // With no input connection, the redispatched key goes on to the view's own listener, which
        // counts it and claims it, so the press returns true after one call.
        view.textInput.inputConnection = null;
        int[] passed = {0};
        view.setOnKeyListener((target, keyCode, event) -> ++passed[0] > 0);
        assertTrue(press(view, KeyEvent.KEYCODE_Z, 0));
        assertEquals(1, passed[0]);
    }
}
