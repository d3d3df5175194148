// Stand-in for Flutter's KeyEventChannel: a key event as JSON on flutter/keyevent; the reply is a JSON object, or null when unreadable.
package unnamed;

import android.view.KeyEvent;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class KeyEventMessenger {
    public final BinaryMessenger messenger;

    public KeyEventMessenger(BinaryMessenger messenger) {
        this.messenger = messenger;
    }

    public void sendKeyEvent(KeyEvent event, ResultCallback callback) {
        try {
            // Fewer fields than Flutter's KeyEventChannel sends, which also carries flags, source,
            // device and repeat count.
            JSONObject message = new JSONObject().put("type", event.getAction() == KeyEvent.ACTION_UP ? "keyup" : "keydown")
                    .put("keymap", "android").put("keyCode", event.getKeyCode()).put("scanCode", event.getScanCode())
                    .put("codePoint", event.getUnicodeChar()).put("metaState", event.getMetaState());
            messenger.send("flutter/keyevent", StringCodec.encode(message.toString()), reply -> {
                Object value = null;
                try {
                    value = reply == null ? null : new JSONTokener(StringCodec.decode(reply)).nextValue();
                } catch (JSONException e) {
                    value = null;
                }
                callback.onResult(value instanceof JSONObject ? value : null);
            });
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
