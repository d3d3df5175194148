// Stand-in for Flutter's MethodCall, merged as in the project with the small roles the embedding and plug-in code hand around.
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;

import java.nio.ByteBuffer;
import java.util.Locale;

/**
 * The kind decides the role and what first and second hold: -1 a decoded call (method,
 * arguments); 0 a found native library (zip file, entry), and a ReLinker logger; 3 a message
 * channel's incoming handler (channel, handler); 8 readAll's cipher callback (storage, forwarder);
 * 20 a storage namespace (context, name); 21 the key-event channel's responder (messenger).
 */
public final class MethodCallMessage implements MessageHandler, ResultCallback2, KeyResponder {
    public final int kind;
    public final String method;
    public final Object arguments;
    public Object first;
    public Object second;

    public MethodCallMessage(Object arguments, String method) {
        this(-1, method, arguments, null, null);
    }

    public MethodCallMessage(int kind) {
        this(kind, null, null, null, null);
    }

    public MethodCallMessage(int kind, Object first, Object second) {
        this(kind, null, null, first, second);
    }

    public MethodCallMessage(Context context, String name) {
        this(20, null, null, context, name);
    }

    public MethodCallMessage(KeyEventMessenger messenger) {
        this(21, null, null, messenger, null);
    }

    private MethodCallMessage(int kind, String method, Object arguments, Object first, Object second) {
        this.kind = kind;
        this.method = method;
        this.arguments = arguments;
        this.first = first;
        this.second = second;
    }

    public void log(String format, Object[] args) {
        Log.d("ReLinker", String.format(Locale.US, format, args));
    }

    // Kind 3: decodes with the channel's codec and encodes the handler's reply the same way.
    @Override
    public void onMessage(ByteBuffer message, ReplySender reply) {
        MessageCodec codec = (MessageCodec) ((ReminderStore) first).primary;
        try {
            ((ChannelMessageHandler) second).onMessage(codec.decodeMessage(message), value -> reply.reply(codec.encodeMessage(value)));
        } catch (RuntimeException e) {
            Log.e("BasicMessageChannel#" + ((ReminderStore) first).tertiary, "Failed to handle message", e);
            reply.reply(null);
        }
    }

    // Kind 8: the cipher is ready, so every entry is read and handed on.
    @Override
    public void onResult(Object cipher) {
        try {
            ((ResultForwarder) second).onResult(((SecureStorage) first).readAll((StorageCipher) cipher));
        } catch (Exception e) {
            ((ResultForwarder) second).onError(e);
        }
    }

    @Override
    public void onError(Exception e) {
        ((ResultForwarder) second).onError(e);
    }

    // Kind 21: the event goes to the Dart side as JSON; its reply says whether it was handled.
    @Override
    public void handleEvent(KeyEvent event, KeyEventCallback callback) {
        ((KeyEventMessenger) first).sendKeyEvent(event, new ReminderChannelHandler(1, new ReminderChannelHandler(0, callback)));
    }
}
